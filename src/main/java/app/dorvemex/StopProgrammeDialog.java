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
 * Confirmation dialog for stopping the irrigation programme. The builders and the task use
 * getmContext(), the host activity taken in onAttach() (or given through setmContext()), so the task
 * still has it once the dialog is gone. The host activity must implement
 * DialogInterface.OnDismissListener, or onAttach() throws ClassCastException.
 */
public class StopProgrammeDialog extends DialogFragment {

	private Context mContext;
	private WS webservice;
	private ProgressDialog pd;
    private DialogInterface.OnClickListener _nonListener;
    private DialogInterface.OnClickListener _ouiListener;
    private DialogInterface.OnDismissListener _listener;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
        // The listeners are built first because the builder takes them when the buttons are set.
        // Built later, both buttons would get null listeners.
        initListener();

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getmContext());
        builder.setTitle("Arrêt du programme");
        builder.setMessage("Confirmez-vous l'arrêt du programme d'irrigation?")
        		.setPositiveButton("Oui", _ouiListener)
               .setNegativeButton("Non", _nonListener);

        return builder.create();
	}
	
	
    private void initListener() {
        _ouiListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	// Not cancelable, so the user waits until onPostExecute() dismisses it.
            	pd = ProgressDialog.show(StopProgrammeDialog.this.getActivity(), "",
                        getResources().getString(R.string.DownloadTask_update),
                        true, false);
                new stopProgrammeTask().execute();            	
            }
         };
         _nonListener = new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int id) {
                 StopProgrammeDialog.this.getDialog().cancel();
             }
         };
    }
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;

        // Verify that the host activity implements the DialogInterface.OnDismissListener interface
        try {
            // Keep the listener so we can send events to the host
        	_listener = (DialogInterface.OnDismissListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement OnDismissListener");
        }
	}
	
    public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

    /**
     * Runs the stop request off the UI thread, using the stored session id and the "ReseauIrri"
     * property.
     */
    private class stopProgrammeTask extends AsyncTask<String, Void, Boolean> {
    	
		@Override
		protected Boolean doInBackground(String... arg0) {
	    	
	    	String idsession;
			
	    	String filename_idsession = new String(StopProgrammeDialog.this.getmContext().getString(R.string.filename_idsession));
        	// Without a session file the web service is never called and the result is false.
        	if (GestFichier.TestFile(filename_idsession)) {

        		idsession = GestFichier.Read(filename_idsession);
		    	
		        //Activation du webservice
		        String reseau = DorvemexProperties.Read(StopProgrammeDialog.this.getmContext(), "ReseauIrri");	  
		        
			    webservice = new WS();
			    
		        return webservice.stopProgrammeIrrigation(idsession, reseau);
        	}
        	
        	else {
        		return false;
        	}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

            // dismiss the progress dialog
            if (pd != null) {
                pd.dismiss();
            }
			
            // result is null only when stopProgrammeIrrigation() returned null, so webservice is
            // set then. A false result (refused, or no session file) is a failure too.
            if (result == null || !result) {
     		       // 1. Instantiate an AlertDialog.Builder with its constructor
    		       AlertDialog.Builder builder = new AlertDialog.Builder(StopProgrammeDialog.this.getmContext());
    		       
    		       // 2. Chain together various setter methods to set the dialog characteristics
    		       builder.setMessage(result == null ? webservice.getMessageErreur() : "L'arrêt du programme a échoué.").setCancelable(false).setPositiveButton("OK", null);
    		       
    		       // 3. Get the AlertDialog from create()
    		       AlertDialog dialog = builder.create();
    		       
    		       dialog.show();
            	
            }
            else {
            	
            	// Activity who called the dialog gets a response
                _listener.onDismiss(getDialog());
       		 
                // dismiss the dialog
                dismiss();
            	
            }
        }
    	
    	
    }
	
	
	
	
}
