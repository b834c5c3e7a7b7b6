/*
 * Shows frost-supervision readings card by card. onCreate shows a progress dialog and starts
 * DownloadTask, which reads a session id from a file and fetches the cards through WS off the main
 * thread. onPostExecute stores the result in cartes and calls display, which builds the card strip
 * and clicks either the remembered card or the first one. That click fills the header and up to
 * two sensor panels from the card's parameters, sensors, measures and trends, and uses
 * generateBarreGraph to size each pair of bars. Refresh saves the selected card id in
 * curSelCarteId before reloading, so display can select that card again.
 */
package app.dorvemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.Capteur;
import app.model.Carte;
import app.model.Cartes;
import app.model.LigneDeMesure;
import app.model.Mesure;
import app.model.Parametre;
import app.model.Tendance;
import app.util.CustomAdapter;
import app.util.GestFichier;
import app.util.ProgressDialogHelper;
import app.ws.WS;

import java.util.ArrayList;

public class TemperaturesActivity extends DorvemexBaseActivity {
	
	// Parametres
	private static final float LIMITE_BARRE_GRAPH = 5F;

	private String				idsession;
	private ProgressDialog 		pd 	    = null;
	private Cartes			    cartes	= null;
	/**
	 * A value of -1 means no card is remembered; onClickRefresh sets it and display reads it to
	 * choose which button to click.
	 */
	private int					curSelCarteId = -1;

	/**
	 * The views of this instance, found by onCreate.
	 */
	LinearLayout				frameContent;
	BandeauCartes			bandeauCartes;
	HorizontalScrollView		scroll;
	CustomAdapter   			adapter;

	TextView	tv_mode;
	TextView tv_date;
	TextView tv_nom;
	TextView tv_capteur1;
	TextView tv_capteur2;
	TextView tv_valeur1;
	TextView tv_valeur2;
	TextView tv_barreGraphVert1;
	TextView tv_barreGraphVert2;
	TextView tv_barreGraphOrange1;
	TextView tv_barreGraphOrange2;
	TextView tv_enc1;
	TextView tv_enc2;
	TextView tv_rearm1;
	TextView tv_rearm2;
	TextView tv_pipe1;
	TextView tv_pipe2;
	LinearLayout ll_capteur1;
	LinearLayout ll_capteur2;
	ImageView iv_tendance1;
	ImageView iv_tendance2;


	// Onclick methods
	private View.OnClickListener onClickCarteBouton;
	private View.OnClickListener onClickRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temperatures);
		adaptEdgeToEdge();
		this.pd = ProgressDialog.show(this, "", getResources().getString(R.string.DownloadTask_update), true, false);

		bandeauCartes   = findViewById(R.id.layoutonglet);
		scroll          = findViewById(R.id.horizontalScrollView1);
		frameContent    = findViewById(R.id.framelayout);
		// Frame touches go to the card strip's gesture detector; the listener returns true only
		// when that detector consumes the event, so any other touch handling still runs.
		frameContent.setOnTouchListener(new View.OnTouchListener() { 
        	
        	public boolean onTouch(View v, MotionEvent event) {
        		if ( bandeauCartes.getGestureDetector().onTouchEvent(event)) {
        			return true;
        		} else
        		    return false;
        		}
        });

		// Stays hidden until display finds a card button to click, so an empty or failed load
		// never shows stale panels.
		frameContent.setVisibility(View.INVISIBLE);
		tv_nom		    = findViewById(R.id.tv_Header_nom);
		tv_date		    = findViewById(R.id.tv_Header_date);
		tv_mode		    = findViewById(R.id.txtMode);
		ll_capteur1		= findViewById(R.id.layoutcapteur1);
		tv_capteur1		= findViewById(R.id.txtCapteur1);
		tv_valeur1	    = findViewById(R.id.txtValeur1);
		iv_tendance1	= findViewById(R.id.curseur);
		tv_barreGraphVert1		    = findViewById(R.id.txtBarreGraphVert1);
		tv_barreGraphOrange1 	    = findViewById(R.id.txtBarreGraphOrange1);
		tv_enc1			= findViewById(R.id.txtEnc1);
		tv_rearm1		= findViewById(R.id.txtRearm1);
		tv_pipe1		= findViewById(R.id.txt_pipe1);
		ll_capteur2		= findViewById(R.id.layoutcapteur2);
		tv_capteur2		= findViewById(R.id.txtCapteur2);
		tv_valeur2	    = findViewById(R.id.txtValeur2);
		iv_tendance2		    = findViewById(R.id.tendance2);
		tv_barreGraphVert2 		= findViewById(R.id.txtBarreGraphVert2);
		tv_barreGraphOrange2 	= findViewById(R.id.txtBarreGraphOrange2);
		tv_enc2			= findViewById(R.id.txtEnc2);
		tv_rearm2		= findViewById(R.id.txtRearm2);
		tv_pipe2		= findViewById(R.id.txt_pipe2);

		// Must run before the refresh button is wired and before the download starts, because both
		// listeners are null until this call and display hands onClickCarteBouton to the strip.
		initClickButtons();
		Button btnrefresh = findViewById(R.id.btnRefresh);
		btnrefresh.setOnClickListener(onClickRefresh);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setTitle(getResources().getString(R.string.temperatures));
		// Started last so that every view and listener exists by the time onPostExecute calls
		// display on the main thread.
		new DownloadTask().execute();

	}
	
	public void display() {
     	// cartes is non-null here because onPostExecute only calls display with a non-null result;
     	// an empty list shows the dialog and keeps the content hidden.
     	if (cartes.getCartes().size() == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Dorvemex");
            alertDialog.setMessage("Vous n'avez sélectionné aucune carte ou les cartes sélectionnées ne sont pas configurées pour la supervision du gel.");
            frameContent.setVisibility(View.INVISIBLE);
            
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
             }
       });
       alertDialog.show();
     } else {
            ArrayList<Carte> cartesList = cartes.getCartes();
            bandeauCartes.generateCartesBandeau(TemperaturesActivity.this, onClickCarteBouton, cartesList);
            Button firstButton = null;
            // The remembered card is tried first, then index 0; if neither yields a button, the
            // content stays invisible and nothing is clicked.
            if (curSelCarteId != -1) {
                firstButton = bandeauCartes.buttonForCarteId(curSelCarteId);
            }
            if (firstButton == null) {
                firstButton = bandeauCartes.buttonAtIndex( 0);
            }
            if (firstButton != null) {
				frameContent.setVisibility(View.VISIBLE);
                // performClick runs onClickCarteBouton at once, so the panels are filled before
                // display returns.
                firstButton.performClick();
            }
            
        }
    }
	
	
	
	private void initClickButtons() {
		onClickCarteBouton = new View.OnClickListener() {
			public void onClick(View v) {
				ProgressDialogHelper.showWaitingDialog( TemperaturesActivity.this, null, 500, "", "Récupération des mesures");
				// The button's view id is compared with each card id, so a card is found only when
				// the strip gives its buttons the card ids as view ids.
				int carteId = v.getId();
				bandeauCartes.selectCarte(TemperaturesActivity.this, v, scroll);
	
				// Linear scan over the cards; if two cards share an id, each match rewrites the
				// panels and the last one wins.
				for (Carte m_carte : cartes.getCartes()) {
					if (m_carte.getId() == carteId) {
						String nom = m_carte.getBase() + ": " + m_carte.getSonde();
						tv_nom.setText(nom);

						LigneDeMesure ligneDeMesure = m_carte.getLignedemesures();
						String date = "";
						if (ligneDeMesure != null) {
							date = getResources().getString(R.string.HeaderTab_mesuredu)+ ligneDeMesure.getDatedebut();
						}
						Float valeurMesureModeGel = null;
						Float valeurMesureEnclenchementGel_1 = null;
						Float valeurMesureReenclenchementGel_1 = null;
						Float valeurMesureEnclenchementGel_2 = null;
						Float valeurMesureReenclenchementGel_2 = null;
						Integer idCapteur1 = null;
						Integer idCapteur2 = null;
						String mode = "";
						// Later parameters of the same type overwrite earlier ones; an ALERTE_GEL
						// value other than 0, 1 or 2 leaves the mode text empty while still
						// counting as an active mode below.
						for (Parametre param : m_carte.getParametres()) {
							// detection
							if (param.getType().equals("ALERTE_GEL"))	{
								valeurMesureModeGel = param.getValeur();
								if (valeurMesureModeGel == 0) mode = "Arrêt";
								else if (valeurMesureModeGel == 1) mode = "Mode gel";
								else if (valeurMesureModeGel == 2) mode = "Mode dégel";
							} else if (param.getType().equals("DETECTION_GEL_1")) {
								valeurMesureEnclenchementGel_1 = param.getValeur();
								idCapteur1 = param.getIdCapteur();
							} else if (param.getType().equals("REENCLENCHEMENT_GEL_1")) {
								valeurMesureReenclenchementGel_1 = param.getValeur();
							} else if (param.getType().equals("DETECTION_GEL_2"))	{
								valeurMesureEnclenchementGel_2 = param.getValeur();
								idCapteur2 = param.getIdCapteur();
							} else if (param.getType().equals("REENCLENCHEMENT_GEL_2")) {
								valeurMesureReenclenchementGel_2 = param.getValeur();
							}
						}

						String nomCapteur1 = "";
						String nomCapteur2 = "";
						Float valeurMesure1 = null;
						Float valeurMesure2 = null;
						// The sensor named by DETECTION_GEL_1 is checked first, so if both
						// detection parameters point to the same sensor, only panel 1 gets its
						// name. A sensor's value is the first measure whose id equals the sensor
						// id.
						for (Capteur capteur : m_carte.getCapteurs()) {
							if (idCapteur1 != null && capteur.getId() == idCapteur1) {
								nomCapteur1 = capteur.getLibelle();
								if (m_carte.getLignedemesures() != null) {
									for (Mesure m : m_carte.getLignedemesures().getMesures()) {
										if (m.getId() == capteur.getId()) {
											valeurMesure1 = m.getValeurFloat();
											break;
										}
									}
								}
							} else if (idCapteur2 != null && capteur.getId() == idCapteur2) {
								nomCapteur2 = capteur.getLibelle();
								if (m_carte.getLignedemesures() != null) {
									for (Mesure m : m_carte.getLignedemesures().getMesures()) {
										if (m.getId() == capteur.getId()) {
											valeurMesure2 = m.getValeurFloat();
											break;
										}
									}
								}
							}
						}

						int tendance1 = -1;
						int tendance2 = -1;
						// Only trend values 1 (up) and -1 (down) pick an icon; a later trend for
						// the same sensor replaces an earlier one, and sensors with no trend keep
						// -1.
						for (Tendance tendance : m_carte.getTendances()) {
							int resourceTendance = -1;
							if (tendance.getValeur() == 1) {
								resourceTendance = R.drawable.temp_up;
							} else if (tendance.getValeur() == -1) {
								resourceTendance = R.drawable.temp_dwn;
							}
							if (resourceTendance != -1) {
								if (idCapteur1 != null && tendance.getIdCapteur() == idCapteur1) {
									tendance1 = resourceTendance;
								} else if (idCapteur2 != null && tendance.getIdCapteur() == idCapteur2) {
									tendance2 = resourceTendance;
								}
							}
						}

						// A mode parameter without any named sensor shows the "not configured"
						// text and hides both panels; tv_date is left unchanged in this branch.
						if (nomCapteur1 == "" && nomCapteur2 == ""
								&& valeurMesureModeGel != null) {
							// Il n'y a pas de capteur mais une mesure est indiquée donc c'est bizarre
							tv_mode.setText("Surveillance non configurée");
							ll_capteur1.setVisibility(View.GONE);
							ll_capteur2.setVisibility(View.GONE);

						} else {
							tv_date.setText(date);
							tv_mode.setText(mode);

							if (nomCapteur1 != "") {
								ll_capteur1.setVisibility(View.VISIBLE);
								tv_capteur1.setText(nomCapteur1);

								tv_valeur1.setVisibility(View.VISIBLE);
								// No measure for a configured sensor shows the message in the
								// alert color and hides the bar graph, thresholds, separator and
								// trend.
								if (valeurMesure1 == null) {
									tv_valeur1.setText("Absence de valeur");
									tv_valeur1.setTextColor(getResources().getColor(R.color.barreGraphAlerte));
									tv_pipe1.setVisibility(View.GONE);
									iv_tendance1.setVisibility(View.GONE);
									tv_barreGraphVert1.setVisibility(View.GONE);
									tv_barreGraphOrange1.setVisibility(View.GONE);
									tv_enc1.setVisibility(View.GONE);
									tv_rearm1.setVisibility(View.GONE);
								} else {
									tv_valeur1.setText(temperature2Txt(valeurMesure1));

									// Mode 0 ("Arrêt") or no mode hides the bar graph, thresholds and
									// trend, and shows the value in black.
									if (valeurMesureModeGel != null && valeurMesureModeGel != 0) {
										tv_barreGraphVert1.setVisibility(View.VISIBLE);
										tv_barreGraphOrange1.setVisibility(View.VISIBLE);
										tv_enc1.setVisibility(View.VISIBLE);
										tv_rearm1.setVisibility(View.VISIBLE);
										tv_pipe1.setVisibility(View.VISIBLE);
										// temperature2Txt turns a missing threshold into an empty
										// string instead of failing.
										tv_enc1.setText(temperature2Txt(valeurMesureEnclenchementGel_1));
										tv_rearm1.setText(temperature2Txt(valeurMesureReenclenchementGel_1));
										if (tendance1 != -1) {
											iv_tendance1.setImageResource(tendance1);
											iv_tendance1.setVisibility(View.VISIBLE);
										} else {
											iv_tendance1.setVisibility(View.GONE);
										}

										if (valeurMesure1 != null) {
											// When no reset threshold is set, the trigger
											// threshold is used in its place. Before layout,
											// getWidth returns 0, and both bars then get width 0.
											boolean alerte = generateBarreGraph( valeurMesureModeGel, valeurMesure1,
													valeurMesureEnclenchementGel_1, valeurMesureReenclenchementGel_1 != null ? valeurMesureReenclenchementGel_1 : valeurMesureEnclenchementGel_1, tv_barreGraphOrange1, 
													tv_barreGraphVert1, ll_capteur1.getWidth());
											if (alerte) {
												tv_valeur1.setTextColor(getResources().getColor(R.color.barreGraphAlerte));
											} else
												tv_valeur1.setTextColor(Color.BLACK);
										}

									} else {
										tv_barreGraphVert1.setVisibility(View.GONE);
										tv_barreGraphOrange1.setVisibility(View.GONE);
										tv_enc1.setVisibility(View.GONE);
										tv_rearm1.setVisibility(View.GONE);
										tv_pipe1.setVisibility(View.GONE);
										tv_valeur1.setTextColor(Color.BLACK);
										iv_tendance1.setVisibility(View.GONE);
									}
								}
							} else {
								ll_capteur1.setVisibility(View.GONE);
							}

							// Mirrors the panel 1 logic with sensor 2's name, measure, thresholds
							// and trend.
							if (nomCapteur2 != "") {
								ll_capteur2.setVisibility(View.VISIBLE);
								tv_capteur2.setText(nomCapteur2);
								if (valeurMesure2 == null) {
									tv_valeur2.setText("Absence de valeur");
									tv_valeur2.setTextColor(getResources().getColor(R.color.barreGraphAlerte));
									tv_pipe2.setVisibility(View.GONE);
									iv_tendance2.setVisibility(View.GONE);
									tv_barreGraphVert2.setVisibility(View.GONE);
									tv_barreGraphOrange2.setVisibility(View.GONE);
									tv_enc2.setVisibility(View.GONE);
									tv_rearm2.setVisibility(View.GONE);
								} else {
									tv_valeur2.setText(temperature2Txt(valeurMesure2));

									if (valeurMesureModeGel != null && valeurMesureModeGel != 0) {
										tv_barreGraphVert2.setVisibility(View.VISIBLE);
										tv_barreGraphOrange2.setVisibility(View.VISIBLE);
										tv_enc2.setVisibility(View.VISIBLE);
										tv_rearm2.setVisibility(View.VISIBLE);
										tv_pipe2.setVisibility(View.VISIBLE);
										tv_enc2.setText(temperature2Txt(valeurMesureEnclenchementGel_2));
										tv_rearm2.setText(temperature2Txt(valeurMesureReenclenchementGel_2));
										if (tendance2 != -1) {
											iv_tendance2.setImageResource(tendance2);
											iv_tendance2.setVisibility(View.VISIBLE);
										} else {
											iv_tendance2.setVisibility(View.GONE);
										}

										if (valeurMesure2 != null) {
											boolean alerte = generateBarreGraph( valeurMesureModeGel, valeurMesure2,
													valeurMesureEnclenchementGel_2, valeurMesureReenclenchementGel_2 != null ? valeurMesureReenclenchementGel_2 : valeurMesureEnclenchementGel_2, tv_barreGraphOrange2, 
													tv_barreGraphVert2, ll_capteur2.getWidth());
											if (alerte) {
												tv_valeur2.setTextColor(getResources().getColor(R.color.barreGraphAlerte));
											} else
												tv_valeur2.setTextColor(Color.BLACK);
										}

									} else {
										tv_barreGraphVert2.setVisibility(View.GONE);
										tv_barreGraphOrange2.setVisibility(View.GONE);
										tv_enc2.setVisibility(View.GONE);
										tv_rearm2.setVisibility(View.GONE);
										tv_pipe2.setVisibility(View.GONE);
										tv_valeur2.setTextColor(Color.BLACK);
										iv_tendance2.setVisibility(View.GONE);
									}
								}
							} else {
								ll_capteur2.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		};
		
		

		onClickRefresh = new View.OnClickListener() {
    		public void onClick(View v) {
    			// The selection is saved before the reload so display can click the same card
    			// again after the new data arrives.
    			if (bandeauCartes != null)
    				curSelCarteId = bandeauCartes.getSelCarteId();
    			// The new dialog replaces pd, and onPostExecute dismisses whichever dialog pd
    			// currently holds.
    			pd = ProgressDialog.show(TemperaturesActivity.this, "", getResources().getString(R.string.DownloadTask_update), true, false);
    			new DownloadTask().execute();
    		}
    	};


	}
	
	// Formats a temperature as text
	public static String temperature2Txt(Float temp) {
		// Formats with one decimal in the default locale and then turns the point into a comma;
		// for example 4.0f gives "4.0°C" and then "4,0°C". Null gives "".
		if (temp != null)
			return String.format("%.1f°C", temp).replace(".", ",");
		else
			return "";
	}

	// Sizes the bar graph and tells whether the measure is in alert
	public static boolean generateBarreGraph(float typeAlerte, float mesure, float enclenchement, float reenclenchement, TextView alerteBG, TextView nominalBG, int width) {
		// Both widths start at 0, so a typeAlerte other than 1 or 2 gives two empty bars and no
		// alert. The int cast truncates toward zero.
		int widthBG_1 = 0;
		int widthBG_2 = 0;
		boolean alerte = false;
		// Frost mode: with width 200, trigger 2, reset 4 and measure 3, the nominal bar is
		// (3+5-4)/10*200 = 80 and the alert bar is (2-3+5)/10*200 = 80, with no alert. A measure
		// of 1 gives 40 and 120 and raises the alert because 1 <= 2.
		if (typeAlerte == 1) {
			// Mode gel
			widthBG_2 = (int) ((mesure + LIMITE_BARRE_GRAPH - reenclenchement) / (2F * LIMITE_BARRE_GRAPH) *  width);
			widthBG_1 = (int) ((enclenchement - mesure + LIMITE_BARRE_GRAPH) / (2F * LIMITE_BARRE_GRAPH) *  width);

			if (mesure <= enclenchement)	// Alerte
				alerte = true;

		} else if (typeAlerte == 2) {// Mode dégel
			// Thaw mode reverses the directions: with width 200, trigger 5, reset 3 and measure 6,
			// the nominal bar is (3-6+5)/10*200 = 40 and the alert bar is (5+6-5)/10*200 = 120,
			// and 6 >= 5 raises the alert.
			widthBG_2 = (int) ((reenclenchement - mesure + LIMITE_BARRE_GRAPH) / (2F * LIMITE_BARRE_GRAPH) *  width);
			widthBG_1 = (int) ((LIMITE_BARRE_GRAPH + mesure - enclenchement) / (2F * LIMITE_BARRE_GRAPH) *  width);

			if (mesure >= enclenchement)	// Alerte
				alerte = true;
		}

		// Each bar width is clamped to the range 0 to width, so measures more than 5 degrees past
		// a threshold still fit the panel.
		if (widthBG_1 > 0) {
			alerteBG.setWidth( widthBG_1 > width ? width : widthBG_1);
		} else {
			alerteBG.setWidth( 0);
		}

		if (widthBG_2 > 0) {
			nominalBG.setWidth( widthBG_2 > width ? width: widthBG_2);
		} else {
			nominalBG.setWidth( 0);
		}
		return alerte;
	}

    /**
     * The fetch runs on a background thread, and the result is delivered to onPostExecute on the
     * main thread, where the views are updated.
     */
    private class DownloadTask extends AsyncTask<String, Void, Cartes> {
    	@Override
    	protected Cartes doInBackground(String... urls) {
    		Log.i("MyApp", "Background thread starting");

			// The session id comes from a file. When that file is absent, the current cartes is
			// returned: null before any successful load, which leads to ErrorMessage, or the
			// previous data, which is then displayed again.
			String fileName = new String(getString(R.string.filename_idsession)) ;
			if (GestFichier.TestFile(fileName)) {
    			idsession = GestFichier.Read(fileName);
    			ws = new WS();
    			return ws.getSupervisionGel(idsession);
			}
			return cartes;
		}

		@Override
		protected void onPostExecute(Cartes result) {
			// The dialog is dismissed before the result is handled, whether the load succeeded or
			// not.
			if (pd!=null) {
         		pd.dismiss();
         	}
			if (result == null) {
         		ErrorMessage();
         	} else {
         		// cartes is replaced only by a non-null result, so a failed refresh keeps the data
         		// already loaded.
         		cartes = result;
         		display();
         	}

    	}
    }
	
}
