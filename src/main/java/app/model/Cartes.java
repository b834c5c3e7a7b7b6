package app.model;

import java.util.ArrayList;

/**
 * Regroupement des cartes reçues du serveur
 * @see Carte
 */
public class Cartes {
    protected ArrayList<Carte> cartes = new ArrayList<Carte>();

    public void addCarte(Carte carte) {
        cartes.add(carte);
    }

    public ArrayList<Carte> getCartes() {
        return cartes;
    }
}
