/*
 * Shows the cartes configuration list, following the same flow as the capteurs screen. onCreate
 * shows the progress bar and starts DownloadCartes, whose background step reads the session id
 * file and calls getCartesConf on a new WS. onPostExecute shows ErrorMessage on null, or passes
 * the result to ListCartesResult. That method fills the shared list with non-base cartes only,
 * attaches a CarteConfListAdapter and hides the progress bar.
 */
package app.dorvemex;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.model.Carte;
import app.model.Cartes;
import app.model.ListItem;
import app.util.CarteConfListAdapter;
import app.util.GestFichier;
import app.ws.WS;

import java.util.ArrayList;
import java.util.Iterator;

public class CartesConfActivity extends DorvemexBaseActivity {

	/**
	 * Static, so one list is shared by every instance of this activity; ListCartesResult clears it
	 * before each refill.
	 */
	static ArrayList<ListItem> arraylistitem = new ArrayList<ListItem>();
	private ListView listView;
	private ProgressBar pb_loading;
	private String idsession;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Mets la listeview
		setContentView(R.layout.listconf);

		adaptEdgeToEdge();

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
		setSupportActionBar(toolbar);
		String cartes = getResources().getString(R.string.cartes);	
		getSupportActionBar().setTitle(cartes);

       		// pb_loading must be set before execute(), since ListCartesResult hides it once the
       		// download returns.
       		pb_loading = findViewById(R.id.progressBar);
       		pb_loading.setVisibility(View.VISIBLE);
       		DownloadCartes downloadcartes = new DownloadCartes();
		downloadcartes.execute();

	}
	
	private void ListCartesResult(Cartes c) {
		arraylistitem.clear();
		ListItem li = null;
		String s = null;
		
		for (Iterator<Carte> c_it = c.getCartes().iterator(); c_it.hasNext();) 
       		{
           		Carte carte = c_it.next();
           		// pas les cartes de base
           		if ( ! carte.isBase() )
			{
				li = new ListItem();
            			// The label joins base and sonde with a colon, so base "A" and sonde "B"
            			// give "A: B".
            			li.setDroit(carte.getBase() + ": " + carte.getSonde());
            			li.setGauche(String.valueOf(carte.isBase()));

            			s = String.valueOf(carte.getId());
            			li.setMilieu(s);
            			// The same getVisible() value is stored both as autre and as visible.
            			li.setAutre(carte.getVisible());
            			li.setVisible(carte.getVisible());

            			arraylistitem.add(li);
			}
        	}	
		
		listView = (ListView) findViewById(R.id.listconfview);
		CarteConfListAdapter adapter = new CarteConfListAdapter(
				this, R.id.listView1, arraylistitem);
				

		// Ajoute l'adapter à la ListView
		listView.setAdapter(adapter);

		pb_loading.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
	}

	private class DownloadCartes extends AsyncTask<String, Void, Cartes> {
		@Override
		protected Cartes doInBackground(String... params) {
			String filenamepref = new String(getString(R.string.filename_idsession));
                    		
			// Without the session file there is no session id to send, so null is returned and
			// onPostExecute shows ErrorMessage.
			if ( GestFichier.TestFile(filenamepref) )
			{
				idsession = GestFichier.Read(filenamepref);
				ws = new WS();
				return(ws.getCartesConf(idsession));
			}
			return(null);
		}

		@Override
		protected void onPostExecute(Cartes result) {
			if ( result == null ) { ErrorMessage(); }
			else ListCartesResult(result);
		}
	
	}
}
