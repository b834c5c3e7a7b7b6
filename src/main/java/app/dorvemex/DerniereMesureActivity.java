/*
 * Shows the latest measurements for each configured card. A background task reads the session id
 * from a file, fetches the cards through the web service and passes them to display. display
 * builds a strip of card buttons and clicks either the remembered card or the first one. That
 * click rebuilds the shared item list from the chosen card's measurements, labelling each value
 * with its sensor's name and unit. Refresh and new intents run the task again, and refresh first
 * saves the selected card id so display can restore it.
 */
package app.dorvemex;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.model.Capteur;
import app.model.Carte;
import app.model.Cartes;
import app.model.LigneDeMesure;
import app.model.ListItem;
import app.model.Mesure;
import app.util.ButtonHelper;
import app.util.CustomAdapter;
import app.util.GestFichier;
import app.util.ProgressDialogHelper;
import app.ws.WS;

import java.util.ArrayList;

public class DerniereMesureActivity extends DorvemexBaseActivity {

	/**
	 * The item list is static, so it is shared by every instance. It is cleared before each
	 * rebuild.
	 */
	static ArrayList<ListItem> arraylistitem = new ArrayList<>();
	CustomAdapter adapter;
	ListView lv;
	BandeauCartes ll;
	HorizontalScrollView scroll;
	private ProgressDialog pd = null;
	private Cartes cartes = null;
	private String idsession;
	/**
	 * -1 means no card is remembered; only the refresh listener sets it from the strip, and
	 * display reads it to reselect the same card after a reload.
	 */
	private int curSelCarteId = -1;
	private ActivityResultLauncher<String> requestPermissionLauncher;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This blocking dialog is shown before the layout is set and stays up until
		// DownloadTask.onPostExecute dismisses it.
		pd = ProgressDialog.show(DerniereMesureActivity.this, "", getResources().getString(R.string.DownloadTask_update), true, false);
		
		setContentView(R.layout.dernieremesure);
		adaptEdgeToEdge();

		// Register the permissions callback.
		requestPermissionLauncher =
				registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
				});

		// Ask for the notification permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The request is made only on Android 13 and later, and the callback ignores the
			// answer, so a refusal changes nothing in this screen.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
		}

		// Widgets.
		lv = (ListView) findViewById(R.id.listView1);
		ll = (BandeauCartes) findViewById(R.id.layoutonglet);
		scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);

		// List touches go to the card strip's gesture detector first; gestures it recognizes are
		// consumed, and all others fall through to the list's own handling.
		lv.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				if (ll.getGestureDetector().onTouchEvent(me))
					return true;
				else
					return false;
			}
		});  
        
		// Click listeners.
		initClickButtons();     
		// initClickButtons must run before this line, because otherwise onClickRefresh would still
		// be null when it is attached.
		Button btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(onClickRefresh);
		ButtonHelper.GreenButtonStyle(this, btnRefresh, false);

        // Configure Toolbar.
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
		
		// The task starts only after the listeners exist, since display, called from
		// onPostExecute, clicks a card button.
		new DownloadTask().execute();	// Récupération des dernières mesures.
    }
    
    @Override
    protected void onNewIntent(Intent data){
    	super.onNewIntent(data);
        // Every new intent shows the progress dialog again and reloads all cards from the server.
        pd = ProgressDialog.show(DerniereMesureActivity.this, "", getResources().getString(R.string.DownloadTask_update), true, false);
        new DownloadTask().execute();
    }
    
    public void display(){
		// cartes is never null here, because onPostExecute calls display only with a non-null
		// result.
		if (cartes.getCartes().size() == 0) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Dorvemex");
			alertDialog.setMessage("Aucune carte trouvée. Veuillez configurer les cartes et les capteurs à afficher dans les menus \"Config. cartes\" et \"Config. capteurs\".");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			         return;
			      }
			   });
			   alertDialog.show();
		}
		else {
    		ArrayList<Carte> cartesAAfficher = cartes.getCartes();
	    	if (cartesAAfficher.size() > 0) {
	    		// Génère les boutons de sélection de cartes.
	    		ll.generateCartesBandeau(this, onClickCarteBouton, cartesAAfficher);
				Button btn = null;

	    		// Click sur le bouton de la carte sélectionnée dans le précédent affichage.
				if(curSelCarteId != -1) {
					btn = ll.buttonForCarteId(curSelCarteId);
				}
				// Si la carte est invalide (-1) ou introuvable, alors on clic sur le premier bouton.
				if(btn == null) {
					btn = ll.buttonAtIndex(0);
				}
				if (btn != null) {
					// performClick runs onClickCarteBouton, which fills the list for that card.
					btn.performClick();
				}
	    	}
		}
    }
	private View.OnClickListener onClickCarteBouton;
	private View.OnClickListener onClickRefresh;
    private void initClickButtons(){
        // Click sur un bouton de sélection de carte.
    	onClickCarteBouton = new View.OnClickListener() {
    		public void onClick(View v) {
				ProgressDialogHelper.showWaitingDialog(DerniereMesureActivity.this, null, 500, "", "Récupération des mesures");

	    		TextView tv = (TextView)findViewById(R.id.tv_Header_nom);
    			TextView tv2 = (TextView)findViewById(R.id.tv_Header_date);
    			// The strip's buttons carry the card id as their view id, which is how the loop
    			// below finds the matching card.
    			int id = v.getId();
    			ll.selectCarte(DerniereMesureActivity.this, v, scroll);   	
            	// Suppression de la liste de mesures.
            	arraylistitem.clear();  
            	if(lv != null) {
            		lv.removeAllViewsInLayout();
            	}
            	for (Carte c : cartes.getCartes()) {
            		if (c.getId()==id){
            			LigneDeMesure lm = c.getLignedemesures();
	            		tv.setText(c.getBase() + ": " + c.getSonde());
	            		if (lm != null){
	            			tv2.setText(getResources().getString(R.string.HeaderTab_mesuredu) + lm.getDatedebut());	            			
	            			ArrayList<Mesure> m = c.getLignedemesures().getMesures();
	            			// A card that has a measurement line but no measurements shows one
	            			// placeholder row.
	            			if (m.size() == 0) {
	            				ListItem i  = new ListItem();
	            				i.setMilieu(" ");
	            				i.setGauche("aucune donnée");
	    		    			arraylistitem.add(i);
	            			}
	            			else {
		            			for (Mesure mesure : m) {
									ListItem i  = new ListItem();
									i.setMilieu(mesure.getValeur());
									ArrayList <Capteur> capteursDeLaCarte=c.getCapteurs();
									// If the card has no sensors, every measurement is skipped, so
									// the list is left empty.
									if(capteursDeLaCarte.size() == 0) { continue; }
									for(Capteur capteur : capteursDeLaCarte) {
			    						// Sensors are matched by id. With several matches the last
			    						// one's label and unit remain, and with no match the row
			    						// shows only the value.
			    						if (capteur.getId() == mesure.getId()) {
			    							i.setGauche(capteur.getLibelle());
			    							i.setDroit(capteur.getUniteAffichee());			    							
			    						}
			    					}
			    		        	arraylistitem.add(i);											

		            			}
	            			}
	            			// A new adapter is built on each click over the same static list,
	            			// which was cleared above.
	            			adapter = new CustomAdapter(DerniereMesureActivity.this, R.id.listView1, arraylistitem);
			            	lv.setAdapter(adapter);
            			}
	            		else {
	            			tv2.setText("");
		        			ListItem i  = new ListItem();
		        			i.setGauche("Aucune donnée pour cette carte");
		    				i.setMilieu("");
		    				i.setDroit("");
		        			arraylistitem.add(i);
		        			adapter = new CustomAdapter(DerniereMesureActivity.this, R.id.listView1, arraylistitem);
		        			lv.setAdapter(adapter);
	            		}
            		}
            	}
            }
        };

        // Click sur le bouton de rafraîchissement.
        onClickRefresh = new View.OnClickListener() {
            public void onClick(View arg0) {
            	// Récupération de la carte actuellement sélectionnée
            	if(ll != null) {  
            		// The current selection is saved so that display can reselect the same card
            		// once the reload finishes.
            		curSelCarteId = ll.getSelCarteId();
            	}
            	pd = ProgressDialog.show(DerniereMesureActivity.this, "", getResources().getString(R.string.DownloadTask_update), true, false);
                new DownloadTask().execute();
            }        
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of finishing the activity, so
            // the loaded cards survive.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
    }
    
	private class DownloadTask extends AsyncTask<String, Void, Cartes> {
		// Tâche asynchrone effectuant la récupération et l'affichage des dernières mesures.
		
    	@Override
		protected Cartes doInBackground(String... params) {
    		// Récupération de l'ID de session.
    		String filename = new String(getString(R.string.filename_idsession));
        	// Without a session file, the current cartes field is returned. On the first load it
        	// is null, so ErrorMessage runs, and with ws unset it drops the session and OK leads
        	// to login. On a later refresh the previous cards are shown again.
        	if (GestFichier.TestFile(filename)) {
	    		idsession = GestFichier.Read(filename);
	    		ws = new WS();
	    		// A null result from getTrames leads to ErrorMessage, which shows ws's error
	    		// message.
	    		return ws.getTrames(idsession);
	    	}

			return cartes;
		}
		@Override
        protected void onPostExecute(Cartes cartes) {
            if (pd != null){
                pd.dismiss();
            }         
            if (cartes == null) {
            	ErrorMessage();
            }
            else{

                // The field is set before display, because both display and the card click
                // listener read it.
                DerniereMesureActivity.this.cartes = cartes;
            	display();
            }
        }
	}
}
