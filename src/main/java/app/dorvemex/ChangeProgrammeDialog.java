/*
 * Loads the irrigation programmes for the current network in the background, then lets the user
 * either start one at once or save it for a delayed launch. onCreateView hides the form and starts
 * DownloadTask. Its result fills the programme spinner through display, and each programme
 * selection refills the day spinner from that programme's day count. In calendar mode, OK asks for
 * confirmation and then runs StartProgrammeTask, using the session and network ids that
 * DownloadTask stored in fields. In deferred mode, OK writes the choice to properties and opens
 * OffsetProgrammeDialog. The host activity must implement DialogInterface.OnDismissListener, and
 * it is notified when loading returns null or a launch succeeds.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.model.irrigation.Programme;
import app.model.irrigation.Programmes;
import app.util.DorvemexProperties;
import app.util.DialogHelper;
import app.util.GestFichier;
import app.ws.WS;

import java.util.ArrayList;
import java.util.List;

public class ChangeProgrammeDialog extends AppCompatDialogFragment {

    /**
     * Set in onAttach and used only to reach the support fragment manager that shows
     * OffsetProgrammeDialog.
     */
    private FragmentActivity myContext;

    /**
     * The host activity itself, cast in onAttach; notified before this dialog closes on a null
     * download or a successful launch.
     */
    private DialogInterface.OnDismissListener _listener;

    // --- layouts
    LinearLayout contentLayout, chargementLayout;

    // --- Widgets graphique
    Spinner listeProgrammes;
    /**
     * Spinner positions are 0-based, while the day numbers sent or saved are 1-based, so every
     * reader adds 1 to the position.
     */
    Spinner listeJours;
    RadioButton radioCalendaire;
    RadioButton radioDiffere;

    // liste des programmes
    private Programmes programmes = null;

    // WS
    private WS webservice;

    // l'idbase du reseau en cours
    private String idReseau;

    //Session
    private String idSession;

    // Tâche en cours, annulée si le dialogue se ferme avant sa fin
    private AsyncTask<String, Void, ?> tache;

    //==============================================================================================
    // INITIALISATION ET CREATION DU DIALOGUE
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before the dialog is built so that the custom dialog theme applies to
        // it.
        this.setStyle(STYLE_NORMAL, R.style.DorvemexDialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.choix_programme, container);

        getDialog().setTitle("Lancer un programme");

        listeProgrammes = (Spinner) v.findViewById(R.id.listeProgrammes);
        listeJours = (Spinner) v.findViewById(R.id.listeJours);
        radioCalendaire = (RadioButton) v.findViewById(R.id.rb_mode_calendaire);
        radioDiffere = (RadioButton) v.findViewById(R.id.rb_mode_differe);
        contentLayout = (LinearLayout) v.findViewById(R.id.contentLayout);
        chargementLayout = (LinearLayout) v.findViewById(R.id.chargementLayout);

        // Must run before the buttons are wired, because the listener fields are still null until
        // this call assigns them.
        initListeners();

        Button btnOk = (Button) v.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(onClickOk);

        Button btnCancel = (Button) v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(onClickAnnuler);

        // INVISIBLE keeps the form's space in the layout while the loading layout shows; display
        // makes the form visible once the list has arrived.
        contentLayout.setVisibility(View.INVISIBLE);
        // The task is kept in tache so onDestroyView can cancel it; a cancelled AsyncTask skips
        // onPostExecute, so it never touches views that are gone.
        tache = new DownloadTask().execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Passing false lets a running web call finish, but its result is then dropped instead of
        // reaching onPostExecute.
        tache.cancel(false);
        super.onDestroyView();
    }

    private void initListeners(){
        onClickOk = new View.OnClickListener() {
            public void onClick(View v) {

                // If neither radio button is checked, the click does nothing and the dialog stays
                // open.
                if (radioCalendaire.isChecked())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    // 2. Chain together various setter methods to set the dialog characteristics
                    builder.setMessage("Confirmez-vous le lancement du programme?")
                            .setCancelable(false)
                            .setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // affichage du chargement
                                    chargementLayout.setVisibility(View.VISIBLE);
                                    // The loading layout replaces the form until
                                    // StartProgrammeTask.onPostExecute restores it.
                                    contentLayout.setVisibility(View.GONE);

                                    // Replacing tache means that closing the dialog now cancels
                                    // the launch instead of the finished download.
                                    tache = new StartProgrammeTask().execute();
                                }
                            })
                            .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                                // "Non" only closes the confirmation; the programme dialog stays
                                // open for another choice.
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });

                    // 3. Get the AlertDialog from create()
                    AlertDialog dialog = builder.create();

                    dialog.show();
                }
                else if (radioDiffere.isChecked())
                {
                    Programme selectedProgramme = (Programme) listeProgrammes.getSelectedItem();
                    // Position 0 is "Jour 1", so +1 gives the day number; with no selection the
                    // position is -1 and the day becomes 0.
                    int selectedJour = listeJours.getSelectedItemPosition()+1;

                    // sauvegarde les paramètre du programme d'irrigation
                    DorvemexProperties.Write(getContext(), "ProgrammeIrriDecale", String.valueOf(selectedProgramme.getId()));
                    DorvemexProperties.Write(getContext(), "JourIrriDecale", String.valueOf(selectedJour));
                    // Together the three keys hold the deferred launch: the programme id, the
                    // 1-based day and an hour of 0.
                    DorvemexProperties.Write(getContext(), "HeureIrriDecale", String.valueOf(0));

                    OffsetProgrammeDialog offsetProgrammeDialog = new OffsetProgrammeDialog();
                    offsetProgrammeDialog.setControleDirect(false);
                    DialogHelper.showDialog(myContext.getSupportFragmentManager(), offsetProgrammeDialog);

                    // Unlike a successful immediate launch, this path closes without notifying the
                    // host listener.
                    getDialog().dismiss();
                }
            }
        };

        onClickAnnuler = new View.OnClickListener() {
            public void onClick(View v) {
                // cancel rather than dismiss; the host listener is not called by this class on
                // this path.
                getDialog().cancel();
            }
        };

        onSelectProgramme = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Each programme selection rebuilds the day list, since the number of days differs
                // per programme.
                PopulateJours();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        };
    }

    /**
     * Runs on the UI thread after DownloadTask succeeds; the programme list must be non-null here.
     */
    private void display(){
        // Spinner Drop down elements
        if(programmes.size()>0)
        {
            ArrayAdapter<Programme> programmeArrayAdapter = new ArrayAdapter<Programme>(getActivity(),android.R.layout.simple_spinner_item,programmes);

            programmeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            listeProgrammes.setAdapter(programmeArrayAdapter);
            // The listener is attached after the adapter so that the adapter's initial selection
            // fills the day spinner through PopulateJours.
            listeProgrammes.setOnItemSelectedListener(onSelectProgramme);

            chargementLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // With an empty list, the loading layout stays visible behind this alert, and its OK
            // closes the dialog without notifying the host.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle("Dorvemex");
            alertDialog.setMessage("Aucun programme disponible");
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getDialog().dismiss();
                }
            });
            alertDialog.show();
        }
    }

    private AdapterView.OnItemSelectedListener onSelectProgramme;

    /**
     * Builds one label per day of the selected programme; a day count of 0 or less leaves the day
     * spinner empty.
     */
    private void PopulateJours() {

        Programme selectedProgramme = (Programme) listeProgrammes.getSelectedItem();

        List<String> listJours = new ArrayList<String>();
        // For example, a count of 3 gives "Jour 1", "Jour 2" and "Jour 3", which map back to days
        // 1 to 3 through position + 1.
        int nbJour = selectedProgramme.getNbJours();
        for (int i=1; i<=nbJour; i++)
            listJours.add("Jour " + i);

        ArrayAdapter<String> listeJoursArrayAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listJours);
        listeJoursArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listeJours.setAdapter(listeJoursArrayAdapter);

    }

    // Nécessaire pour le callback
    @Override
    public void onAttach(Activity activity) {
        // The context is stored before the listener cast, so it is kept even if that cast fails.
        this.myContext = (FragmentActivity)activity;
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
    // PROGRAMME IRRIGATION: lancer le programme
    private class StartProgrammeTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... strings) {
            Programme selectedProgramme = (Programme) listeProgrammes.getSelectedItem();
            int selectedJour = listeJours.getSelectedItemPosition()+1;

            // update le programme
            webservice = new WS();
            // The WS instance is kept in the field so that onPostExecute can read its error
            // message when the result is null.
            return webservice.setProgrammeIrrigation(idSession, idReseau, selectedProgramme.getId(), selectedJour);
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // The form comes back whatever the outcome, so after a failure the user can pick again
            // and retry.
            chargementLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            // null (the WS error message) or false (refused) is a failure: the message is shown
            // and the dialog stays open. true notifies the host and closes.
            if (result==null || !result)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(result == null ? webservice.getMessageErreur() : "Le lancement du programme a échoué.")
                        .setCancelable(false)
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }else{
                // The host is told before the dialog closes, receiving this dialog as the
                // dismissed interface.
                _listener.onDismiss(getDialog());
                getDialog().dismiss();
            }

        }

    }

    //==============================================================================================
    // TACHE DE TELECHARGEMENT
    private class DownloadTask extends AsyncTask<String, Void, Programmes> {

        @Override
        protected Programmes doInBackground(String... urls) {
            // Without the session file no web call is made, null is returned, and onPostExecute
            // notifies the host and closes.
            String idsession_path = getString(R.string.filename_idsession);
            if (GestFichier.TestFile(idsession_path))
            {
                idSession = GestFichier.Read(idsession_path);

                // Reads the network id that ChangeReseauDialog saves under the same "ReseauIrri"
                // key.
                idReseau = DorvemexProperties.Read(getActivity(), "ReseauIrri");

                // Obtenir la liste des programmes disponible
                return new WS().getProgrammesIrrigation(idSession, idReseau);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Programmes result) {

            // A null result covers both a missing session file and a null answer from the web
            // service.
            if(result==null){
                _listener.onDismiss(getDialog());
                getDialog().dismiss();
            }
            else
            {
                programmes = result;
                display();
            }

        }

    }

}
