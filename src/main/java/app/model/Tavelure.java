package app.model;

/**
 * Une instance de la classe Tavelure est contient les informations données par la ligne de mesures
 *
 */
public class Tavelure {
    /**
     * Identifiant de la tavelure
     */
    private int id;
    /**
     * Le stade de la tavelure renvoyée par la ligne de mesures
     */
    private String stade;
    /**
     * Date de la projection
     */
    private String dateProjection;
    /**
     * Température moyenne
     */
    private float tempMoy;
    /**
     * Humidité moyenne
     */
    private int hygMoy;
    /**
     * Niveau de risque (en %)
     */
    private int risque;
    /**
     * Date du prochain risque
     */
    private String dateNextRisque;
    /**
     * Date du comptage
     */
    private String dateConta;

    /**
     *Stade de la tavelure dans le cycle de vie (Mouillage)
     */
    public static final String TAVELURE_STADE_MOUILLAGE = "M";
    /**
     *Stade de la tavelure dans le cycle de  vie ( Repos)
     */
    public static final String TAVELURE_STADE_REPOS = "R";
    /**
     *Stade de la tavelure dans le cycle de  vie ( Séchage)
     */
    public static final String TAVELURE_STADE_SECHAGE = "S";
    /**
     *Stade de la tavelure dans le cycle de vie ( Arret Exceptionnel de la Tavelure)
     */
    public static final String TAVELURE_STADE_ARRET = "A";

    /**
     *
     * @return Retourne l'identifiant de la tavelure
     */
    public int getId() {
        return id;
    }
    /**
     * Assigne l'indentifiant de la tavelure
     * @param id Identifiant de la tavelure
     */
    public void setId(int id) {
        this.id = id;
    }
    /**
     *
     * @return Retourne l'indicateur (MOUILLAGE,REPOS...)
     */
    public String getStade() {
        return stade;
    }
    /**
     * Assigne le stade de la tavelure
     * @param stade Stade de la tavelure
     */
    public void setStade(String stade) {
        // Expected to hold one of the TAVELURE_STADE_ codes, but any string or null is accepted.
        this.stade = stade;
    }
    /**
     *
     * @return Retourne la date de projection
     */
    public String getDateProjection() {
        return dateProjection;
    }
    /**
     * Assigne la date de prochaine projection
     * @param dateProjection Date de projection
     */
    public void setDateProjection(String dateProjection) {
        this.dateProjection = dateProjection;
    }
    /**
     *
     * @return Retourne la température moyenne
     */
    public float getTempMoy() {
        // Primitive field, so it reads 0 before being set, with no way to tell that apart from a
        // real zero.
        return tempMoy;
    }
    /**
     * Assigne la température moyenne
     * @param tempMoy Température moyenne
     */
    public void setTempMoy(float tempMoy) {
        this.tempMoy = tempMoy;
    }
    /**
     *
     * @return Retourne l'hygrométrie moyen
     */
    public int getHygMoy() {
        // Also 0 until set, like tempMoy.
        return hygMoy;
    }
    /**
     * Assigne l'hygrométrie moyenne
     * @param  hygMoy Hygrométrie moyenne
     */
    public void setHygMoy(int hygMoy) {
        this.hygMoy = hygMoy;
    }
    /**
     *
     * @return Retourne le risque de la tavelure
     */
    public int getRisque() {
        // Meant as a percentage, but any int is accepted.
        return risque;
    }
    /**
     * Assigne le risque de la tavelure
     * @param risque Risque de la tavelure
     */
    public void setRisque(int risque) {
        // No range check. Values below 0 or above 100 are stored as given.
        this.risque = risque;
    }
    /**
     * Retourne la Date du plus grand risque de la période
     * @return Date du plus grand risque de la période
     */
    public String getDateNextRisque() {
        return dateNextRisque;
    }
    /**
     * Assigne la Date du plus grand risque de la période
     * @param   dateNextRisque Date du plus grand risque de la période
     */
    public void setDateNextRisque(String dateNextRisque) {
        this.dateNextRisque = dateNextRisque;
    }
    /**
     * Retourne le stade dans le mouillage en forme de TEXT (Arrêt pour tout autre stade)
     * @return Le stade dans le mouillage en forme de TEXT
     */
    public String getStadeTxt() {
        String stadeTxt;
        // stade must be set before this call, or equals throws on null. The comparisons are
        // case-sensitive.
        if (stade.equals(TAVELURE_STADE_MOUILLAGE))
            stadeTxt="Mouillage";
        else if (stade.equals(TAVELURE_STADE_REPOS))
            stadeTxt="Repos";
        else if (stade.equals(TAVELURE_STADE_SECHAGE))
            stadeTxt="Séchage";
        else
            stadeTxt="Arrêt";
        return stadeTxt;
    }
    /**
     *
     * @return String Retourne la date de prochaine comptage
     */
    public String getDateConta() {
        return dateConta;
    }
    /**
     * Assigne la date de prochain comptage
     * @param   dateConta Date du prochain comptage
     */

    public void setDateConta(String dateConta) {
        this.dateConta = dateConta;
    }
}
