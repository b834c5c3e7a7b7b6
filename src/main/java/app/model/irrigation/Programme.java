/*
 * Holds a watering programme: id, label, number of days and current day; toString returns the
 * label, so the object shows as its label wherever it is rendered as text.
 */
package app.model.irrigation;

public class Programme {
	protected int _id;
	protected String _libelle;
	protected int _nbJours;
	protected int _jourCourant;

	public int getId() {
		return this._id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getLibelle() {
		return this._libelle;
	}

	public void setLibelle(String libelle) {
		this._libelle = libelle;
	}

	public int getNbJours() {
		return this._nbJours;
	}

	public void setNbJours(int nbJours) {
		this._nbJours = nbJours;
	}

	public int getJourCourant() {
		return this._jourCourant;
	}

	public void setJourCourant(int jourCourant) {
		this._jourCourant = jourCourant;
	}

	@Override
	public String toString() {
		return this._libelle;
	}

}
