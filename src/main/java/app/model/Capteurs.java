package app.model;

import java.util.ArrayList;

/**
 * Regroupement de la classe Capteur sous forme d'une classe
 *
 *
 * @see Capteur
 */
public class Capteurs {
    //Membre
    /**
     * La liste des capteurs (instances de la classe Capteur)
     */
    protected ArrayList<Capteur> _elements =new ArrayList<Capteur>();;

    /**
     * Ajout d'un capteur  la classe capteurs
     * @param capteur Instance de la classe Capteur
     */
    public void addCapteur(Capteur capteur)
    {

        // Nothing is checked here, so null entries and the same capteur added twice are both kept.
        _elements.add(capteur);
    }

    /**
     *
     * @return La liste de capteurs (type Arraylist)
     */
    public ArrayList<Capteur> get_elements() {
        // Returns the internal list itself, so a caller's changes alter this collection directly.
        return _elements;
    }

}
