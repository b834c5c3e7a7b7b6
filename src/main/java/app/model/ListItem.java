/*
 * Holds five strings for one list row, set together by the full constructor or one by one through
 * setters; nothing here checks or transforms them.
 */
package app.model;

public class ListItem {

	//Membres
	private String droit;
	private String milieu;
	private String gauche;
	private String autre;
	/**
	 * Kept as a String rather than a boolean; its values are not checked here.
	 */
	private String visible;

	//Constructeur
	public ListItem(){
		super();
	}
	public ListItem(String droit, String milieu, String gauche, String autre, String visible){
		super();
		this.droit=droit;
		this.milieu=milieu;
		this.gauche=gauche;
		this.autre=autre;
		this.visible=visible;
	}
	//Get/Set
	public String getDroit() {
		return droit;
	}

	public void setDroit(String droit) {
		this.droit = droit;
	}

	public String getMilieu() {
		return milieu;
	}

	public void setMilieu(String milieu) {
		this.milieu = milieu;
	}

	public String getGauche() {
		return gauche;
	}

	public void setGauche(String gauche) {
		this.gauche = gauche;
	}

	public String getAutre() {
		return autre;
	}

	public void setAutre(String autre) {
		this.autre = autre;
	}
	public String getVisible() {
		return visible;
	}
	public void setVisible(String visible) {
		this.visible = visible;
	}
}
