package app.model;

/**
 * Une instance de la classe Capteur représente un capteur connecté à une carte
 */
public class Capteur {
    protected int id;
    protected String libelle;
    protected int ordre;
    protected String uniteAffichee;
    /**
     * Visibilité du capteur, "1" ou "0" comme le serveur l'envoie
     */
    protected String visible;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLibelle() {
        return libelle;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }

    public String getUniteAffichee() {
        return uniteAffichee;
    }

    public void setUniteAffichee(String uniteAffichee) {
        this.uniteAffichee = uniteAffichee;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }
}
