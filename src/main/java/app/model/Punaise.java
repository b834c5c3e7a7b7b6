package app.model;

public class Punaise {
    /**
     * Date et heure du premier sauvegarde de progression des stades larvaires
     */
    private String dateEtape1;
    /**
     * Date et heure du deuxième sauvegarde de progression des stades larvaires
     */
    private String dateEtape2;
    /**
     * Date et heure du troisième sauvegarde de progression des stades larvaires
     */
    private String dateEtape3;
    /**
     * Pourcentage de progression des stades larvaires (0-100%)
     */
    private Integer progression1;
    /**
     * Pourcentage de progression du stades larve(1,2,3) => Nymphe(0-100%)
     */
    private Integer progression2;
    /**
     * Date et heure de lu dernière recepetion de la chaîne Punaise
     */
    private String dateMaj;

    /**
     *
     * @return Retourne la date de la premier Etape
     */
    public String getDateEtape1() {
        // Dates are plain strings. Their format and order between stages are not checked here.
        return dateEtape1;
    }
    /**
     * Assigne la date de la premier Etape
     * @param dateEtape1 Date de la premier Etape
     */
    public void setDateEtape1(String dateEtape1) {
        this.dateEtape1 = dateEtape1;
    }

    /**
     * Retourne la date d'enregistrement de la deuxième Etape
     * @return String Date d'enregistrement de la deuxième Etape
     */
    public String getDateEtape2() {
        return dateEtape2;
    }

    /**
     * Enregistre la date de progression de la deuxième Etape
     * @param dateEtape2 Date de la deuxième Etape
     */
    public void setDateEtape2(String dateEtape2) {
        this.dateEtape2 = dateEtape2;
    }

    /**
     * Récupère la date de progression de la troisième Etape
     * @return String Date d'enregistrement de la troisième Etape
     */
    public String getDateEtape3() {
        return dateEtape3;
    }

    /**
     * Date de progression de la troisième Etape
     * @param dateEtape3 Date de la troisième Etape
     */
    public void setDateEtape3(String dateEtape3) {
        this.dateEtape3 = dateEtape3;
    }

    /**
     * Récupère la progression pour le stade larvaire
     * @return Integer Progression pour le stade larvaire
     */
    public Integer getProgression1() {
        return progression1;
    }

    /**
     * Enregistre la progression pour le stade larvaire
     * @param progression1 Progression pour le stade larvaire
     */
    public void setProgression1(Integer progression1) {
        // Accepts null and any value, including ones outside 0-100.
        this.progression1 = progression1;
    }

    /**
     * Récupère la progression de la punaise pour le stade larve(1,2,3) => Nymphe
     * @return Integer Progression de la punaise pour le stade larve(1,2,3) => Nymphe
     */
    public Integer getProgression2() {
        return progression2;
    }

    /**
     * Progression de la punaise pour le stade larve(1,2,3) => Nymphe
     * @param progression2 Progression de la punaise pour le stade larve(1,2,3) => Nymphe
     */
    public void setProgression2(Integer progression2) {
        // Same as setProgression1: null or values outside 0-100 are stored unchanged.
        this.progression2 = progression2;
    }

    /**
     * Récupère la date de la dernière mise à jour des valeurs
     * @return String Date de la dernière mise à jour des valeurs
     */
    public String getDateMaj() {
        return dateMaj;
    }

    /**
     * Enregistre la date de la dernière mise à jour des valeurs
     * @param dateMaj Date de la dernière mise à jour des valeurs.
     */
    public void setDateMaj(String dateMaj) {
        // Updated on its own, with nothing linking it to the three stage dates.
        this.dateMaj = dateMaj;
    }
}
