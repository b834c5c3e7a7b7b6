/*
 * Plain holder for one card parameter: an int id, a type string, a value and an optional sensor
 * id, read and written through getters and setters.
 */
package app.model;

/**
 * Paramètre d'une carte (seuils de la surveillance du gel)
 */
public class Parametre {
    protected int id;
    protected String type;
    /**
     * Float and Integer wrappers, unlike the int id, can hold null, so a missing value or a
     * parameter tied to no sensor stays distinct from zero.
     */
    protected Float valeur;
    protected Integer idCapteur;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Float getValeur() {
        return valeur;
    }

    public void setValeur(Float valeur) {
        this.valeur = valeur;
    }

    public Integer getIdCapteur() {
        return idCapteur;
    }

    public void setIdCapteur(Integer idCapteur) {
        this.idCapteur = idCapteur;
    }
}
