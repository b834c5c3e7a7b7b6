/*
 * Shows the capteurs configuration list. onCreate sets the layout and toolbar title, shows the
 * progress bar and starts DownloadCapteurs. Its background step reads a session id from a stored
 * file and asks WS for the capteurs. onPostExecute runs on the UI thread and either calls
 * ErrorMessage on null or passes the result to ListCapteursResult. That method rebuilds the shared
 * item list, attaches a CapteurConfListAdapter and hides the progress bar.
 */
package app.dorvemex;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import app.model.Capteur;
import app.model.Capteurs;
import app.model.ListItem;
import app.util.CapteurConfListAdapter;
import app.util.GestFichier;
import app.ws.WS;

import java.util.ArrayList;
import java.util.Iterator;

public class CapteursConfActivity extends DorvemexBaseActivity {

	/**
	 * Static, so one list is shared by every instance of this activity; ListCapteursResult clears
	 * it before refilling so rows from an earlier load do not pile up.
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
		String capteurs = getResources().getString(R.string.capteurs);	
		getSupportActionBar().setTitle(capteurs);

       		// pb_loading must be assigned before execute(), because ListCapteursResult hides it
       		// when the download returns.
       		pb_loading = findViewById(R.id.progressBar);
       		pb_loading.setVisibility(View.VISIBLE);
       		DownloadCapteurs downloadcapteurs = new DownloadCapteurs();
		downloadcapteurs.execute();

	}
	
	private void ListCapteursResult(Capteurs c) {
		arraylistitem.clear();
		ListItem li = null;
		String s = null;
		
		// Each capteur becomes one row: libelle on the right, visibility on the left and the
		// numeric id as text in the middle, so id 12 gives "12".
		for (Iterator<Capteur> c_it = c.get_elements().iterator(); c_it.hasNext();) 
       		{
			li = new ListItem();
           		Capteur capteur = c_it.next();
			
            		li.setDroit(capteur.getLibelle());
            		li.setGauche(capteur.getVisible());

            		s = String.valueOf(capteur.getId());
            		li.setMilieu(s);
            		arraylistitem.add(li);
        	}	
		
		listView = (ListView) findViewById(R.id.listconfview);
		CapteurConfListAdapter adapter = new CapteurConfListAdapter(
				this, R.id.listView1, arraylistitem);
				

		// Ajoute l'adapter à la ListView
		listView.setAdapter(adapter);

		pb_loading.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig); 
	}

	private class DownloadCapteurs extends AsyncTask<String, Void, Capteurs> {
		@Override
		protected Capteurs doInBackground(String... params) {
			String filenamepref = new String(getString(R.string.filename_idsession));
                    		
			// Without the session file there is no session id, so null is returned and
			// onPostExecute shows ErrorMessage instead of a list.
			if ( GestFichier.TestFile(filenamepref) )
			{
				idsession = GestFichier.Read(filenamepref);
				ws = new WS();
				return(ws.getCapteursConf(idsession));
			}
			return(null);
		}

		@Override
		protected void onPostExecute(Capteurs result) {
			if ( result == null ) { ErrorMessage(); }
			else ListCapteursResult(result);
		}
	
	}
}
