package app.dorvemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.model.irrigation.Cycles;
import app.model.irrigation.Programme;
import app.model.irrigation.Reseau;
import app.util.DorvemexProperties;
import app.util.GestFichier;
import app.ws.WS;

import java.util.ArrayList;

/**
 * Dialogue permettant de lancer l'irrigation avec un décalage
 * sur les horaires.
 */
public class OffsetProgrammeDialog extends AppCompatDialogFragment
{

	private WS webservice;
	
	private View.OnClickListener onClickOk;
	
	private View.OnClickListener onClickAnnuler;
	
	private DialogInterface.OnDismissListener _listener;
	
	/**
	 * These view fields are set by onCreateView and point at this dialog's views.
	 */
	TextView nomProgramme;
	
	Spinner listeJours;
	
	PlanningIrrigation planning;
	
	private AdapterView.OnItemSelectedListener onSelectJour;
	
	LinearLayout contentLayout;
	
	LinearLayout chargementLayout;
	
	private Reseau reseau = null;
	
	private String idSession;
	
	private Boolean controleDirect;
	
	// Tâche en cours, annulée si le dialogue se ferme avant sa fin
	private AsyncTask<String, Void, ?> tache;
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        // The style is set before super.onCreate so it is already in place when the dialog window
        // is built.
        setStyle(STYLE_NO_TITLE, R.style.DorvemexDialog);
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onResume(){
		// The dialog window only exists once the dialog is created, so it is resized here to fill
		// the screen in both directions.
		WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		getDialog().getWindow().setAttributes(params);
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Récupération du layout
		View view = inflater.inflate(R.layout.programme_offset, container);
		
		// Retrait du titre
		getDialog().setTitle("");
		
		// Récupération des composants
		nomProgramme = (TextView)view.findViewById(R.id.programmeText);
		listeJours = (Spinner)view.findViewById(R.id.spinner_jour);
		planning = (PlanningIrrigation) view.findViewById(R.id.planning);
		contentLayout = (LinearLayout) view.findViewById(R.id.contentLayout);
		chargementLayout = (LinearLayout) view.findViewById(R.id.chargementLayout);

		// Initialisation des clics
		initClickButtons();
		
		// initClickButtons must run before this point; otherwise the listener fields are still
		// null when they are attached to the buttons.
		Button btnOk = (Button)view.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(onClickOk);
		Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(onClickAnnuler);
		
		// Cacher le contenu
		contentLayout.setVisibility(View.INVISIBLE);
		
		// Récuperer l'id de la session et récupération du programme
		tache = new DownloadTask().execute();
		
		return view;
	}
	
	@Override
	public void onDestroyView()
	{
		tache.cancel(false);
		super.onDestroyView();
	}
	
	private void initClickButtons()
	{
	    // Confirmation du lancement différé
	    onClickOk = new View.OnClickListener() 
	    {
	    	public void onClick(View v) 
	    	{
	    		AlertDialog.Builder builder = new AlertDialog.Builder(OffsetProgrammeDialog.this.getContext());
	            builder.setMessage("Confirmez-vous le lancement du programme?")
	            	       .setCancelable(false)
	            	       .setPositiveButton("Oui", new DialogInterface.OnClickListener() 
                        {
	            	           public void onClick(final DialogInterface dialog, final int id) 
	            	           {
	            	        	   // The loading panel replaces the content while the start
	            	        	   // request runs; StartProgrammeTask.onPostExecute swaps them
	            	        	   // back.
	            	        	   chargementLayout.setVisibility(View.VISIBLE);
	        		    		   contentLayout.setVisibility(View.GONE);
	        		    		   // Programme différé
	        		    		   tache = new StartProgrammeTask().execute();
	            	           }
	            	       })
	            	       .setNegativeButton("Non", new DialogInterface.OnClickListener() 
                        {
	            	           public void onClick(final DialogInterface dialog, final int id) 
	            	           {
	            	        	   // cancel
	            	           }
	            	       });
	    		AlertDialog alert = builder.create();
	    		alert.show();
	    	}
			
	    };
		
		 // annuler le lancement différé
		onClickAnnuler= new View.OnClickListener() 
	    {
	    	public void onClick(View v) 
	    	{
	    		getDialog().cancel();
	    	}
			
	    };
	    
	    // Sélection du menu déroulant
	    onSelectJour = new AdapterView.OnItemSelectedListener() 
	    {
	    	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) 
	    	{
	    		PopulatePlanning();
	    	}
	    	
	    	public void onNothingSelected(AdapterView<?> parent) 
	        {
            }
	    };	
	}
	
	/**
	 * Générer la liste des jours du programme
	 * 
	 * @param nbJours
	 * 	Le nombre de jours du programme
	 */
	private void PopulateJours(int nbJours)
	{
		// Création de la liste des jours
		ArrayList<String> mesJours = new ArrayList<String>();
		// Labels are 1-based: nbJours 3 gives "Jour 1", "Jour 2" and "Jour 3". A value of zero or
		// less leaves the list empty.
		for (int i = 1; i <= nbJours; i++)
		{
			mesJours.add("Jour " + i);
		}

		ArrayAdapter<String> dataAdapterJours = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, mesJours);
		dataAdapterJours.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listeJours.setAdapter(dataAdapterJours);	
	}
	
	/**
	 * The spinner position is 0-based but the day passed to getCyclesDuJour is 1-based, so
	 * position 0 asks for day "1". HeureIrriDecale is parsed with Integer.parseInt, so an empty or
	 * non-numeric stored value throws NumberFormatException.
	 */
	private void PopulatePlanning() 
	{
		// Le numéro du jour concerné
		String jour = String.valueOf(listeJours.getSelectedItemPosition() + 1);
		// Les noms des postes du jour
		ArrayList<Cycles> postesDuJour =  reseau.getCyclesDuJour(jour);
		// Génération du planning
		planning.Generate(postesDuJour, null, false);
		// recherche du premier carreau de l'heure d'irrigation
        int heure = Integer.parseInt(DorvemexProperties.Read(getContext(), "HeureIrriDecale"));
        // activer le clic sur les carreaux autorisés
        planning.EnableSelection(heure);
	}   
	
	public void display()
	{
		// Vérifier avant l'affichage si reseau n'est pas null et l'id !=-1
		if(reseau !=null && reseau.getIdBase()!= -1)
		{
			// The content is shown only when a network was loaded and its base id is not -1; any
			// other case shows the error alert instead.
			Programme prog = reseau.getProgrammeCourant();
			
			nomProgramme.setText(prog.getLibelle());
			// Retrait du titre
			getDialog().setTitle("");
			
			contentLayout.setVisibility(View.VISIBLE);
			
			// Générer le menu déroulant listeJours
			PopulateJours(prog.getNbJours());
			// Récupérer le jour mémorisé (jour 1 par défaut)
	        String jourIrriDecale = DorvemexProperties.Read(getContext(), "JourIrriDecale");
			// A missing stored day falls back to "1". The spinner position is the day minus one,
			// so "3" selects position 2. The listener is attached before setSelection so that
			// selecting the day generates its planning.
			if (jourIrriDecale.equals(""))
	        {
	           jourIrriDecale = "1";
	        }
			
			// gestionnaire de sélection
			listeJours.setOnItemSelectedListener(onSelectJour);
			// sélectionner par défaut le jour mémorisé
			listeJours.setSelection(Integer.valueOf(jourIrriDecale)-1);
			
		}else{
			AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
	    	alertDialog.setTitle("Dorvemex");
	    	alertDialog.setMessage("Un problème est survenu lors de la récupération du programme");
	    	alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    			} }); 	  
	    		alertDialog.show();  
		}
		
	}
	
	private class DownloadTask extends AsyncTask<String, Void, Reseau> 
	{
		@Override
		protected Reseau doInBackground(String... params) 
		{
			  
			 String fileNameIdSession = getString(R.string.filename_idsession);
	         // Without the session file no request is made, and the current value of reseau is
	         // returned unchanged.
	         if (GestFichier.TestFile(fileNameIdSession)) 
	         {
	        	 idSession = GestFichier.Read(fileNameIdSession);
	        	 // le réseau 
	        	 String reseauIrri = DorvemexProperties.Read(getContext(), "ReseauIrri");
	        	 // le programme à lancer en différé
	        	 String idProgramme = DorvemexProperties.Read(getContext(), "ProgrammeIrriDecale");
	        	 webservice = new WS();
	        	 // idSession is kept in a field because StartProgrammeTask sends it again when the
	        	 // programme is launched.
	        	 reseau = webservice.getProgrammeIrrigation(idSession,reseauIrri, idProgramme);
	         }    	
	        return reseau;
	    }

		 
		@Override
    	protected void onPostExecute(Reseau result) 
		{
			chargementLayout.setVisibility(View.GONE);
    		contentLayout.setVisibility(View.VISIBLE);
			
    		if(result == null)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setMessage(webservice != null ? webservice.getMessageErreur() : getString(R.string.session_sans_fichier))
						   .setCancelable(false)
						   .setPositiveButton("OK", null);
			    alertDialog.create().show();
			}else{
				reseau= result;
				OffsetProgrammeDialog.this.display();
			}
		}
    }
	
	
	/**
	 * Lancer le programme d'irrigation
	 */
	private class StartProgrammeTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			 // The day sent is 1-based, like the spinner labels. controleDirect is sent exactly as
			 // it was given to setControleDirect and stays null until that setter is called.
			 // Récuperer l'id de la session et lancer le programme
			 int jour = listeJours.getSelectedItemPosition() + 1;
			 
			 webservice = new WS();
			 return webservice.setProgrammeIrrigationDiffere(idSession, 
					 											String.valueOf(reseau.getIdBase()), 
					 											reseau.getProgrammeCourant().getId(),
					 											jour,
					 											planning.getQuartSelStr(),
					 											controleDirect);
	    }
		 
		@Override
    	protected void onPostExecute(Boolean result)
		{
			chargementLayout.setVisibility(View.GONE);
    		contentLayout.setVisibility(View.VISIBLE);
			
			if(result == null || !result)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setMessage(result == null ? webservice.getMessageErreur() : "Le lancement du programme a échoué.")
						   .setCancelable(false)
						   .setPositiveButton("OK", null);
			    alertDialog.create().show();
			}else{
				// The host activity is notified before the dialog closes so it can react to the
				// launch.
				_listener.onDismiss(getDialog());
				getDialog().dismiss();
			}
		}
    }

	public Boolean getControleDirect()
	{
		return controleDirect;
	}

	public void setControleDirect(Boolean controleDirect)
	{
		this.controleDirect = controleDirect;
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		try 
		{
		  // The host activity must implement OnDismissListener; otherwise attaching this fragment
		  // throws ClassCastException.
		  _listener = (DialogInterface.OnDismissListener) activity;
		} catch (ClassCastException e) 
		{
		  throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
		}
	}
   
}
