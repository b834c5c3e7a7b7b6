package app.model;

import java.util.Calendar;
import java.util.Date;

/**
 * Périodicité de regroupement des mesures de la traçabilité. Le serveur regroupe les mesures
 * selon le même identifiant.
 */
public class Periodicite {
    private static final String[] libelles = {"Toutes les mesures", "Horaire", "Hebdomadaire",
            "Mensuelle", "Journalière", "Toutes les 3 heures"};
    /**
     * Mode de l'intervalle maximal : 1 en jours, 2 en mois
     */
    private static final int[] intervalleModes = {1, 1, 2, 2, 2, 1};
    private static final int[] intervallesMax = {7, 31, 24, 60, 12, 62};

    private int ident;
    private String libelle;

    public int getIdent() {
        return ident;
    }

    public void setIdent(int ident) {
        this.ident = ident;
    }

    public void setLibelle(String libelle) {
        this.libelle = libelle;
    }

    @Override
    public String toString() {
        return libelle;
    }

    public static String getLibelle(int ident) {
        return libelles[ident];
    }

    public static int getIntervalleMode(int ident) {
        return intervalleModes[ident];
    }

    public static int getIntervalleMax(int ident) {
        return intervallesMax[ident];
    }

    /**
     * @return vrai si la date de fin ne dépasse pas la date de début plus l'intervalle maximal
     */
    public static boolean isIntervalleOK(int ident, Date debut, Date fin) {
        Calendar limite = Calendar.getInstance();
        limite.setTime(debut);
        if (getIntervalleMode(ident) == 1)
            limite.add(Calendar.DAY_OF_MONTH, getIntervalleMax(ident));
        else
            limite.add(Calendar.MONTH, getIntervalleMax(ident));
        return !fin.after(limite.getTime());
    }
}
