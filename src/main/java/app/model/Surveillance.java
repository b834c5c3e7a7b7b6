/*
 * Holds one threshold watch on a sensor: two Float bounds, a mode, a unit, a step and a decimal
 * count, all read and written through plain accessors.
 */
package app.model;

public class Surveillance {
	
	/**
	 * Codes for the mode field, which is a Byte, so these ints need a cast to byte before being
	 * stored.
	 */
	public static final int mode_off = 0;
	public static final int mode_sup_seuil = 1;
	public static final int mode_inf_seuil = 2;
	public static final int mode_auto = 3;

	protected int id;
	protected int idCapteur; 
	/**
	 * The boxed fields stay null until set, while id, idCapteur and dec default to zero.
	 */
	protected Float valeur1;
	protected Float valeur2;
	protected Byte mode;
	protected String unite;
	protected Float pas;
	protected int dec;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdCapteur() {
		return idCapteur;
	}

	public void setIdCapteur(int idCapteur) {
		this.idCapteur = idCapteur;
	}

	public Float getValeur1() {
		return valeur1;
	}

	public void setValeur1(Float valeur1) {
		this.valeur1 = valeur1;
	}

	public Float getValeur2() {
		return valeur2;
	}

	public void setValeur2(Float valeur2) {
		this.valeur2 = valeur2;
	}

	public Byte getMode() {
		return mode;
	}

	public void setMode(Byte mode) {
		this.mode = mode;
	}

	public String getUnite() {
		return unite;
	}

	public void setUnite(String unite) {
		this.unite = unite;
	}

	public Float getPas() {
		return pas;
	}

	public void setPas(Float pas) {
		this.pas = pas;
	}

	public int getDec() {
		return dec;
	}

	public void setDec(int dec) {
		this.dec = dec;
	}
}
