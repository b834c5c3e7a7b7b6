/*
 * Shows the water-status supervision screen. On creation and on each refresh, a background task
 * reads the stored session id, fetches the cards from the web service and hands them to display(),
 * which builds one strip button per card and clicks the previously selected one or the first. That
 * click fills the readings frame with one inflated bar-graph row per surveillance of the matching
 * card, showing the sensor label, mode, value, date and trend. For rows with an active mode and
 * both thresholds set, generateBarreGraph turns a window around the current value into pixel
 * widths and margins of three coloured bars and reports whether the value is in alert. Only the
 * task's completion writes the cartes field, and the card click reads it, so the click relies on a
 * finished load.
 */
package app.dorvemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.Capteur;
import app.model.Carte;
import app.model.Cartes;
import app.model.Surveillance;
import app.model.TendanceAvecValeur;
import app.util.CustomAdapter;
import app.util.GestFichier;
import app.util.ProgressDialogHelper;
import app.ws.WS;

import java.util.ArrayList;

public class EtHydActivity extends DorvemexBaseActivity {

    BandeauCartes bandeau;
    HorizontalScrollView scroll;
    LinearLayout frameContent;
    TextView tv_nom;
    TextView tv_date;
    /**
     * Blocking progress dialog created before each download and dismissed in onPostExecute; every
     * refresh replaces it with a new one.
     */
    private ProgressDialog pd = null;
    private String idsession;
    CustomAdapter adapter;
    /**
     * Last successfully loaded cards. It stays null until a load returns data, and a load made
     * without a session file hands this same value back.
     */
    private Cartes cartes = null;
    private View.OnClickListener onClickCarteBouton;
    private View.OnClickListener onClickRefresh;
    private int curSelCarteId = -1; //La carte sélectionnée précedemment, on utilise la méthode "performClick" du bouton de cette carte

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.et_hyd);
        adaptEdgeToEdge();

        // Indeterminate, non-cancelable dialog covering the first load; DownloadTask dismisses it
        // whether or not cards came back.
        pd = ProgressDialog.show(this, "", getResources().getString(R.string.DownloadTask_update), true, false);

        //Baseline, gestion du bandeau avec les cartes pour la sélection
        bandeau = findViewById(R.id.layoutonglet);
        scroll = findViewById(R.id.horizontalScrollView1);

        //Le Framelayout d'affichage des relevés
        frameContent = findViewById(R.id.framelayout);
        // Passes touches on the readings area to the card strip's gesture detector; returning true
        // consumes the event only when the detector reports it handled.
        frameContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bandeau.getGestureDetector().onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });
        // INVISIBLE, unlike GONE, still takes part in layout, so the frame keeps a measured width
        // that the bar graph later reads through getWidth().
        frameContent.setVisibility(View.INVISIBLE);

        //Le nom du point de relevé
        tv_nom = (TextView)findViewById(R.id.tv_Header_nom);
        tv_date = (TextView)findViewById(R.id.tv_Header_date);

        // The listeners must exist before the refresh button is wired just below and before
        // display() hands onClickCarteBouton to the strip, so this call comes first.
        initClickButtons();
        final Button btnRefresh = findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(onClickRefresh);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        DownloadTask task = new DownloadTask();
        task.execute();
    }

    /**
     * Runs the session-file read and the web-service request off the UI thread, then hands the
     * result to display() on the UI thread.
     */
    private class DownloadTask extends AsyncTask<String, Void, Cartes> {
        @Override
        protected Cartes doInBackground(String... params) {
            Log.i("MyApp", "Background thread starting");

            String filename_idsession = new String(getString(R.string.filename_idsession));

            // Without the session file, no request is made at all.
            if (GestFichier.TestFile(filename_idsession)) {
                idsession = GestFichier.Read(filename_idsession);

                ws = new WS();
                return ws.getSupervisionEtatHyd(idsession);
            }

            // Returns the activity's current cards: null on the first load, which leads to the
            // error message, or the previously loaded list on a refresh.
            return cartes;
        }

        @Override
        protected void onPostExecute(Cartes cartes) {
            // The dialog is dismissed before the error check so that neither outcome leaves it on
            // screen.
            if (pd != null) pd.dismiss();
            if (cartes == null) {
                ErrorMessage();
                return;
            }

            // The parameter shadows the field, so the qualified name is needed to store the result
            // for display() and the card click.
            EtHydActivity.this.cartes = cartes;
            display();
        }
    }

    public void display() {
        // An empty list shows an explanatory dialog instead of buttons; the frame is hidden so
        // rows from an earlier load are not left in view.
        if (cartes.getCartes().size() == 0) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Dorvemex");
            alertDialog.setMessage("Vous n'avez sélectionné aucune carte ou les cartes sélectionnées ne sont pas configurées pour la supervision de l'état hydrique.");
            frameContent.setVisibility(View.INVISIBLE);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            alertDialog.show();
            return;
        }

        ArrayList<Carte> carteList = cartes.getCartes();

        // Pour chaque carte on génère une bouton dans le bandeau
        bandeau.generateCartesBandeau(this, onClickCarteBouton, carteList);

        //La carte sélectionnée précedemment, on utilise la méthode "performClick" du bouton de cette carte
        Button button = null;
        if (curSelCarteId != -1)
            button = bandeau.buttonForCarteId(curSelCarteId);

        //Si pas trouvé on utilise le premier bouton
        if (button == null)
            button = bandeau.buttonAtIndex(0);

        // If the strip yields no button at all, nothing is clicked and the frame keeps its current
        // visibility.
        if (button != null) {
            frameContent.setVisibility(View.VISIBLE);
            // performClick runs onClickCarteBouton at once, which rebuilds the frame for that
            // card.
            button.performClick();
        }
    }

    // Initialiation de la callback de clic sur un bouton de la barre supérieure
    private void initClickButtons() {

        // Fills the frame for the clicked card. The frame is cleared first so that repeated clicks
        // do not stack rows.
        onClickCarteBouton = new View.OnClickListener() {
            //Clic sur un bouton du bandeau
            @Override
            public void onClick(View v) {
                ProgressDialogHelper.showWaitingDialog(EtHydActivity.this, null, 500,"", "Récupération des mesures");

                // The button's view id is the card id; the loop below compares it with each card
                // to find the one to render.
                int textBtnId = v.getId();

                //Le bouton est sélectionne
                bandeau.selectCarte(EtHydActivity.this, v, scroll);

                //Remplissage du cadre d'affichage
                frameContent.removeAllViews();

                //Uniquement un bouton est sélectionné !
                ArrayList<Carte> carteList = cartes.getCartes();
                for (int i=0; i<carteList.size(); i++) {
                    Carte carte = carteList.get(i);

                    if (carte.getId() == textBtnId) {

                        tv_nom.setText(carte.getSonde());

                        // Declared outside the surveillance loop, so a mode not matched by the
                        // switch shows the label of the previous row.
                        String sMode = "";
                        ArrayList<Surveillance> surveillanceList = carte.getSurveillances();
                        for (int j=0; j<surveillanceList.size(); j++) {
                            Surveillance surv = surveillanceList.get(j);

                            TendanceAvecValeur tendanceAvecValeur = carte.retrieveTendanceAvecValeur(surv.getIdCapteur());
                            Capteur capteur = carte.retrieveCapteur(surv.getIdCapteur());

                            // One barre_graph row is inflated and appended for each surveillance,
                            // in list order.
                            LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout ll = (LinearLayout)inflater.inflate(R.layout.barre_graph, null);
                            frameContent.addView(ll);

                            final TextView txtCapteur = (TextView)ll.findViewById(R.id.txtCapteur);
                            TextView txtValeur = (TextView)ll.findViewById(R.id.txtValeur);
                            ImageView curseur = (ImageView) ll.findViewById(R.id.curseur);
                            TextView txtBarreAlerteBasse = (TextView)ll.findViewById(R.id.txtBarreAlerteBasse);
                            TextView txtBarreValeurOKVert = (TextView)ll.findViewById(R.id.txtBarreValeurOKVert);
                            TextView txtBarreAlerteHaute = (TextView)ll.findViewById(R.id.txtBarreAlerteHaute);
                            TextView txtSeuilBas = (TextView)ll.findViewById(R.id.txtSeuilBas);
                            TextView txtSeuilHaut = (TextView)ll.findViewById(R.id.txtSeuilHaut);
                            TextView txtPipe = (TextView)ll.findViewById(R.id.txt_pipe);
                            TextView txtDate = (TextView)ll.findViewById(R.id.txtDate);
                            TextView txtModeEtHyd = ll.findViewById(R.id.txtModeEtHyd);

                            txtCapteur.setText(capteur.getLibelle());

                            //Un mode inconnu conserve le libellé précédent ; sans mode, comme Off
                            switch (surv.getMode() == null ? Surveillance.mode_off : surv.getMode()) {
                                case Surveillance.mode_off: sMode = ""; break;
                                case Surveillance.mode_sup_seuil: sMode = "> Seuil"; break;
                                case Surveillance.mode_inf_seuil: sMode = "< Seuil"; break;
                                case Surveillance.mode_auto: sMode = "AUTO"; break;
                            }
                            txtModeEtHyd.setText(sMode);


                            //Il n'y a pas de valeur
                            if (tendanceAvecValeur == null || tendanceAvecValeur.getValeur() == null) {
                                txtValeur.setText("Absence de valeur");
                                txtValeur.setTextColor(EtHydActivity.this.getResources().getColor(R.color.barreGraphAlerte));
                                txtPipe.setVisibility(View.GONE);
                                curseur.setVisibility(View.GONE);
                            }
                            else {
                                // A trend of 1 picks the up icon and -1 the down icon. Any other
                                // value leaves -1, which hides the cursor in the threshold branch.
                                int resId = -1;
                                if (tendanceAvecValeur.getTendance() == 1)
                                    resId = R.drawable.temp_up;
                                else if (tendanceAvecValeur.getTendance() == -1)
                                    resId = R.drawable.temp_dwn;

                                txtValeur.setText(mesure2Txt(tendanceAvecValeur.getValeur(), surv.getUnite(), surv.getDec()));
                                // Shows the date without its last three characters, so the date
                                // string must have at least three characters.
                                txtDate.setText(tendanceAvecValeur.getDate().substring(0, tendanceAvecValeur.getDate().length()-3));

                                //Mode Off ou valeur de seuil manquante
                                if (surv.getMode() == null || surv.getMode() == Surveillance.mode_off || surv.getValeur1() == null || surv.getValeur2() == null ) {
                                    // With no active mode or a missing threshold, only the value
                                    // and date are shown, in black.
                                    txtBarreAlerteBasse.setVisibility(View.GONE);
                                    txtBarreValeurOKVert.setVisibility(View.GONE);
                                    txtBarreAlerteHaute.setVisibility(View.GONE);
                                    txtSeuilBas.setVisibility(View.GONE);
                                    txtSeuilHaut.setVisibility(View.GONE);
                                    txtPipe.setVisibility(View.GONE);
                                    curseur.setVisibility(View.GONE);

                                    txtValeur.setTextColor(Color.BLACK);
                                }
                                //Mode Auto ou Inf ou Sup = ON
                                else {
                                    txtBarreAlerteBasse.setVisibility(View.VISIBLE);
                                    txtBarreValeurOKVert.setVisibility(View.VISIBLE);
                                    txtBarreAlerteHaute.setVisibility(View.VISIBLE);
                                    txtSeuilBas.setVisibility(View.VISIBLE);
                                    txtSeuilHaut.setVisibility(View.VISIBLE);
                                    txtPipe.setVisibility(View.VISIBLE);

                                    txtSeuilBas.setText(mesure2Txt(surv.getValeur1(), surv.getUnite(), surv.getDec()));
                                    txtSeuilHaut.setText(mesure2Txt(surv.getValeur2(), surv.getUnite(), surv.getDec()));

                                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) frameContent.getLayoutParams();
                                    // Uses the frame's current laid-out width as the full width of
                                    // the bar; it is 0 if the frame has not been laid out yet.
                                    int largeurCadre = frameContent.getWidth();

                                    //Une tendance
                                    if (resId != -1) {
                                        curseur.setImageResource(resId);
                                        curseur.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        curseur.setVisibility(View.GONE);
                                    }

                                    boolean isEnAlerte = generateBarreGraph(surv.getMode(), tendanceAvecValeur.getValeur(), surv.getValeur1(), surv.getValeur2(), txtBarreAlerteBasse, txtBarreValeurOKVert, txtBarreAlerteHaute, largeurCadre, surv.getPas());
                                    // Red text marks a value in alert according to
                                    // generateBarreGraph's rule for the current mode.
                                    if (isEnAlerte == true) {
                                        txtValeur.setTextColor(EtHydActivity.this.getResources().getColor(R.color.barreGraphAlerte));
                                    } else {
                                        txtValeur.setTextColor(Color.BLACK);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        };

		// Initialisation de la callback du bouton
		onClickRefresh = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the selected card before reloading so that display() can click the same
				// card again, or the first card if it is gone.
				if (bandeau != null)
					curSelCarteId = bandeau.getSelCarteId();

				pd = ProgressDialog.show(EtHydActivity.this, "", getResources().getString(R.string.DownloadTask_update), true, false);

				DownloadTask task = new DownloadTask();
				task.execute();
			}
		};

    }

    /**
     * Formats a value with dec decimals followed by the unit, then turns dots into commas; for
     * example, 12.36f, "%" and 1 become "12,4%". A null value yields an empty string.
     */
    public static String mesure2Txt(Float v, String unite, int dec) {
        String texte = "";

        if (v != null) {
            // The inner format builds the pattern, for example ".2" for dec 2, so the outer
            // pattern reads "%.2f%s". The number is formatted with the default locale.
            texte = String.format("%" + String.format(".%d", dec) + "f%s", v.floatValue(), unite);
            // Replaces every dot in the result, including any dot inside the unit.
            texte = texte.replace(".", ",");
        }

        return texte;
    }

    /**
     * Sizes three bars over a window of width iPas*100 centred on curVal, and returns whether
     * curVal is in alert. Each segment's pixel width is its share of the window times
     * largeurCadre. Example with iPas 0.1, curVal 20, thresholds 18 and 22 and a width of 1000:
     * the window is [15,25] and deltaPas is 10.
     */
    public static boolean generateBarreGraph(float mode, float curVal, float seuilBas, float seuilHaut, TextView txtBarreAlerteBasse, TextView txtBarreValeurOKVert, TextView txtBarreAlerteHaute, int largeurCadre, float iPas) {
        //Un pas de calcul
        float deltaPas = iPas * 100.0f;
        //Les bornes min max
        float fDeltaMin = curVal - deltaPas/2;
        float fDeltaMax = curVal + deltaPas/2;
        //Vrai s'il y a l'alerte du seuil
        boolean isEnAlerte = true;

        // Every width and margin starts at 0, so bars that no branch sets collapse to nothing.
        int wAlerteBas = 0, xValeurOK = 0, wValeurOK = 0, xAlerteHaute = 0, wAlerteHaut = 0;


        //Mode "> Seuil"
        if (mode == Surveillance.mode_sup_seuil) {
            // "> Seuil": the part below seuilBas is green, the part between the thresholds becomes
            // the high bar's left margin, and the part above seuilHaut is red. In the example this
            // gives green 300, margin 400 and red 300.
            if (fDeltaMax <= seuilBas) {
                wValeurOK = largeurCadre;
            }
            else if (fDeltaMin >= seuilHaut) {
                wAlerteHaut = largeurCadre;
            }
            else {
                //Le partiel
                if (fDeltaMin < seuilBas) {
                    wValeurOK = Math.round(((seuilBas - fDeltaMin) / deltaPas) * largeurCadre);
                }
                if (fDeltaMax > seuilBas && fDeltaMin < seuilHaut) {
                    xAlerteHaute = Math.round(((Math.min(fDeltaMax, seuilHaut) - Math.max(fDeltaMin, seuilBas)) / deltaPas) * largeurCadre);
                }
                if (fDeltaMax > seuilHaut) {
                    wAlerteHaut = Math.round(((fDeltaMax - seuilHaut) / deltaPas) * largeurCadre);
                }
            }

            // In this mode, the alert depends only on the high threshold.
            isEnAlerte = curVal >= seuilHaut;
        }
        //Mode "< Seuil"
        else if (mode == Surveillance.mode_inf_seuil) {
            // "< Seuil" mirrors the upper mode: below seuilBas is the low red bar, the gap between
            // the thresholds becomes the green bar's margin, and above seuilHaut is green. The
            // example gives red 300, margin 400 and green 300.
            if (fDeltaMax <= seuilBas) {
                wAlerteBas = largeurCadre;
            }
            else if (fDeltaMin >= seuilHaut) {
                wValeurOK = largeurCadre;
            }
            else {
                //Le partiel
                if (fDeltaMin < seuilBas) {
                    wAlerteBas = Math.round(((seuilBas - fDeltaMin) / deltaPas) * largeurCadre);
                }
                if (fDeltaMax > seuilBas && fDeltaMin < seuilHaut) {
                    xValeurOK = Math.round(((Math.min(fDeltaMax, seuilHaut) - Math.max(fDeltaMin, seuilBas)) / deltaPas) * largeurCadre);
                }
                if (fDeltaMax > seuilHaut) {
                    wValeurOK = Math.round(((fDeltaMax - seuilHaut) / deltaPas) * largeurCadre);
                }
            }

            // In this mode, the alert depends only on the low threshold.
            isEnAlerte = curVal <= seuilBas;
        }
        //Mode "AUTO"
        else if (mode == Surveillance.mode_auto) {
            // AUTO uses five segments: red below seuilBas, a one-unit margin above it, green up to
            // one unit below seuilHaut, a one-unit margin, then red above seuilHaut. The example
            // gives 300, 100, 200, 100 and 300, which sums to 1000.
            if (fDeltaMin < seuilBas) {
                wAlerteBas = Math.round(((seuilBas - fDeltaMin) / deltaPas) * largeurCadre);
            }

            //Zones d'une unité au-dessus du seuil bas et en dessous du seuil haut
            float fBasMarge = seuilBas + 1.0f;
            float fHautMarge = seuilHaut - 1.0f;

            if (fDeltaMax > seuilBas && fDeltaMin < fBasMarge) {
                xValeurOK = Math.round(((fBasMarge - Math.max(fDeltaMin, seuilBas)) / deltaPas) * largeurCadre);
            }
            // The green part exists only when the thresholds are more than two units apart.
            // Otherwise the two one-unit margins leave no room between them.
            if (seuilHaut - seuilBas > 2.0f && fDeltaMax > fBasMarge && fDeltaMin < fHautMarge) {
                wValeurOK = Math.round(Math.max(((Math.min(fDeltaMax, fHautMarge) - Math.max(fDeltaMin, fBasMarge)) / deltaPas) * largeurCadre, 0.0f));
            }
            if (fDeltaMax > fHautMarge && fDeltaMin < seuilHaut) {
                xAlerteHaute = Math.round(((Math.min(fDeltaMax, seuilHaut) - fHautMarge) / deltaPas) * largeurCadre);
            }
            if (fDeltaMax > seuilHaut) {
                wAlerteHaut = Math.round(((fDeltaMax - seuilHaut) / deltaPas) * largeurCadre);
            }

            // In AUTO mode, the value is in alert at or beyond either threshold.
            isEnAlerte = curVal <= seuilBas || curVal >= seuilHaut;
        }
        else {
            // Any other mode draws no bars and never raises an alert.
            isEnAlerte = false;
        }

        //En rouge
        txtBarreAlerteBasse.setWidth(wAlerteBas);
        //En vert
        RelativeLayout.LayoutParams paramsValeurVert = (RelativeLayout.LayoutParams) txtBarreValeurOKVert.getLayoutParams();
        // The computed x values are applied as left margins of the green and high bars, and the
        // low red bar only gets a width.
        paramsValeurVert.setMargins(xValeurOK, 0, 0, 0);
        txtBarreValeurOKVert.setLayoutParams(paramsValeurVert);
        txtBarreValeurOKVert.setWidth(wValeurOK);
        //En rouge
        RelativeLayout.LayoutParams paramsRouge = (RelativeLayout.LayoutParams) txtBarreAlerteHaute.getLayoutParams();
        paramsRouge.setMargins(xAlerteHaute, 0, 0, 0);
        txtBarreAlerteHaute.setLayoutParams(paramsRouge);
        txtBarreAlerteHaute.setWidth(wAlerteHaut);

        return isEnAlerte;
    }

}
