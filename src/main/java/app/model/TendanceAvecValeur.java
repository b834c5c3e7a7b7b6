/*
 * Holds a sensor's trend code with its Float value and date; Carte.retrieveTendanceAvecValeur
 * finds entries by idCapteur.
 */
package app.model;

public class TendanceAvecValeur {

    private int idCapteur;
    private Float valeur;
    private int tendance;
    private String date;

    public int getIdCapteur() {
        return idCapteur;
    }
    public void setIdCapteur(int idCapteur) {
        this.idCapteur = idCapteur;
    }
    public Float getValeur() {
        return valeur;
    }
    /**
     * Takes a primitive float, so this setter never stores null, though the value stays null until
     * called.
     */
    public void setValeur(float valeur) {
        this.valeur = valeur;
    }
    public int getTendance() {
        return tendance;
    }
    public void setTendance(int tendance) {
        this.tendance = tendance;
    }
    public String getDate() {
        return date;
    }
    public void setDate(String date) {
        this.date = date;
    }

}
