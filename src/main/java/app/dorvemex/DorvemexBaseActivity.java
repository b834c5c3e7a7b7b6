package app.dorvemex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import app.util.DorvemexProperties;
import app.util.GestFichier;
import app.ws.WS;

/**
 * Base for the app's screens: it holds the shared options menu, logout and session-expiry
 * handling, and the error dialog driven by the ws field.
 */
public abstract class DorvemexBaseActivity extends AppCompatActivity {

	/**
	 * Subclasses must assign this before calling ErrorMessage, which reads it.
	 */
	WS ws;

	@Override
	public void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);}

	// Set up edge-to-edge so the activity extends behind the system bars
	protected void adaptEdgeToEdge() {
		// Set status bar and navigation bar to transparent
		getWindow().setStatusBarColor(Color.TRANSPARENT);
		getWindow().setNavigationBarColor(Color.TRANSPARENT);

		// Configure the system bars for a light background (dark icons and text)
		WindowInsetsControllerCompat windowInsetsController =
				WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		// The light appearance gives dark bar icons, so the screen content is assumed to be light
		// behind the transparent bars.
		windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
		windowInsetsController.setAppearanceLightStatusBars(true);  // Dark icons for status bar
		windowInsetsController.setAppearanceLightNavigationBars(true);  // Dark icons for navigation bar

		// Handle window insets to adjust padding
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
			// The content view is padded by the system bar sizes so nothing is drawn under them.
			Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
			// Consuming the insets stops child views from applying the same padding a second time.
			return WindowInsetsCompat.CONSUMED;
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.comsagmenu, menu);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case (R.id.menu_lasttrames):
				// Récupère la dernière mesure sur tous les capteurs configurés.
				intent = new Intent(getBaseContext(), DerniereMesureActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_irrigation):
				intent = new Intent(getBaseContext(), IrrigationActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_etathydrique):
				intent = new Intent(getBaseContext(), EtHydActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_temperatures):
				intent = new Intent(getBaseContext(), TemperaturesActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_tracabilite):
				intent = new Intent(getBaseContext(), TracabiliteActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_tavelure):
				intent = new Intent(getBaseContext(), TavelureActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_punaise):
				intent = new Intent(getBaseContext(), PunaiseActivity.class);
				startActivity(intent);
				return true;
			// The acknowledgement request is sent only after the user confirms, and AcquitTask
			// sends it off the UI thread.
			case (R.id.menu_acquit_alertes):
				// Acquittement des alertes.
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.acquit_alertes_titre)
						.setMessage(R.string.acquit_alertes_texte)
						.setPositiveButton(R.string.bt_oui, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								new AcquitTask().execute();
							}
						})
						.setNegativeButton(R.string.bt_non, null)
						.show();
				return true;
			case (R.id.menu_chronos):
				// Alarmes et chronos.
				intent = new Intent(getBaseContext(), ChronosActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_options_capteurs):
                intent = new Intent(getBaseContext(), CapteursConfActivity.class);
				startActivity(intent);
				return true;
			case (R.id.menu_options_cartes):
                intent = new Intent(getBaseContext(), CartesConfActivity.class);
				startActivity(intent);
				return true;
			// This wipes all stored data: session, token, login parameters and properties.
			case (R.id.menu_options_deldatas):
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.suppr_pref_titre)
						.setMessage(R.string.suppr_pref_texte)
						.setPositiveButton(R.string.bt_oui, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {

									// Efface l'InstanceID du token actuel.
								MyFirebaseMessagingService.deleteInstanceId(DorvemexBaseActivity.this, GestFichier.Read(getString(R.string.filename_idsession)));

									// Supprime le fichier de paramètres de login.
								GestFichier.Suppr(getString(R.string.filename_paramlogin));

									// Supprime le fichier d'ID de session.
								GestFichier.Suppr(getString(R.string.filename_idsession));

									// Supprime le fichier de token Firebase.
								GestFichier.Suppr(getString(R.string.filename_token));

									// Supprime le fichier de properties si dispo.
								DorvemexProperties.DeletePropertyFile(DorvemexBaseActivity.this);

									// Renvoie sur l'activité de login.
                                Intent intent = new Intent(getBaseContext(), DorvemexActivity.class);
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.bt_non, null)
						.show();
				return true;
			// Logout keeps the login parameters and properties file and removes only the session
			// and token files. The instance id is cleared first, while the session file can still
			// be read.
			case (R.id.menu_options_quit):
					// Efface l'InstanceID du token actuel.
				MyFirebaseMessagingService.deleteInstanceId(DorvemexBaseActivity.this, GestFichier.Read(getString(R.string.filename_idsession)));

					// Supprime le fichier d'ID de session.
				GestFichier.Suppr(getString(R.string.filename_idsession));

					// Supprime le fichier de token Firebase.
				GestFichier.Suppr(getString(R.string.filename_token));

					// Renvoie sur l'activité de login.
                intent = new Intent(getBaseContext(), DorvemexActivity.class);
				startActivity(intent);
				return true;
		}
		// Unknown ids also report the item as handled, so the superclass handler is never called.
		return true;
	}
	
	/**
	 * The session file is deleted as soon as this is called, not when OK is pressed. The dialog
	 * cannot be cancelled, so the user can only leave it through the login screen.
	 */
	public void SessionExpired(){
		GestFichier.Suppr(new String(getString(R.string.filename_idsession)));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Votre session a expirée. Veuillez vous reconnecter.")
    	       .setCancelable(false)
    	       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
                       Intent intent = new Intent(getBaseContext(), DorvemexActivity.class);
    	        	   startActivity(intent);
    	          }
    	       });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
	
	/**
	 * Only when the server demands a new login, or no call was made for want of a session, is the
	 * session dropped and OK sent to the login screen. Otherwise OK has a null listener and just
	 * closes the dialog.
	 */
	public void ErrorMessage(){
		DialogInterface.OnClickListener listener=null;
		if(ws == null || ws.getMustRelog()){
			GestFichier.Suppr(new String(getString(R.string.filename_idsession)));
			listener=new DialogInterface.OnClickListener(){public void onClick(DialogInterface dialog, int id) {
				                Intent intent = new Intent(getBaseContext(), DorvemexActivity.class);
				               startActivity(intent);
				  }
			};
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(ws != null ? ws.getMessageErreur() : getString(R.string.session_sans_fichier)).setCancelable(false).setPositiveButton("OK", listener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Reads the session id and calls the web service in the background, through the ws field that
	 * ErrorMessage reads when the call fails.
	 */
	private class AcquitTask extends AsyncTask<String, Void, Boolean> {
    	@Override
		protected Boolean doInBackground(String... params) {
			// Récupération de l'ID de session.
			String idsession = GestFichier.Read(new String(getString(R.string.filename_idsession)));
			ws = new WS();
			return ws.acquitAlertes(idsession);
		}
		@Override
        protected void onPostExecute(Boolean result) {
			if (result == null) { ErrorMessage(); return; }
            new AlertDialog.Builder(DorvemexBaseActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.acquit_alertes_titre)
					.setMessage(result ? R.string.acquit_alertes_ok : R.string.acquit_alertes_echec)
					.setPositiveButton(R.string.bt_valider, null)
					.show();
        }
	}
}
