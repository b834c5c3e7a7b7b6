/*
 * Shows the state of one irrigation network and lets an administrator start, stop, pause, resume
 * or shift its programme. onCreate binds the views into static fields, builds the click listeners
 * and starts a DownloadTask. That task fetches a Reseau from the web service off the UI thread and
 * hands it to display(), which picks the visible panels from the network state and the user's
 * rights. The action dialogs are opened through DialogHelper. When one of them is dismissed,
 * onDismiss clears the network and downloads it again, so the screen always shows the server's
 * current state.
 */
package app.dorvemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.model.irrigation.Cycles;
import app.model.irrigation.Programme;
import app.model.irrigation.Reseau;
import app.util.DorvemexProperties;
import app.util.DialogHelper;
import app.util.GestFichier;
import app.ws.WS;

import java.util.Calendar;

/**
 * ProgressDialog, AsyncTask and the AlertDialog.setButton(CharSequence, listener) overload used
 * below are all deprecated APIs.
 */
@SuppressWarnings("deprecation")
public class IrrigationActivity extends DorvemexBaseActivity implements DialogInterface.OnDismissListener{

	 
	static HorizontalScrollView scroll;
	/**
	 * Loading spinner. onCreate, the refresh button and onDismiss each show a new one before
	 * starting a download, and only DownloadTask.onPostExecute dismisses it.
	 */
	private ProgressDialog pd = null;
	@SuppressWarnings("unused")
	private String idsession;
	/**
	 * Null until the first download finishes, and null again after onDismiss. While it is set, its
	 * id decides which network the next download fetches.
	 */
	private Reseau reseau = null;
	/**
	 * These are fields rather than inline listeners, so initListeners must fill them before
	 * onCreate passes them to setOnClickListener. A listener still null at that point would leave
	 * its button without a handler.
	 */
	private View.OnClickListener onClickRefresh,onClickChangeReseau,onClickStartProgramme,onClickStopProgramme,onClickModiferCoursProgramme, onClickReprendreProgramme,onClickPauseProgramme;
	

	// LA planning //
	static PlanningIrrigation planning;
	/**
	 * Each widget field is static, is assigned once in onCreate and is read by display().
	 */
	static TableauCompteurs compteurs;
	
	static RelativeLayout reseauLayout;
	static LinearLayout newProgrammeLayout;
	static LinearLayout reprendreProgrammeLayout;
	static LinearLayout etatLayout;
	static LinearLayout boutonsLayout;
	static LinearLayout framePlanningLayout;
	static LinearLayout frameCompteursLayout;
	static LinearLayout frameContent;
	static TextView txtReseau;
	static TextView txtProgramme;
	static TextView txtEtat;
	static TextView txtDate;
	static Button btnStopProgramme;
	static Button btnModifierCoursProgramme;	
	static Button btnPauseProgramme;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.irrigation);

		adaptEdgeToEdge();

		// Indeterminate and not cancelable (true, false), so the user cannot touch the screen
		// until the first download finishes.
		pd = ProgressDialog.show(this, "", this.getResources().getString(R.string.DownloadTask_update), true, false);

		// Must run before the setOnClickListener calls below, which read the listener fields.
		initListeners();

		// The window stays hidden until display() finds a configured network.
		this.setVisible(false);
		
		reseauLayout = (RelativeLayout)findViewById(R.id.reseauLayout);
		newProgrammeLayout = (LinearLayout)findViewById(R.id.newProgrammeLayout);
		reprendreProgrammeLayout = (LinearLayout)findViewById(R.id.reprendreProgrammeLayout);
		etatLayout = (LinearLayout)findViewById(R.id.etatLayout);
		
		boutonsLayout = (LinearLayout)findViewById(R.id.boutonsLayout);
		frameCompteursLayout  = (LinearLayout)findViewById(R.id.frameCompteurslayout);
		framePlanningLayout = (LinearLayout)findViewById(R.id.framePlanninglayout);
		txtReseau = (TextView)findViewById(R.id.txtReseau); 
		txtProgramme = (TextView)findViewById(R.id.txtProgramme);
		txtEtat = (TextView)findViewById(R.id.txtEtat);
		txtDate = (TextView)findViewById(R.id.txtDate);
		
		Button btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(this.onClickRefresh);
		
		Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);		
		setSupportActionBar(myToolbar);

		Button btnChangeReseau = (Button)findViewById(R.id.btnChangeReseau);
		btnChangeReseau.setOnClickListener(this.onClickChangeReseau);
		Button btnStartProgramme = (Button)findViewById(R.id.btnStartProgramme);
		btnStartProgramme.setOnClickListener(this.onClickStartProgramme);

		Button btnReprendreProgramme = (Button)findViewById(R.id.btnReprendreProgramme);
		btnReprendreProgramme.setOnClickListener(this.onClickReprendreProgramme);
		
		btnStopProgramme = (Button)findViewById(R.id.btnStopProgramme);
		btnStopProgramme.setOnClickListener(this.onClickStopProgramme);
		btnModifierCoursProgramme = (Button)findViewById(R.id.btnModififierCoursProgramme);
		btnModifierCoursProgramme.setOnClickListener(this.onClickModiferCoursProgramme);
		btnPauseProgramme = (Button)findViewById(R.id.btnPauseProgramme);
		btnPauseProgramme.setOnClickListener(this.onClickPauseProgramme);
		
		planning = (PlanningIrrigation) findViewById(R.id.planning);
		compteurs = (TableauCompteurs) findViewById(R.id.compteurs);
		
		// Runs the first load; its onPostExecute calls display().
		DownloadTask dt = new DownloadTask();
		dt.execute();

	}

	private void initListeners(){
		this.onClickRefresh = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reseau is kept here, so a refresh fetches the same network again by its id.
				pd = ProgressDialog.show(IrrigationActivity.this, "", getResources().getString(R.string.DownloadTask_update), true, false);
				DownloadTask dt = new DownloadTask();
				dt.execute();
			}
		};	
		
		this.onClickChangeReseau = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeReseauDialog dlg = new ChangeReseauDialog();
				DialogHelper.showDialog(getSupportFragmentManager(), dlg);
			}
		};
		
		this.onClickStartProgramme = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeProgrammeDialog dlg = new ChangeProgrammeDialog();
				DialogHelper.showDialog(getSupportFragmentManager(), dlg);
			}
		};
		
		this.onClickStopProgramme = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StopProgrammeDialog dlg = new StopProgrammeDialog();
				dlg.setmContext(IrrigationActivity.this);
				DialogHelper.showDialog(getSupportFragmentManager(), dlg);
			}
		};
		
		this.onClickModiferCoursProgramme = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
								
				// Pour le controle direct on renseigne les données par défaut, le controle par défaut sera le controle
				// a partir de la date du jour !			 
				DorvemexProperties.Write(IrrigationActivity.this, "ProgrammeIrriDecale", String.valueOf(reseau.getProgrammeCourant().getId()));
				DorvemexProperties.Write(IrrigationActivity.this, "JourIrriDecale", String.valueOf(reseau.getProgrammeCourant().getJourCourant()));
				
				Calendar now = Calendar.getInstance(); // Gets the current date and time
				// heure actuelle en quart d'heure
				int val = (int) Math.floor(((now.get(Calendar.HOUR_OF_DAY)*60) + now.get(Calendar.MINUTE)) /15);
				DorvemexProperties.Write(IrrigationActivity.this, "HeureIrriDecale", String.valueOf(val));
				 			
				OffsetProgrammeDialog dlg = new OffsetProgrammeDialog();
				dlg.setControleDirect(true);
				DialogHelper.showDialog(getSupportFragmentManager(), dlg);
				
				
			}
		};
		
		this.onClickReprendreProgramme = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 
				// On renseigne le programme en pause et sa position (jour, quart d'heure) à partir de l'offset de pause
				
				DorvemexProperties.Write(IrrigationActivity.this, "ProgrammeIrriDecale", String.valueOf(reseau.getIdProgrammePause()));
				
			    // For example, an offset of 3000 gives jour = 3000 / 1440 = 2 and heure = (3000 -
			    // 2880) / 15 = 8.
			    int jour = (int) Math.floor(reseau.getOffsetPause() /1440);
			    int heure = (int) Math.floor((reseau.getOffsetPause() -  (jour * 1440)) / 15);
			 			
			    // The day is stored 1-based (2 + 1 = 3 in the example), while the quarter-hour
			    // stays 0-based.
			    DorvemexProperties.Write(IrrigationActivity.this, "JourIrriDecale", String.valueOf(jour +1));
			    DorvemexProperties.Write(IrrigationActivity.this, "HeureIrriDecale", String.valueOf(heure ));
			    
				OffsetProgrammeDialog dlg = new OffsetProgrammeDialog();
				// false marks a resume from pause; the modify button above passes true for direct
				// control.
				dlg.setControleDirect(false);				
				DialogHelper.showDialog(getSupportFragmentManager(), dlg);
			}
		};
		
		this.onClickPauseProgramme = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PauseProgrammeDialog dlg = new PauseProgrammeDialog();
				dlg.setmContext(IrrigationActivity.this);
				DialogHelper.showDialog(getSupportFragmentManager(), dlg);
			}
		};
		
	}

	
	private class DownloadTask extends AsyncTask<String, Void, Reseau> {

		protected Reseau doInBackground(String... strings) {

			// With no session file the task skips the web call and returns the current reseau
			// unchanged. On the first load that is null, so display() shows the "no network"
			// alert.
			String file = new String(IrrigationActivity.this.getString(R.string.filename_idsession));

			if(GestFichier.TestFile(file)){
				// recuperation de l'id de session
				idsession = GestFichier.Read(file);
				String idreseau;

				// Si on a pas encore choisi un réseau on prend celui de la fiche de paramètrages.
				if (reseau == null){
					idreseau = DorvemexProperties.Read(IrrigationActivity.this, "ReseauIrri");
				}else{
					idreseau = String.valueOf(reseau.getIdBase());
				}
				ws = new WS();
				reseau = ws.getReseauIrrigation(idsession, idreseau);
			}
			return reseau;
		}

		protected void onPostExecute(Reseau reseau) {
			 if (pd != null) {
		            pd.dismiss();
		     }
			// Assigned again on the UI thread because display() reads the field, not the
			// parameter.
			IrrigationActivity.this.reseau = reseau;
			display();
		}

	}



	public void display(){

		// An id of -1 is treated the same as no network at all.
		if(reseau == null || reseau.getIdBase() == -1){
			final AlertDialog alertDialog = new AlertDialog.Builder(IrrigationActivity.this).create();
			alertDialog.setTitle("Dorvemex");
			alertDialog.setMessage("Aucun réseau d'irrigation n'est configuré.");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {

					// OK opens DerniereMesureActivity; this activity is not finished and stays
					// hidden.
					Intent in = new Intent(getBaseContext(), DerniereMesureActivity.class);
					startActivity(in);
				}
			});
			alertDialog.show();
		}else{
			
			this.setVisible(true);
			Programme progCourant = reseau.getProgrammeCourant();
			
			// The network selector row appears only when the user has more than one network.
			if (reseau.getNbReseaux() > 1){
				reseauLayout.setVisibility(View.VISIBLE);
				txtReseau.setText(reseau.getLibelle());
			}else
			{
				reseauLayout.setVisibility(View.GONE);
			}
			
			// There are three layouts. IRRIGATION shows the planning, programme name and actions.
			// NON_PRESENT shows counters only. Any other state shows the planning plus a state
			// label.
			if(reseau.getEtat() == Reseau.IRRIGATION){
				//affichage du planning !
				framePlanningLayout.setVisibility(View.VISIBLE);
				// The counters panel is shrunk to weight 0.3 so the planning gets most of the
				// height.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameCompteursLayout.getLayoutParams();
				  params.weight = 0.3f;

				
				//pas de boutons au dessus du planning pour relancer ou réinitialiser le programme
	 			txtProgramme.setVisibility(View.VISIBLE);
				boutonsLayout.setVisibility(View.VISIBLE);
				newProgrammeLayout.setVisibility(View.GONE);
				reprendreProgrammeLayout.setVisibility(View.GONE);
				etatLayout.setVisibility(View.GONE);
				
 				// Programme en cours d'exécution, on afficha le planning et pas le bouton pour démarrer un nouveau programme
				
				 //affichage du nom du programme
				if (progCourant != null){
					// For example, programme P on day 3 of 10 shows "P (3/10)".
					String message = progCourant.getLibelle() + " ("+ progCourant.getJourCourant() + "/" + progCourant.getNbJours() + ")";
					txtProgramme.setText(message);
				}else{
					txtProgramme.setText("");
				}
				
				// Les boutons d'actions ne sont visibles que pour l'admin !
				if(!reseau.isAdministrateur()){
					btnStopProgramme.setVisibility(View.GONE);
					btnModifierCoursProgramme.setVisibility(View.GONE);
					btnPauseProgramme.setVisibility(View.GONE);							
				}
				else
				{
					btnStopProgramme.setVisibility(View.VISIBLE);
					btnModifierCoursProgramme.setVisibility(View.VISIBLE);
					btnPauseProgramme.setVisibility(View.VISIBLE);								
				}
				

				
			}else{
				
				txtProgramme.setVisibility(View.GONE);
				boutonsLayout.setVisibility(View.GONE);
				
				// No planning here, so the counters panel takes weight 1 and fills the space.
				if(reseau.getEtat() == Reseau.NON_PRESENT)
				{
					etatLayout.setVisibility(View.GONE);
					framePlanningLayout.setVisibility(View.GONE);
					
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameCompteursLayout.getLayoutParams();
					  params.weight = 1;
					
				}else{
					framePlanningLayout.setVisibility(View.VISIBLE);
					etatLayout.setVisibility(View.VISIBLE);
					// Any other state shows its text from StrEtat().
					txtEtat.setText(reseau.StrEtat());
					
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameCompteursLayout.getLayoutParams();
					  params.weight = 0.3f;
					
				}
				
				
				
				// on affiche le bouton pour démarrer un nouveau programme uniquement si l'utilisateur à le privilége
				if (reseau.isAdministrateur() && reseau.getEtat() == Reseau.INACTIF ){
					newProgrammeLayout.setVisibility(View.VISIBLE);
					// Donc ici pas de programme en cours : on affiche le bouton reprendre programme seulement s'il y a un programme en pause
					if (reseau.getIdProgrammePause()  > 0 )// controle que le programme en pause existe bien
					{
						reprendreProgrammeLayout.setVisibility(View.VISIBLE);
					}else{
						reprendreProgrammeLayout.setVisibility(View.GONE);
					}
				}else{
					newProgrammeLayout.setVisibility(View.GONE);
					reprendreProgrammeLayout.setVisibility(View.GONE);
				}
				

			}
			
			
			// The header date comes from the first cycle only.
			if (reseau.getCycles().size() > 0){
				Cycles cycles = reseau.getCycles().get(0);
				txtDate.setText(cycles.getDate());
				txtDate.setVisibility(View.VISIBLE);
			}else{
				txtDate.setVisibility(View.GONE);	
			}
 
			
			if (reseau.getCompteurs().size() > 0){
				
				// Generate gets false only for NON_PRESENT and true for every other state.
				compteurs.Generate(reseau.getCompteurs(), reseau.getEtat() == Reseau.NON_PRESENT? false:true); 
 				frameCompteursLayout.setVisibility(View.VISIBLE);
			}else{
				frameCompteursLayout.setVisibility(View.GONE);
				
				//on occupe tout l'écran ave le planning
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) framePlanningLayout.getLayoutParams();
				  params.weight = 1;
				  
			}
		
			// The planning is rebuilt on every display() call, even when the NON_PRESENT branch
			// has hidden it.
			planning.Generate(reseau.getCycles(),reseau.getDateWarning(),true);
			
			//Ajout du réseau irrigation dans le fichier
			
			String val = String.valueOf(reseau.getIdBase());
			// The property is written only when the id differs. A reload after onDismiss reads it
			// back, so a network chosen in a dialog stays selected.
			if (!val.equals(DorvemexProperties.Read(this, "ReseauIrri")))
			{
				DorvemexProperties.Write(this, "ReseauIrri", val);
			}
		}	
		
	}

	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Called when a dialog hosted here ends. Clearing reseau makes the reload take the network
		// id from "ReseauIrri" instead of the old network.
		pd = ProgressDialog.show(IrrigationActivity.this, "", getResources().getString(R.string.DownloadTask_update), true, false);
		reseau = null;
		DownloadTask dt = new DownloadTask();
		dt.execute();
	}
	
	
}
