package app.dorvemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.util.DorvemexProperties;
import app.util.GestFichier;
import app.ws.WS;

/**
 * Fenêtre permettant de mettre en pause l'irrigation.
 */
public class PauseProgrammeDialog extends DialogFragment
{
	private ProgressDialog pd;
	
	private DialogInterface.OnClickListener _ouiListener;
	
	private DialogInterface.OnClickListener _nonListener;
	
	private DialogInterface.OnDismissListener _listener;
	
	private Context mContext;
	
	private WS webservice;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// The listeners must be built before the builder receives them; otherwise both buttons
		// would be given null listeners.
		initListener();
		
		// Création d'un AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getmContext());
        
        // titre de boite
        builder.setTitle("Mettre le programme en pause");
        
        builder.setMessage("Confirmez-vous la mise en pause de votre programme? Les cycles en cours seront arrêtés jusqu'à la reprise du programme.");
        
        builder.setPositiveButton("Oui", _ouiListener);
        builder.setNegativeButton("Non", _nonListener);
 
        // Création et renvoi de la boite de dialogue
        return builder.create();
    }
	
	private void initListener()
	{
		
		// lancement de la méthode
	   _ouiListener=new DialogInterface.OnClickListener() {
			@Override
		    public void onClick(DialogInterface dialog, int which) 
			{
				// The progress dialog is indeterminate and cannot be cancelled. It blocks the
				// screen until onPostExecute dismisses it.
				pd = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.DownloadTask_update), true, false);
				/* Appel de la classe pour appel de la methode */
				new pauseProgrammeTask().execute();
			}
		};
		
	    _nonListener= new DialogInterface.OnClickListener() 
	    {
			@Override
		    public void onClick(DialogInterface dialog, int which) 
			{
				getDialog().cancel();
			}
		};
 
	}
	
	@Override
	public void onAttach(Activity activity) 
	{
		super.onAttach(activity);
		mContext = activity;
		try 
		{
		  // The host activity must implement OnDismissListener, or attaching this fragment throws
		  // ClassCastException.
		  _listener = (DialogInterface.OnDismissListener) activity;
		} catch (ClassCastException e) 
		{
		  throw new ClassCastException(activity.toString() + " must implement OnDismissListener");
		}
	}
	
	private class pauseProgrammeTask extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(String... params)
		{
			String idSession;
			String reseau;
			 Boolean retour = false;

	         String fileNameIdSession = getmContext().getString(R.string.filename_idsession);
	         // Without the session file the web service is not called, and false is returned.
	         if (GestFichier.TestFile(fileNameIdSession)) 
	         {
	        	 // l'id de la session
	        	 idSession = GestFichier.Read(fileNameIdSession);
	        	 // le réseau 
	        	 reseau = DorvemexProperties.Read(getmContext(), "ReseauIrri");

	        	 // appel du WS
	        	 webservice = new WS();
	        	 retour = webservice.pauseProgrammeIrrigation(idSession, reseau);
	        	 
	         } 	
	         
	         
	         return retour;
	    }
		 
		@Override
    	protected void onPostExecute(Boolean result) 
		{
			if (pd != null) 
	        {
	        	pd.dismiss();
	        }
			if(result == null || !result)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getmContext());
				alertDialog.setMessage(result == null ? webservice.getMessageErreur() : "La mise en pause du programme a échoué.")
						   .setCancelable(false)
						   .setPositiveButton("OK", null);
			    alertDialog.create().show();
			}else{
				// The host activity is notified before this dialog is dismissed.
				_listener.onDismiss(getDialog());
				dismiss();
			}
			
  
		}
    }

	/**
	 * mContext is the host activity, taken in onAttach (or given through setmContext). Every alert
	 * in this class is built from it, and the task reads it after the fragment is gone.
	 */
	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
