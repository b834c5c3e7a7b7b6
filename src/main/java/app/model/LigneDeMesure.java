/*
 * Holds one row of measurements as text dates (start, end, displayed) plus the Mesure list for
 * that row; the setters replace each field whole, and getMesures hands back the list object itself
 * rather than a copy.
 */
package app.model;

import java.util.ArrayList;

/**
 * Une ligne de mesures : la période (ou l'instant) et la mesure de chaque capteur
 * @see Mesure
 */
public class LigneDeMesure {
    protected String datedebut;
    protected String datefin;
    protected String dateaffichee;
    /**
     * Starts as an empty list, so getMesures returns null only after setMesures(null).
     */
    protected ArrayList<Mesure> mesures = new ArrayList<Mesure>();

    public String getDatedebut() {
        return datedebut;
    }

    public void setDatedebut(String datedebut) {
        this.datedebut = datedebut;
    }

    public void setDatefin(String datefin) {
        this.datefin = datefin;
    }

    public String getDateaffichee() {
        return dateaffichee;
    }

    public void setDateaffichee(String dateaffichee) {
        this.dateaffichee = dateaffichee;
    }

    public ArrayList<Mesure> getMesures() {
        return mesures;
    }

    public void setMesures(ArrayList<Mesure> mesures) {
        this.mesures = mesures;
    }
}
