/*
 * Groups Cycle objects in a map keyed by Integer and adds the date, state, valve and current-state
 * strings shared by the group. Reseau keeps a list of these groups and filters it by date, and
 * getCouleurEtatCourant turns the current-state code into a colour resource.
 */
package app.model.irrigation;

import app.dorvemex.R;

import java.util.HashMap;

public class Cycles extends HashMap<Integer, Cycle> {

	public static final String Ouvert = "1";
	public static final String OuvertErreur = "2";
	public static final String Ferme = "3";
	public static final String FermeErreur = "4";
	public static final String NonTraite = "0";

	/**
	 * Current-state codes compared in getCouleurEtatCourant; they are strings, so the stored value
	 * must match exactly, e.g. "10" matches but " 10" does not.
	 */
	public static final String ETAT_COURANT_OUVERT = "10";
	public static final String ETAT_COURANT_FERME = "11";
	public static final String ETAT_COURANT_MODIF = "12";
	public static final String ETAT_COURANT_ERREUR = "13";

	public static final String SynchroBase = "ALB";
	public static final String SynchroCarte = "ALC";
	public static final String VanneOuverte = "ALVO";

	private static final long serialVersionUID = 1L;

	private String _date;
	private String _etat;
	private String _vanne;
	private String _etat_courant;

	public String getDate() {
		return this._date;
	}

	public void setDate(String date) {
		this._date = date;
	}

	public String getEtat() {
		return this._etat;
	}

	public void setEtat(String etat) {
		this._etat = etat;
	}

	public String getVanne() {
		return this._vanne;
	}

	public void setVanne(String vanne) {
		this._vanne = vanne;
	}

	public String getEtatCourant() {
		return this._etat_courant;
	}

	public void setEtatCourant(String etatcourant) {
		this._etat_courant = etatcourant;
	}

	/**
	 * Returns a colour resource id, not a colour value; any unknown code falls to the invisible
	 * colour, but the current state must be set first because switching on a null String throws
	 * NullPointerException.
	 */
	public Integer getCouleurEtatCourant() {
		int couleur;
		switch (this._etat_courant) {
			case ETAT_COURANT_OUVERT:
				couleur = R.color.irrigationEtatOuvert;
				break;
			case ETAT_COURANT_FERME:
				couleur = R.color.irrigationEtatFerme;
				break;
			case ETAT_COURANT_MODIF:
				couleur = R.color.irrigationEtatChangement;
				break;
			case ETAT_COURANT_ERREUR:
				couleur = R.color.irrigationEtatErrreur;
				break;
			default:
				couleur = R.color.irrigationEtatInvisible;
				break;
		}
		return couleur;
	}
}
