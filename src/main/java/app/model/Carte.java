package app.model;

import java.util.ArrayList;

/**
 * Une instance de la classe Carte représente une carte du réseau
 *
 *
 */
public class Carte {
    /**
     * Identifiant de la carte (périphérique)
     */
    protected int id;
    /**
     * Adresse de la base de la carte
     *
     */
    protected String base;
    /**
     * Adresse de la sonde (numéro de sonde)
     *
     */
    protected String sonde;
    /**
     * Le logo affiché à l'utilisateur
     */
    protected String logo;
    /**
     * Indique si la carte est une base
     *
     */
    protected boolean isBase;
    /**
     * Indique si la carte est visible à l'utilisateur
     *
     */
    protected String visible;
    /**
     * Date de la dernière mesure reçue
     *
     */
    private String dateDerniereMesure;
    /**
     * Inforamtion de mesures reçue par la carte.
     * @see LigneDeMesure
     */
    protected LigneDeMesure lignedemesures;
    /**
     * La liste des capteurs connecté à la carte
     * @see Capteur
     */
    protected ArrayList<Capteur> capteurs = new ArrayList<Capteur>();
    /**
     * Liste des mesures reçue par la carte
     * @see LigneDeMesure
     */
    protected ArrayList<LigneDeMesure> lignesdemesures = new ArrayList<LigneDeMesure>();
    /**
     * Liste des paramètres de la carte
     * @see Parametre
     */
    protected ArrayList<Parametre> parametres = new ArrayList<Parametre>();
    /**
     * Liste des tendances de la carte (liste vide par défaut)
     * @see Tendance
     */
    protected ArrayList<Tendance> tendances = new ArrayList<Tendance>();
    /**
     * Liste des tendances avec valeur de la carte (liste vide par défaut)
     * @see TendanceAvecValeur
     */
    protected ArrayList<TendanceAvecValeur> tendancesAvecValeurs = new ArrayList<TendanceAvecValeur>();
    /**
     * Chronomètres associés à la carte (null tant que non assignés)
     * @see Chronos
     */
    protected Chronos chronos;
    /**
     * Liste des surveillances de la carte (liste vide par défaut)
     * @see Surveillance
     */
    protected ArrayList<Surveillance> surveillances = new ArrayList<Surveillance>();
    /**
     * Information de Tavelure
     * @see Tavelure
     */
    private Tavelure tavelure;
    /**
     * Information sur la punaise
     * @see Punaise
     */
    private Punaise punaise;

    /**
     *
     * @return Retourne l'identifiant de la carte
     */
    public int getId() {
        return id;
    }
    /**
     * Assigne l'identifiant de la carte
     *
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     *
     * @return Retourne l'adresse de la base de la carte sous la forme d'un String
     */
    public String getBase() {
        return base;
    }
    /**
     * Assigne l'adresse de la base de la carte
     *
     */
    public void setBase(String base) {
        this.base = base;
    }
    /**
     *
     * @return Retourne l'adresse de la sonde de la carte sous la forme d'un String
     */
    public String getSonde() {
        return sonde;
    }
    /**
     * Assigne l'adresse de la sonde de la carte
     *
     */
    public void setSonde(String sonde) {
        this.sonde = sonde;
    }
    /**
     *
     * @return Retourne l'identifiant du logo de la carte sous la forme d'un String
     */
    public String getLogo() {
        return logo;
    }
    /**
     * Assigne le  identifiant du logo de la carte
     *
     */

    public void setLogo(String logo) {
        this.logo = logo;
    }
    /**
     *
     * @return Retourne si la carte est une base
     */
    public boolean isBase() {
        return isBase;
    }
    /**
     * Assigne le type de la carte (base ou sonde)
     *
     */
    public void setisBase(boolean isBase) {
        this.isBase = isBase;
    }

    /**
     *
     * @return Retourne la classe contenant les dernières valeurs
     * @see LigneDeMesure
     */
    public LigneDeMesure getLignedemesures() {
        // A single LigneDeMesure, kept apart from the lignesdemesures list. It is null until
        // assigned.
        return lignedemesures;
    }
    /**
     * Assigne la classe contenant les dernières mesures de la carte
     * @param lignedemesures classe contenant les dernières valeurs
     * @see LigneDeMesure
     */

    public void setLignedemesures(LigneDeMesure lignedemesures) {
        this.lignedemesures = lignedemesures;
    }
    /**
     *
     * @return Retourne liste des capteurs connectés à la carte
     * @see Capteur
     */
    public ArrayList<Capteur> getCapteurs() {
        // Returns the live list, not a copy. Changes made through it show up in retrieveCapteur.
        return capteurs;
    }
    /**
     * Assigne la liste des capteurs connectés à la carte
     * @param capteurs liste des capteurs connectés à la carte
     * @see Capteur
     */

    public void setCapteurs(ArrayList<Capteur> capteurs) {
        // Stores the given reference as is. Passing null drops the default empty list, and later
        // lookups on it will throw.
        this.capteurs = capteurs;
    }
    /**
     *
     * @return Retourne la liste des mesures reçues par la carte
     * @see LigneDeMesure
     */
    public ArrayList<LigneDeMesure> getLignesdemesures() {
        return lignesdemesures;
    }
    /**
     * Assigne liste des mesures reçues par la carte
     * @param lignesdemesures liste des mesures reçues par la carte
     * @see LigneDeMesure
     */
    public void setLignesdemesures(ArrayList<LigneDeMesure> lignesdemesures) {
        // Stores the reference as is. A null argument replaces the default empty list.
        this.lignesdemesures = lignesdemesures;
    }
    /**
     *
     * @return Retourne la visibilité de la carte
     */
    public String getVisible() {
        // Visibility is held as text. This class never checks which values it may take.
        return visible;
    }
    /**
     * Assigne la visibilité de la carte
     * @param visible Visibilité de la carte
     */
    public void setVisible(String visible) {
        this.visible = visible;
    }
    /**
     *
     * @return Retourne la liste des paramètres de la carte
     * @see Parametre
     */
    public ArrayList<Parametre> getParametres() {
        return parametres;
    }
    /**
     * Assigne la Liste des paramètres de la carte
     * @param parametres  Liste des paramètres de la cart
     * @see Parametre
     */
    public void setParametres(ArrayList<Parametre> parametres) {
        this.parametres = parametres;
    }

    /**
     *
     * @return Retourne la liste des tendances de la carte (liste vide par défaut)
     * @see Tendance
     */
    public ArrayList<Tendance> getTendances() {
        return tendances;
    }
    /**
     * Assigne la liste des tendances de la carte (liste vide par défaut)
     * @param tendances  Liste des tendance
     * @see Tendance
     */
    public void setTendances(ArrayList<Tendance> tendances) {
        this.tendances = tendances;
    }

    /**
     *
     * @return Retourne les informations de la tavelure de la carte
     * @see Tavelure
     */
    public Tavelure getTavelure() {
        return tavelure;
    }
    /**
     * Assigne les informations de la tavelure de la carte
     * @param tavelure  Information de la tavelure
     * @see Tavelure
     */
    public void setTavelure(Tavelure tavelure) {
        this.tavelure = tavelure;
    }

    /**
     *
     * @return Retourne la date de la dernière mesure reçue par la carte
     */
    public String getDateDerniereMesure() {
        return dateDerniereMesure;
    }
    /**
     * Assigne la date de la dernière mesure de la carte
     * @param dateDerniereMesure  date de la dernière mesure
     */
    public void setDateDerniereMesure(String dateDerniereMesure) {
        this.dateDerniereMesure = dateDerniereMesure;
    }

    /**
     *
     * @return Retourne la liste des tendances dz la carte
     * @see TendanceAvecValeur
     */
    public ArrayList<TendanceAvecValeur> getTendancesAvecValeurs() {
        // Returns the live list used by retrieveTendanceAvecValeur.
        return tendancesAvecValeurs;
    }
    /**
     * Assigne la  liste des tendances dz la carte
     * @param tendancesAvecValeurs   liste des tendances dz la carte
     * @see TendanceAvecValeur
     */
    public void setTendancesAvecValeurs(ArrayList<TendanceAvecValeur> tendancesAvecValeurs) {
        // Stores the reference as is. A null here makes retrieveTendanceAvecValeur throw.
        this.tendancesAvecValeurs = tendancesAvecValeurs;
    }

    /**
     *
     * @return Retourne la liste des surveillances de la carte
     * @see Surveillance
     */
    public ArrayList<Surveillance> getSurveillances() {
        return surveillances;
    }
    /**
     * Assigne la liste des surveillances de la carte
     * @param surveillances   la liste des surveillances de la carte
     * @see Surveillance
     */
    public void setSurveillances(ArrayList<Surveillance> surveillances) {
        // Stores the reference as is. A null replaces the default empty list.
        this.surveillances = surveillances;
    }

    //Méthodes
    /**
     * Récupère le capteur selon l'identifiant du capteur
     * @param IdCapteur L'identifiant du capteur
     * @return Retourne le capteur correspondant à l'ID
     * @see Capteur
     */
    public Capteur retrieveCapteur(int IdCapteur)
    {
        // Linear scan in list order. If two capteurs share an id, the first one wins. Null comes
        // back when none matches, so callers must check the result. Throws if the list was
        // replaced by null through setCapteurs.
        for (Capteur capteur: this.capteurs)
        {
            if (capteur.getId()==IdCapteur){
                return capteur;
            }
        }
        return null;
    }
    /**
     * Récupère la tendance avec valeur selon l'identifiant du capteur
     * @param IdCapteur L'identifiant du capteur
     * @return Retourne la tendance avec valeur correspondant à l'ID
     * @see TendanceAvecValeur
     */
    public TendanceAvecValeur retrieveTendanceAvecValeur(int IdCapteur){
        // Same rule as retrieveCapteur: the first entry with a matching idCapteur wins, and null
        // comes back when there is none.
        for (TendanceAvecValeur tendance: this.tendancesAvecValeurs)
        {
            if (tendance.getIdCapteur()==IdCapteur)
                return tendance;
        }
        return null;
    }
    /**
     * chronos starts null and is only set by setChronos. Until then this getter throws
     * NullPointerException.
     */
    public ArrayList<Chrono> getChronos() { return chronos.getChronos(); }

    /**
     * Same precondition as getChronos: throws while chronos has not been assigned.
     */
    public String getChronosLastEmail() { return chronos.getEmails(); }

    public void setChronos(Chronos chronos) { this.chronos = chronos; }

    public Punaise getPunaise() { return punaise;   }

    public void setPunaise(Punaise punaise) {   this.punaise = punaise; }
}
