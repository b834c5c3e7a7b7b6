package app.model;

/**
 * Une instance de la classe Chrono contient les informations relatives à un chronomètre
 *
 *
 */
public class Chrono {
    /**
     * Identifiant du chronomètre
     */
    protected int _id;

    /**
     * Date de début du chronomètre
     */
    protected String _dateDebut;

    /**
     * Valeur du chronomètre
     */
    protected String _valeur;

    /**
     * Date de fin du chronomètre
     */
    protected String _dateFin;

    /**
     * Valeur limite du chronomètre
     */
    protected String _seuil;

    /**
     * Etat du chronomètre
     */
    protected int _etat;

    /**
     * Date des valeurs du chronomètre
     */
    protected String _dateValeurs;

    /**
     * States are plain ints from 0 to 4. setEtat accepts any int, so a value outside this set is
     * stored unchanged and matches none of these constants.
     */
    public static final int ETAT_ENCOURS = 0;
    public static final int ETAT_EN_COURS_INTERRUPTION = 1;
    public static final int ETAT_INTERROMPU = 2;
    public static final int ETAT_TERMINE = 3;
    public static final int ETAT_EN_COURS_CREATION = 4;

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public String getDateDebut() {
        return _dateDebut;
    }

    public void setDateDebut(String dateDebut) {
        this._dateDebut = dateDebut;
    }

    public String getValeur() {
        return _valeur;
    }

    public void setValeur(String valeur) {
        this._valeur = valeur;
    }

    public String getDateFin() {
        return _dateFin;
    }

    public void setDateFin(String dateFin) {
        this._dateFin = dateFin;
    }

    /**
     * The threshold, like _valeur, is kept as text. Comparing it numerically needs parsing first.
     */
    public String getSeuil() {
        return _seuil;
    }

    public void setSeuil(String seuil) {
        this._seuil = seuil;
    }

    public int getEtat() {
        return _etat;
    }

    public void setEtat(int etat) {
        this._etat = etat;
    }

    public String getDateValeurs() {
        return _dateValeurs;
    }

    public void setDateValeurs(String dateValeurs) {
        this._dateValeurs = dateValeurs;
    }
}
