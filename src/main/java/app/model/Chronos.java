package app.model;

import java.util.ArrayList;

/**
 * Une instance de la classe Chronos regroupe les chronomètres et la liste d'emails associée
 *
 *
 */
public class Chronos {

    /**
     * Liste email pour le chronomètre
     */
    private String emails;
    /**
     * Liste contenant les chronomètres
     */
    private ArrayList<Chrono> chronos = new ArrayList<Chrono>();

    public String getEmails() {
        // Null until setEmails is called.
        return this.emails;
    }

    public void setEmails(String emails) {
        this.emails = emails;
    }

    public ArrayList<Chrono> getChronos() {
        // Returns the live list. With no setter, adding to this list is the only way to fill it.
        return this.chronos;
    }
}
