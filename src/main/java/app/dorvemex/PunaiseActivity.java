/*
 * Loads the bug-supervision data for the user's cards in the background and shows one card at a
 * time. A strip of card buttons lets the user pick a card, and swipes on the content area are
 * passed to that strip. onCreate starts a DownloadTask. When it finishes, it stores the Cartes and
 * calls display, which builds the strip and clicks one button. That click runs onClickCarteBouton,
 * which fills in the stage rows and places the cursor on the progress bar. Refresh remembers the
 * selected card and reruns the download, so display can select that card again.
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
import app.model.Punaise;
import app.util.CustomAdapter;
import app.util.GestFichier;
import app.util.ProgressDialogHelper;
import app.ws.WS;

import java.util.ArrayList;

/**
 * Controller activity qui gere l'affichage de  le supervision de la punaise
 * 
 *
 */
public class PunaiseActivity extends DorvemexBaseActivity {

	/**
	 * Card strip: supplies the gesture detector, one button per card, and the current selection.
	 */
	BandeauCartes ll;
	HorizontalScrollView scroll;  //scroll view
	LinearLayout frameContent; //layout for content
	private String idsession; //session id
	private ProgressDialog pd = null; //progress bar
	private Cartes cartes = null; //all cards
	/**
	 * -1 means no card to restore. Only the refresh listener sets it, and display reads it to
	 * reselect the same card after a reload.
	 */
	private int curSelCarteId = -1;

	private View.OnClickListener onClickCarteBouton; // listener on card click
	private View.OnClickListener onClickRefresh; //listner on refresh click

	
	// details de la punaise
	TextView tv_nom;
	TextView tv_eveil;
	TextView tv_ponte;
	TextView tv_nymphe_2;
	TextView tv_desactivee;
	TextView tv_maj;
	
	// ligne du tableau
	LinearLayout ll_details;
	TableRow tr_eveil;
	TableRow tr_ponte;
	TableRow tr_nymphe_2;
	TableRow tr_date_maj;
	
	// barre de graph avec curseur
	LinearLayout ll_barre_graph;
	LinearLayout ll_barre_graph_risques;
	ImageView iv_barre_graph_curseur;
	LinearLayout ll_conteneur_curseur;

	CustomAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.punaise);
		adaptEdgeToEdge();
		
		// Not cancelable; it is dismissed only in DownloadTask.onPostExecute.
		pd = ProgressDialog.show(PunaiseActivity.this, "", getResources().getString(R.string.DownloadTask_update), true,false);

		ll = findViewById(R.id.layoutonglet);
		scroll = findViewById(R.id.horizontalScrollView1);
		// Allow detection of swipes
		frameContent = findViewById(R.id.framelayout);
		// Returns true only when the strip's gesture detector consumes the event, so a swipe over
		// the details moves between cards while other touches pass through.
		frameContent.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (ll.getGestureDetector().onTouchEvent(event))
					return true;
				return false;
			}
		});
		// Stays hidden until display finds a card button to click.
		frameContent.setVisibility(View.INVISIBLE);
		
		tv_nom = findViewById(R.id.tv_Header_nom);
		tv_eveil = findViewById(R.id.tvValEveil);
		tv_ponte = findViewById(R.id.tvValPonte);
		tv_nymphe_2 = findViewById(R.id.tvValNymphe2);
		tv_desactivee = findViewById(R.id.tvDesactivee);
		tv_maj = findViewById(R.id.tvValMaj);
		
		ll_details = findViewById(R.id.tavelureDetails);
		tr_eveil = findViewById(R.id.TableRowEveil);
		tr_ponte = findViewById(R.id.TableRowPonte);
		tr_nymphe_2 = findViewById(R.id.TableRowNymphe2);
		tr_date_maj = findViewById(R.id.TableRowMaj);

		ll_barre_graph = findViewById(R.id.llBarreGraph);
		ll_barre_graph_risques = findViewById(R.id.llBarreGraphRisques);
		iv_barre_graph_curseur = findViewById(R.id.ivBarreGraphCurseur);
	
		ll_conteneur_curseur = findViewById(R.id.llContainerBarreGraphCurseur);
		
		// Must run before the refresh button is wired, because it creates onClickRefresh.
		initClickButtons();
		
		Button refreshButton = findViewById(R.id.btnRefresh);
		refreshButton.setOnClickListener(onClickRefresh);

		final Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);

		DownloadTask dt = new DownloadTask();
		dt.execute();
	}

	public void display(){

		// Message box if no cards are selected or punaise supervision is disabled *
		if (cartes.getCartes().size() == 0) {
			final AlertDialog adb = new AlertDialog.Builder(this).create();
			adb.setTitle("Dorvemex");
			adb.setMessage("Vous n'avez sélectionné aucune carte ou les cartes sélectionnées ne sont pas configurées pour la supervision de la punaise diabolique.");
			frameContent.setVisibility(View.INVISIBLE);
			adb.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			adb.show();
			return;
		}
		
		ArrayList<Carte> listeCartes = cartes.getCartes();
		
		// Creation de la barre de cartes
		ll.generateCartesBandeau(this, this.onClickCarteBouton, listeCartes);

		// Prefers the card selected before a refresh and falls back to the first button. If
		// neither exists, the content stays hidden.
		Button curButton = null;
		if (curSelCarteId != -1) {
			curButton = ll.buttonForCarteId(curSelCarteId);
		}
		if (curButton == null) {
			curButton =  ll.buttonAtIndex(0);
		}
		if (curButton != null) {
			// Current button exists
			frameContent.setVisibility(View.VISIBLE);
			// Runs onClickCarteBouton synchronously, which fills in the details for this card.
			curButton.performClick();
		}
	}
	
	private void initClickButtons() {
		this.onClickCarteBouton = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				ProgressDialogHelper.showWaitingDialog(PunaiseActivity.this, null, 500, "", "Récupération des données" );
				// Card buttons carry the card id as their view id, and the loop below matches it
				// against Carte.getId.
				int selCarteId = v.getId();
				ll.selectCarte(PunaiseActivity.this, v, scroll);
				for (Carte c: cartes.getCartes()) {
					Punaise p = c.getPunaise();
					
					if (c.getId() == selCarteId) {
						tv_nom.setText(c.getBase() + ": " + c.getSonde());

						// Hidden on every click and shown again only next to a progression
						// percentage, so a date from the previous card never lingers.
						tr_date_maj.setVisibility(View.GONE);
						// The stages fill in order. With no first date, the card counts as
						// inactive. Each later row shows its date if one exists, otherwise the
						// running progression percentage, otherwise it is hidden.
						if (p == null || p.getDateEtape1().isEmpty()) {
							// Carte Punaise mais pas encore active (ou désactivée)
							ll_details.setVisibility(View.GONE);
							tv_desactivee.setVisibility(View.VISIBLE);
						}
						else {
							ll_details.setVisibility(View.VISIBLE);
							tv_desactivee.setVisibility(View.GONE);
							
							tv_eveil.setText(p.getDateEtape1());
							if (p.getDateEtape2().isEmpty()) {
								// pas encore de date de ponte
								tr_nymphe_2.setVisibility(View.GONE);
								if (p.getProgression1() == null) {
									tr_ponte.setVisibility(View.GONE);
								}
								else {
									tr_ponte.setVisibility(View.VISIBLE);
									tv_ponte.setText(p.getProgression1() + " %");

									if (p.getDateMaj() != null) {
										tr_date_maj.setVisibility(View.VISIBLE);
										tv_maj.setText(p.getDateMaj());
									}
								}
							}
							else {
								tr_ponte.setVisibility(View.VISIBLE);
								tv_ponte.setText(p.getDateEtape2());
								if (p.getDateEtape3().isEmpty()) {
									// pas encore de date de nymphose2
									if (p.getProgression2() == null) {
										tr_nymphe_2.setVisibility(View.GONE);
									}
									else {
										tr_nymphe_2.setVisibility(View.VISIBLE);
										tv_nymphe_2.setText(p.getProgression2() + " %");

										if (p.getDateMaj() != null) {
											tr_date_maj.setVisibility(View.VISIBLE);
											tv_maj.setText(p.getDateMaj());
										}
									}
								}
								else {
									tr_nymphe_2.setVisibility(View.VISIBLE);
									tv_nymphe_2.setText(p.getDateEtape3());
								}
							}

							iv_barre_graph_curseur.setImageResource(R.drawable.tav_cursor);
							
							// chaque progression couvre la moitié du schéma
							int largeur = ll_barre_graph_risques.getWidth()/2;

							// position du curseur selon les progressions
							int progression = 0;
							if (p.getProgression1() != null) {
								progression += (int) ((double) largeur*p.getProgression1()/100.0);
							}
							if (p.getProgression2() != null) {
								progression += (int) ((double) largeur*p.getProgression2()/100.0);
							}

							ll_conteneur_curseur.setPadding(progression, 0, 0, 0);
						}
					}
				}
			}
		};
		this.onClickRefresh = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ll != null) {
					// Saves the selection before the strip is rebuilt by display.
					curSelCarteId = ll.getSelCarteId();
				}
				pd = ProgressDialog.show(PunaiseActivity.this, "", getResources().getString(R.string.DownloadTask_update), true,false);
				new DownloadTask().execute();
			}
		};
	}

	/**
	 * Fetches the cards on a worker thread and hands them to display on the UI thread.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Cartes> {

		@Override
		protected Cartes doInBackground(String... params) {

			Log.i("MyApp", "Background thread starting");

			String idsession_fileName = getString(R.string.filename_idsession);

			if (GestFichier.TestFile(idsession_fileName)) {
				idsession = GestFichier.Read(idsession_fileName);
				ws = new WS();

				return ws.getSupervisionPunaise(idsession);


			}
			
			// Without a session file, no request is made and the current cartes are returned. On
			// the first load this is null, which leads to ErrorMessage.
			return cartes;
		}

		// Part executed on the UI Thread
		@Override
		protected void onPostExecute(Cartes result) {
			if (pd != null)
				pd.dismiss();

			// A null result keeps the previous cartes and leaves the screen unchanged.
			if (result == null) {
				ErrorMessage();
			}
			else {
				cartes = result;
				display();
			}
		}
	}

}
