/*
 * Builds a scrollable table of counters from a list, rebuilt from scratch on every Generate()
 * call. Each counter gets one row: its label on the left and, on the right, its value in m3/h
 * followed by a trend icon. When asked, the expected value in m3/h goes under the value. All views
 * are made in code; the constructor only passes the XML attributes on to ScrollView.
 */
package app.dorvemex;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.model.irrigation.Compteur;

import java.util.ArrayList;

public class TableauCompteurs extends ScrollView {
	
	public TableauCompteurs(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds views, so it must run on the UI thread. An empty list leaves only the empty vertical
	 * container. Each row is a RelativeLayout, so the label can sit on the left and the value
	 * block on the right of the same line.
	 */
	public void Generate(ArrayList<Compteur> tblCompteurs, Boolean afficherObjectifs) {

		// A ScrollView accepts a single direct child, so the previous table must be removed before
		// the new container is added; without this a second call to Generate() would fail on
		// addView().
		removeAllViews();
		
		/** Main vertical layout */
		LinearLayout tab = new LinearLayout(getContext());
		tab.setOrientation(LinearLayout.VERTICAL);
		tab.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT) );
		tab.setPadding(5,3,5,3);
		addView(tab);	
		
		//Pour chaque compteurs on va afficher une ligne
		for (Compteur cpt : tblCompteurs) {
			

			/** One row per counter */
			RelativeLayout row = new RelativeLayout(getContext());
			row.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			row.setPadding(0,0,0,5);
			tab.addView(row);
			
			/** nom compteur */
			TextView c1 = new TextView(getContext());
			c1.setTextColor(Color.BLACK);
			String libelle = cpt.getLibelle();
			// Labels longer than 19 characters are cut. A 25-character label keeps its first 18
			// characters plus "...", 21 in all; a label of exactly 19 characters is kept whole.
			if (libelle.length() > 19)
				libelle = libelle.substring(0, 18) + "...";
				
			c1.setText(libelle);
			RelativeLayout.LayoutParams lay_c1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			lay_c1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			row.addView(c1, lay_c1);

			/** valeur compteur */
			TextView c2 = new TextView(getContext());
			c2.setText(cpt.getReel() + "m3/h");
			c2.setTextColor(Color.BLACK);

			/* Image de tendance du compteur */
			int id_img = cpt.getTendanceImg();
			
			/* Horizontal Layout for field */
			LinearLayout tabY = new LinearLayout(getContext());
			// The counter id names the value block so the expected value can be placed under it
			// with the BELOW rule. That rule only looks among the children of this row.
			tabY.setId(cpt.getId());
	        tabY.setOrientation(LinearLayout.HORIZONTAL);
	        RelativeLayout.LayoutParams lay_tabY = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
	        lay_tabY.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			row.addView(tabY, lay_tabY);	        
	        
			RelativeLayout.LayoutParams lay_c2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lay_c2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			tabY.addView(c2, lay_c2);
			// New params for the icon, with a 10-pixel left margin that separates it from the
			// value.
			lay_c2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			
			lay_c2.setMargins(10, 0, 0, 0);
			
			tabY.setGravity(Gravity.CENTER_VERTICAL);
			
			if (id_img > 0) {
				//Icone de tendance
				ImageView info = new ImageView(getContext());
				info.setImageResource(id_img);
				tabY.addView(info, lay_c2);
				
			}
			else
			{
				//Icone invisible pour conserver l'alignement
				ImageView info = new ImageView(getContext());
				// With no trend image (id 0 or below), an invisible icon still takes up space.
				// Values on rows with and without an icon therefore end at the same place.
				info.setImageResource(R.drawable.temp_dwn);
				info.setVisibility(INVISIBLE);
				tabY.addView(info, lay_c2);	
			}
					
			//AFFICHAGE DES OBJECTIFS SI BESOIN
			if (afficherObjectifs) { 
				// The expected value is hidden when both values are "0" or when either is empty.
				// For example, real "0" and expected "0" shows nothing, while real "12" and
				// expected "0" shows " (0m3/h)" under the value.
				if ((!"0".equals(cpt.getReel()) || !"0".equals(cpt.getAttendu())) && !"".equals(cpt.getReel()) && !"".equals(cpt.getAttendu())) {
					/** valeur objectif */
					TextView c3 = new TextView(getContext());
					c3.setTextColor(Color.BLACK);
					c3.setText(" (" + cpt.getAttendu() + "m3/h)");
					RelativeLayout.LayoutParams lay_c3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					lay_c3.addRule(RelativeLayout.BELOW, cpt.getId());
					lay_c3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);	
					lay_c3.setMargins(0, 0, 10, 0);
					row.addView(c3, lay_c3);
				}
			}
		}	
	}
}
