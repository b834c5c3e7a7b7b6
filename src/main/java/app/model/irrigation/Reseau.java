/*
 * Models one irrigation network: identifiers, the current programme, an admin flag, a state code
 * with its French status text, pause settings and the lists of meters and cycle groups attached to
 * it. The two list getters hand out the live lists, so callers fill and change them in place, and
 * getCyclesDuJour selects the cycle groups whose date string matches. toString returns the label.
 */
package app.model.irrigation;

import java.util.ArrayList;

public class Reseau {
	/**
	 * Sentinel kept apart from the state codes below; StrEtat has no case for it, so it reads as
	 * the default message.
	 */
	public static final int NON_PRESENT = -2;

	public static final int INACTIF = 0;
	public static final int IRRIGATION = 1;
	public static final int ARRET = 2;
	public static final int PROGRAMMATION_REFERENTIEL = 3;
	public static final int PROGRAMMATION = 4;
	public static final int HIVERNAGE = 5;

	protected int _idBase;
	protected int _nbReseaux;
	protected Programme _programmeCourant;
	protected boolean _administrateur;
	protected int _etat;
	protected String _libelle;
	/**
	 * Created empty with the object and never replaced, so the getters never return null.
	 */
	protected ArrayList<Compteur> _compteurs = new ArrayList<Compteur>();
	protected ArrayList<Cycles> _cycles = new ArrayList<Cycles>();
	private int _idProgrammePause;
	private int _offsetPause;
	private String _dateWarning;

	public int getIdBase() {
		return this._idBase;
	}

	public void setIdBase(int idBase) {
		this._idBase = idBase;
	}

	public int getNbReseaux() {
		return this._nbReseaux;
	}

	public void setNbReseaux(int nb) {
		this._nbReseaux = nb;
	}

	public Programme getProgrammeCourant() {
		return this._programmeCourant;
	}

	public void setProgrammeCourant(Programme p) {
		this._programmeCourant = p;
	}

	public boolean isAdministrateur() {
		return this._administrateur;
	}

	public void setAdministrateur(boolean b) {
		this._administrateur = b;
	}

	public int getEtat() {
		return this._etat;
	}

	public void setEtat(int etat) {
		this._etat = etat;
	}

	public String getLibelle() {
		return this._libelle;
	}

	public void setLibelle(String lib) {
		this._libelle = lib;
	}

	public int getIdProgrammePause() {
		return this._idProgrammePause;
	}

	public void setIdProgrammePause(int id) {
		this._idProgrammePause = id;
	}

	public int getOffsetPause() {
		return this._offsetPause;
	}

	public void setOffsetPause(int decalage) {
		this._offsetPause = decalage;
	}

	public ArrayList<Compteur> getCompteurs() {
		return this._compteurs;
	}

	/**
	 * Returns the list itself, not a copy; adding to it changes this network.
	 */
	public ArrayList<Cycles> getCycles() {
		return this._cycles;
	}

	/**
	 * Builds a new list of the groups whose date equals the given one by exact string match; a
	 * null date selects groups with a null date. E.g. asking for "b" over groups dated "a", "b",
	 * "b" returns two groups.
	 */
	public ArrayList<Cycles> getCyclesDuJour(String date) {
		ArrayList<Cycles> res = new ArrayList<Cycles>();
		for (Cycles cy : this._cycles) {
			if (date == null ? cy.getDate() == null : date.equals(cy.getDate())) {
				res.add(cy);
			}
		}

		return res;
	}

	@Override
	public String toString() {
		return this._libelle;
	}

	/**
	 * Returns the status text for the state; IRRIGATION gives an empty string, and any code
	 * without a case, such as NON_PRESENT, gives the modification-in-progress message.
	 */
	public String StrEtat() {
		String etat;
		switch (_etat) {
		case IRRIGATION:
			etat = "";
			break;
		case ARRET:
			etat = "La programmation est en cours d'arrêt";
			break;
		case INACTIF:
			etat = "La programmation est arrêtée";
			break;
		case PROGRAMMATION_REFERENTIEL:
			etat = "L'initialisation du référentiel est en cours";
			break;
		case PROGRAMMATION:
			etat = "L'initialisation de la programmation est en cours";
			break;
		case HIVERNAGE:
			etat = "Le pilotage de l'irrigation a été désactivé";
			break;
		default:
			etat = "Une modification est actuellement en cours sur le réseau";
			break;
		}
		return etat;
	}

	public String getDateWarning() {
		return _dateWarning;
	}

	public void setDateWarning(String dateWarning) {
		this._dateWarning = dateWarning;
	}

}
