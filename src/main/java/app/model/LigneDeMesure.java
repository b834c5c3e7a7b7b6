package app.model;

import java.util.ArrayList;

/**
 * Une ligne de mesures : la période (ou l'instant) et la mesure de chaque capteur
 * @see Mesure
 */
public class LigneDeMesure {
    protected String datedebut;
    protected String datefin;
    protected String dataaffichee;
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

    public String getDataaffichee() {
        return dataaffichee;
    }

    public void setDataaffichee(String dataaffichee) {
        this.dataaffichee = dataaffichee;
    }

    public ArrayList<Mesure> getMesures() {
        return mesures;
    }

    public void setMesures(ArrayList<Mesure> mesures) {
        this.mesures = mesures;
    }
}
