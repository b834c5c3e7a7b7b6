/*
 * Lists the irrigation networks available to the session and saves the chosen network's id under
 * the "ReseauIrri" property. DownloadTask reads the session id file, fetches the networks and
 * loads the currently saved id, and display then fills the spinner and preselects that id. OK
 * writes the selection, notifies the host's OnDismissListener and closes the dialog, while Cancel
 * closes it without notifying.
 */
package app.dorvemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.model.irrigation.Reseau;
import app.model.irrigation.Reseaux;
import app.util.DorvemexProperties;
import app.util.GestFichier;
import app.ws.WS;

public class ChangeReseauDialog extends AppCompatDialogFragment {

    private DialogInterface.OnDismissListener _listener;

    // --- layouts
    LinearLayout contentLayout, chargementLayout;

    /**
     * Stays 0 when no network has been saved yet, so preselection then matches only a network
     * whose id is 0 and otherwise leaves the first item selected.
     */
    private int _currentId;

    // --- Widgets graphique
    Spinner listeReseaux;

    // Liste des reseaux
    private Reseaux reseaux = null;

    // WS
    private WS webservice;

    // Session
    private String idsession;

    // Téléchargement en cours, annulé si le dialogue se ferme avant sa fin
    private AsyncTask<String, Void, Reseaux> tache;

    //==============================================================================================
    // INITIALISATION ET CREATION DU DIALOGUE
    public void onCreate(Bundle savedInstanceState) {
        this.setStyle(STYLE_NORMAL, R.style.DorvemexDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.choix_reseau, container);

        getDialog().setTitle("Changer de réseau");

        listeReseaux = (Spinner) v.findViewById(R.id.listeReseaux);
        contentLayout = (LinearLayout) v.findViewById(R.id.contentLayout);
        chargementLayout = (LinearLayout) v.findViewById(R.id.chargementLayout);

        // Must run before the buttons are wired, because the listener fields are null until this
        // call assigns them.
        initClickButtons();

        Button btnOk = (Button)v.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(onClickOk);

        Button btnCancel = (Button)v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickAnnuler);

        contentLayout.setVisibility(View.INVISIBLE);
        tache = new DownloadTask().execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        // cancel(false) stops onPostExecute from running after the views are destroyed, though the
        // web call itself may still complete.
        tache.cancel(false);
        super.onDestroyView();
    }

    private void initClickButtons(){
        onClickOk = new View.OnClickListener() {
            public void onClick(View v) {
                // Récupère les valeurs sélectionnées
                Reseau selectedReseau = (Reseau) listeReseaux.getSelectedItem();

                // sauvegarde le réseau en cours
                DorvemexProperties.Write(getActivity(), "ReseauIrri", String.valueOf(selectedReseau.getIdBase()));

                _listener.onDismiss(getDialog());
                getDialog().dismiss();
            }
        };

        onClickAnnuler = new View.OnClickListener() {
            public void onClick(View v) {
                // Cancel does not reach the host listener, so the saved network is left unchanged.
                getDialog().cancel();
            }
        };
    }

    private void display(){
        // Afficher les liste déroulante
        // Reseau Drop down elements
        if(reseaux.size()>0)
        {
            ArrayAdapter<Reseau> reseauArrayAdapter = new ArrayAdapter<Reseau>(getActivity(),android.R.layout.simple_spinner_item,reseaux);
            reseauArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting the ArrayAdapter data on the Spinner
            listeReseaux.setAdapter(reseauArrayAdapter);

            // sélectionner le réseau en cours
            for (int i=0; i<reseauArrayAdapter.getCount();i++)
            {
                Reseau tmpReseau = reseauArrayAdapter.getItem(i);
                if (tmpReseau.getIdBase() == _currentId)
                {
                    listeReseaux.setSelection(i);
                    break;
                }
            }

            chargementLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // An empty list closes the dialog at once and still notifies the host.
            _listener.onDismiss(getDialog());
            getDialog().dismiss();
        }

    }

    // Nécessaire pour le callback
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            _listener = (DialogInterface.OnDismissListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCompleteListener");
        }
    }

    //==============================================================================================
    // LISTENERS

    private View.OnClickListener onClickOk;
    private View.OnClickListener onClickAnnuler;

    //==============================================================================================
    // TACHE DE TELECHARGEMENT
    private class DownloadTask extends AsyncTask<String, Void, Reseaux> {

        @Override
        protected Reseaux doInBackground(String... urls) {

            // obtenir l'id session
            String idsession_path = getString(R.string.filename_idsession);
            // Without the session file, reseaux keeps its earlier value (null at first) and
            // webservice stays null, which onPostExecute uses to choose its message.
            if (GestFichier.TestFile(idsession_path))
            {
                idsession = GestFichier.Read(idsession_path);

                // Obtenir la liste des réseaux disponible
                webservice = new WS();
                reseaux = webservice.getReseauxIrrigation(idsession);
            }

            String p = DorvemexProperties.Read(getActivity(), "ReseauIrri");
            if(p!=null)
                _currentId = Integer.valueOf(p);

            return reseaux;
        }

        @Override
        protected void onPostExecute(Reseaux result) {
            if(result==null){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // A null webservice means the session file was missing, so that message is shown;
                // otherwise the web service's own error is shown.
                builder.setMessage(webservice != null ? webservice.getMessageErreur() : getString(R.string.session_sans_fichier))
                        .setCancelable(false)
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
                // The alert is a separate window, so it stays up after this dialog closes; the
                // host listener is not notified on this path.
                getDialog().dismiss();
            }
            else
            {
                reseaux = result;
                display();
            }
        }

    }

}
