/*
 * Holds one meter reading for display: a label, real and expected values kept as strings, and an
 * integer trend that getTendanceImg turns into an arrow image.
 */
package app.model.irrigation;

import app.dorvemex.R;

public class Compteur {
	private int _id;
	private String _libelle;
	private String _reel;
	private String _attendu;
	/**
	 * Trend sign: only 1 and -1 select an image in getTendanceImg.
	 */
	private int _tendance;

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

	public String getReel() {
		return this._reel;
	}

	public void setReel(String reel) {
		this._reel = reel;
	}

	public String getAttendu() {
		return this._attendu;
	}

	public void setAttendu(String attendu) {
		this._attendu = attendu;
	}

	public int getTendance() {
		return this._tendance;
	}

	public void setTendance(int tendance) {
		this._tendance = tendance;
	}

	/**
	 * Returns a drawable resource id, or -1 for any other trend, e.g. 0 yields -1, so callers must
	 * check before using it as a resource.
	 */
	public int getTendanceImg() {
		int img;

		switch (this._tendance) {
		case 1:
			img = R.drawable.temp_up;
			break;
		case -1:
			img = R.drawable.temp_dwn;
			break;
		default:
			img = -1;
		}

		return img;
	}

}
