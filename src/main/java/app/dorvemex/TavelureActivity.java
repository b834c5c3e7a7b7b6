/*
 * Loads the cards of the stored session from the web service in a background task, behind a
 * progress dialog, then shows a strip of card buttons and a detail panel for the selected card.
 * onCreate() binds the views, creates the click listeners and starts the first load. Each refresh
 * records the selected card id and reloads the same way. When a load returns cards, display()
 * rebuilds the strip and clicks the previously selected button, or else the first one, so the card
 * listener fills the panel. The progress dialog, the cards and the selected id are shared between
 * the listeners and the task.
 */
package app.dorvemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.Carte;
import app.model.Cartes;
import app.model.Tavelure;
import app.util.CustomAdapter;
import app.util.GestFichier;
import app.util.ProgressDialogHelper;
import app.ws.WS;

import java.util.ArrayList;

public class TavelureActivity extends DorvemexBaseActivity {

	/**
	 * Replaced by each load and dismissed in onPostExecute(), so only the most recent progress
	 * dialog is closed.
	 */
	private ProgressDialog pd = null;
    private String idsession;
    private Cartes cartes = null;
    /**
     * -1 means no card is remembered. The refresh listener sets it just before reloading, and
     * display() uses it to reselect that card.
     */
    private int curSelCarteId = -1;
    private View.OnClickListener onClickCarteBouton;

    private View.OnClickListener onClickRefresh;
	

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tavelure);
        adaptEdgeToEdge();

        // Indeterminate and not cancelable (true, false), so the user cannot act until
        // onPostExecute() dismisses it.
        pd = ProgressDialog.show(this, "",
                this.getResources().getString(R.string.DownloadTask_update),
                true, false);

        ll = (BandeauCartes)findViewById(R.id.layoutonglet);
        scroll = (HorizontalScrollView) findViewById( R.id.horizontalScrollView1 );
        frameContent = (LinearLayout)findViewById(R.id.framelayout);
        // Touches on the detail area go to the strip's gesture detector. Returning false when the
        // detector ignores the event lets the view handle it normally.
        frameContent.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (ll.getGestureDetector().onTouchEvent(event))
                   return true;
                else
                   return false;
                }
            });
        // Stays hidden until display() finds a button to select, so no stale or empty panel shows
        // during the first load.
        frameContent.setVisibility(View.INVISIBLE);

        // Elements de la carte
        tv_nom = (TextView)findViewById(R.id.tv_Header_nom);
        tv_projection = (TextView)findViewById(R.id.tvValProjection);
        tv_conta = (TextView)findViewById(R.id.tvValConta);
        tv_valLast = (TextView)findViewById(R.id.tvValLast);
        tv_temp = (TextView)findViewById(R.id.tvValTemp);
        tv_hyg = (TextView)findViewById(R.id.tvValHyg);
        tv_stade = (TextView)findViewById(R.id.tvValStade);
        tv_next_risque = (TextView)findViewById(R.id.tvNextRisque);
        tv_repos = (TextView)findViewById(R.id.tvArret);
        ll_details = (LinearLayout)findViewById(R.id.tavelureDetails);

        tr_projection = (TableRow)findViewById(R.id.TableRowProjection);
        tr_conta = (TableRow)findViewById(R.id.TableRowConta);
        tr_temp = (TableRow)findViewById(R.id.TableRowTemp);
        tr_hyg = (TableRow)findViewById(R.id.TableRowHyg);


        ll_barre_graph = (LinearLayout)findViewById(R.id.llBarreGraph);
        ll_barre_graph_risques = (LinearLayout)findViewById(R.id.llBarreGraphRisques);
        iv_barre_graph_curseur = (ImageView)findViewById(R.id.ivBarreGraphCurseur);
        ll_conteneur_curseur = (LinearLayout)findViewById(R.id.llContainerBarreGraphCurseur);

        // Must run before the refresh button is wired, because onClickRefresh is still null until
        // this call creates it.
        initClickButtons();

        Button btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(onClickRefresh);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        // First load. Its result reaches display() or ErrorMessage() through onPostExecute().
        new DownloadTask().execute();
    }

    /**
     * Called only after a load that returned cards. With an empty list it shows an alert, hides
     * the panel and returns before any button is built. Otherwise it rebuilds the strip and
     * triggers a click, and that click fills the panel.
     */
    public void display() {

        // vérifications si des cartes ont été selectionnées
        if (cartes.getCartes().size() == 0) {
            // affichage message d'erreur
            final AlertDialog alertDialog=new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Dorvemex");
            alertDialog.setMessage("Vous n'avez sélectionné aucune carte ou les cartes sélectionnées ne sont pas configurées pour la supervision de la tavelure.");
            frameContent.setVisibility(View.INVISIBLE);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.show();
            return;
        }

        ArrayList<Carte> listeCartes = cartes.getCartes();

        // generation des boutons
        ll.generateCartesBandeau(TavelureActivity.this, onClickCarteBouton, listeCartes);

        // selection de la carte précédemment sélectionnée, sinon du premier bouton
        Button btn = null;
        if (curSelCarteId != -1) {
            btn = ll.buttonForCarteId(curSelCarteId);
        }
        // Falls back to the first button when nothing was remembered or the remembered card is not
        // in the new list.
        if (btn == null) {
            btn = ll.buttonAtIndex(0);
        }
        // When the strip has no button at index 0, the panel stays hidden.
        if (btn != null) {
            frameContent.setVisibility(View.VISIBLE);
            btn.performClick();
        }
    }

    private void initClickButtons() {

        // click sur un bouton de carte
        onClickCarteBouton = new View.OnClickListener() {
            public void onClick(View v) {

                ProgressDialogHelper.showWaitingDialog(TavelureActivity.this, null, 500, "", "Récupération des données");

                ll.selectCarte(TavelureActivity.this, v, scroll);

                // A card button's id equals its card id. If no card matches, only the strip
                // selection changes and the panel keeps its old content.
                int id = v.getId();
                for (Carte carte_i : cartes.getCartes()) {
                    if (carte_i.getId() == id) {

                        tv_nom.setText(carte_i.getBase() + ": " + carte_i.getSonde());
                        // The null test comes first so getStade() is never called on a missing
                        // tavelure. Both cases show only the stop message.
                        if (carte_i.getTavelure() == null || carte_i.getTavelure().getStade().equals(Tavelure.TAVELURE_STADE_ARRET))
                        {
                            ll_details.setVisibility(View.GONE);
                            tv_repos.setVisibility(View.VISIBLE);
                            tv_repos.setText(R.string.tav_arret);
                        }
                        else {

                            ll_details.setVisibility(View.VISIBLE);
                            tv_repos.setVisibility(View.GONE);

                            tv_valLast.setText(carte_i.getDateDerniereMesure());
                            tv_stade.setText(carte_i.getTavelure().getStadeTxt());

                            // In the rest stage only the last-measure date and the stage stay
                            // visible. Every other row, the next-risk text and the bar graph are
                            // hidden.
                            if (carte_i.getTavelure().getStade().equals(Tavelure.TAVELURE_STADE_REPOS)) {
                                tr_projection.setVisibility(View.GONE);
                                tr_conta.setVisibility(View.GONE);
                                tr_temp.setVisibility(View.GONE);
                                tr_hyg.setVisibility(View.GONE);
                                tv_next_risque.setVisibility(View.GONE);
                                ll_barre_graph.setVisibility(View.GONE);
                            } else {
                                tr_projection.setVisibility(View.VISIBLE);
                                tr_temp.setVisibility(View.VISIBLE);
                                tr_hyg.setVisibility(View.VISIBLE);

                                tv_projection.setText(carte_i.getTavelure().getDateProjection());

                                // An empty contamination date hides its row and clears the text,
                                // so a value from a previously shown card cannot remain.
                                if (!carte_i.getTavelure().getDateConta().equals("")) {
                                    tr_conta.setVisibility(View.VISIBLE);
                                    tv_conta.setText(carte_i.getTavelure().getDateConta());
                                } else {
                                    tr_conta.setVisibility(View.GONE);
                                    tv_conta.setText("");
                                }

                                tv_temp.setText(temperature2Txt(carte_i.getTavelure().getTempMoy()));

                                tv_hyg.setText(hygrometrie2Txt(carte_i.getTavelure().getHygMoy()));

                                // Affichage des risques
                                if (carte_i.getTavelure().getRisque() >= 40) {
                                    tv_next_risque.setVisibility(View.GONE);

                                    // At a risk of 40 or more, the cursor bar replaces the
                                    // next-risk text.
                                    iv_barre_graph_curseur.setImageResource(R.drawable.tav_cursor);
                                    ll_barre_graph.setVisibility(View.VISIBLE);

                                    // position du curseur proportionnelle au risque (de 40 à 120) sur la largeur de la barre
                                    int iPixels = (int) (((double) carte_i.getTavelure().getRisque() - 40d) / 80d * ll_barre_graph_risques.getWidth());

                                    // The left padding moves the cursor. Example: a risk of 80 on
                                    // a 400-pixel bar gives (80 - 40) / 80 * 400 = 200 pixels, and
                                    // a risk of 120 puts it at the full 400. The width used is the
                                    // one from the bar's last layout pass.
                                    ll_conteneur_curseur.setPadding(iPixels, 0, 0, 0);

                                } else {
                                    tv_next_risque.setVisibility(View.VISIBLE);

                                    ll_barre_graph.setVisibility(View.GONE);
                                    // An empty next-risk date clears the text instead of showing
                                    // the label with no date.
                                    if (!"".equals(carte_i.getTavelure().getDateNextRisque()))
                                        tv_next_risque.setText("Date prévue de risque de conta:\n " + carte_i.getTavelure().getDateNextRisque());
                                    else
                                        tv_next_risque.setText("");
                                }

                            }
                        }
                    }
                }
            }
        };

        // click sur le bouton Actualiser
        onClickRefresh = new View.OnClickListener() {
            public void onClick(View v) {
                if (ll != null) {
                    // Saves the current selection before the strip is rebuilt, so display() can
                    // click the same card again after the reload.
                    curSelCarteId = ll.getSelCarteId();
                }
                // A new dialog for each refresh; onPostExecute() dismisses whichever one is stored
                // here last.
                pd = ProgressDialog.show(TavelureActivity.this, "",
                        getResources().getString(R.string.DownloadTask_update),
                        true, false);
                new DownloadTask().execute();
            }
        };
    }

    /**
     * Loads the cards from the web service. Only onPostExecute() writes cartes, so a failed call
     * keeps the cards the strip shows. Without a session file it returns whatever cartes already
     * holds: old data on a refresh, or null on the first load, which leads to ErrorMessage().
     */
    private class DownloadTask extends AsyncTask<String, Void, Cartes>{

        @Override
        protected Cartes doInBackground(String... params) {

            Log.i("MyApp", "Background thread starting");

            // File configuration
            String filename_idsession = new String(TavelureActivity.this.getString(R.string.filename_idsession));

            // Get idsession
            if (GestFichier.TestFile(filename_idsession)) {
                // Written on the background thread. A refresh reads the session file again, so a
                // changed session is picked up.
                idsession = GestFichier.Read(filename_idsession);

                ws = new WS();
                // Recuperation des cartes a partir du webservice
                return ws.getSupervisionTavelure(idsession);
            }

            return cartes;
        }

        @Override
        protected void onPostExecute(Cartes result) {

            // dismiss the progress dialog
            if (pd != null) {
                pd.dismiss();
            }

            // A null result leaves cartes and the strip untouched.
            if (result == null) {
                ErrorMessage();
            }
            else {
                // The only place cartes is assigned, and only with a non-null result.
                cartes = result;
                display();
            }
        }
    }

    /**
     * The views of this instance, bound by onCreate().
     */
    HorizontalScrollView scroll;
    BandeauCartes ll;
    LinearLayout frameContent;
    TextView tv_projection;
    TextView tv_conta;
    TextView tv_nom;
    TextView tv_valLast;
    TextView tv_temp;
    TextView tv_hyg;
    TextView tv_stade;
    TextView tv_next_risque;
    TextView tv_repos;
    LinearLayout ll_details;
    TableRow tr_projection;
    TableRow tr_conta;
    TableRow tr_temp;
    TableRow tr_hyg;

    LinearLayout ll_barre_graph;
    LinearLayout ll_barre_graph_risques;
    ImageView iv_barre_graph_curseur;
    LinearLayout ll_conteneur_curseur;

    CustomAdapter adapter;

    /*UI Helper*/
    public static String temperature2Txt(Float val) {
        // Example: 12.34 is formatted as "12.3°C" and becomes "12,3°C". If the default locale
        // already uses a comma, the replace changes nothing. Null gives an empty string.
        if (val != null) {
            return String.format("%.1f°C",val).replace(".",",");
        }
        else
            return "";
    }

    public static String hygrometrie2Txt(Integer val) {
        // Example: 65 gives "65%", and null gives an empty string, so the row shows no text.
        if (val != null){
            return val+"%";
        }
        else
            return "";
    }
}
