/*
 * Describes one irrigation cycle by its duration and a state code taken from the five constants,
 * and turns that state into a display colour.
 */
package app.model.irrigation;

import android.graphics.Color;

public class Cycle {
	public static final int PROGRAMME = 1;
	public static final int ENCOURS = 2;
	public static final int ENCOURS_EN_ERREUR = 3;
	public static final int REALISE = 4;
	public static final int REALISE_EN_ERREUR = 5;

	protected int _duree;
	protected int _etat;

	public int getDuree() {
		return this._duree;
	}

	public void setDuree(int duree) {
		this._duree = duree;
	}

	public int getEtat() {
		return this._etat;
	}

	public void setEtat(int etat) {
		this._etat = etat;
	}

	/**
	 * Maps the state to an ARGB colour; both error states share one colour, and a state outside
	 * the five constants leaves the initial -1.
	 */
	public int getEtatColor() {
		int color = -1;
		switch (this._etat) {
		case ENCOURS:
			color = Color.rgb(54, 242, 0);
			break;
		case PROGRAMME:
			color = Color.rgb(165, 205, 240);
			break;
		case ENCOURS_EN_ERREUR:
			color = Color.rgb(255, 204, 51);
			break;
		case REALISE_EN_ERREUR:
			color = Color.rgb(255, 204, 51);
			break;
		case REALISE:
			color = Color.rgb(204, 204, 204);
			break;
		}
		return color;

	}
}
