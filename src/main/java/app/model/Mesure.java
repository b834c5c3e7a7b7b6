package app.model;

/**
 * Mesure d'un capteur : valeur, minimum et maximum, sous forme de texte
 */
public class Mesure {
    protected int id;
    protected String valeur;
    protected String min;
    protected String max;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValeur() {
        return valeur;
    }

    public void setValeur(String valeur) {
        this.valeur = valeur;
    }

    /**
     * @return la valeur en nombre (virgule ou point décimal), null si ce n'en est pas un
     */
    public Float getValeurFloat() {
        try {
            return Float.parseFloat(valeur.replace(",", "."));
        } catch (Exception e) {
            return null;
        }
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setMax(String max) {
        this.max = max;
    }
}
