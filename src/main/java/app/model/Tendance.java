/*
 * Pairs a sensor id with an integer trend value; both default to zero.
 */
package app.model;

public class Tendance {

	private int idCapteur;
	private int valeur;

	public int getIdCapteur() {
		return idCapteur;
	}
	public void setIdCapteur(int idCapteur) {
		this.idCapteur = idCapteur;
	}
	public int getValeur() {
		return valeur;
	}
	public void setValeur(int valeur) {
		this.valeur = valeur;
	}
	
	
}
