/*
 * Dialog that collects a threshold and a list of e-mail addresses, validates them, asks for
 * confirmation, then creates a chrono through the web service. The OK button checks the fields and
 * either lists the errors or starts CreateChronoTask behind a loading panel. The task sends the
 * session id, the card id saved under "CarteChrono", the threshold and the addresses. On success
 * it tells the host activity, through its OnDismissListener, and closes; on failure it restores
 * the form and shows an error.
 */
package app.dorvemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialogFragment;

import app.util.DorvemexProperties;
import app.util.GestFichier;
import app.util.MathHelper;
import app.ws.WS;

public class NewChronoDialog extends AppCompatDialogFragment{

  EditText et_seuil;
  Emails cmp_emails;


  private WS webservice;
  private String idSession;
  /**
   * The host activity, cast in onAttach. Only a successful creation calls it.
   */
  private DialogInterface.OnDismissListener _listener;

  LinearLayout chargementLayout;
  LinearLayout contentLayout;

  private View.OnClickListener onClickOk,onClickAnnuler;

  // Création en cours, annulée si le dialogue se ferme avant sa fin
  private NewChronoDialog.CreateChronoTask task;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The style must be set before super.onCreate for the fragment to apply it.
    setStyle(STYLE_NORMAL, R.style.DorvemexDialog);

    super.onCreate(savedInstanceState);

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.new_chrono, container);
    getDialog().setTitle("Nouveau chrono");

    et_seuil = (EditText)rootView.findViewById(R.id.et_seuil);
    contentLayout = (LinearLayout)rootView.findViewById(R.id.contentLayout);
    chargementLayout = (LinearLayout)rootView.findViewById(R.id.chargementLayout);

    cmp_emails = (Emails)rootView.findViewById(R.id.emails);
    // The threshold field is limited by DecimalDigitsInputFilter(5, 1); MathHelper then validates
    // the value on OK.
    et_seuil.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(5,1)});
    // The e-mail list is prefilled from the "CarteChronoEmail" property.
    cmp_emails.populate(DorvemexProperties.Read(getContext(), "CarteChronoEmail"));

    this.initClickButtons();

    Button button = (Button)rootView.findViewById(R.id.btnOK);
    button.setOnClickListener(onClickOk);
    button = (Button)rootView.findViewById(R.id.btnCancel);
    button.setOnClickListener(this.onClickAnnuler);

    return rootView;
  }


  private void initClickButtons(){

    this.onClickOk = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each error is appended after a newline, so all problems appear together in one alert
        // under the chrono_erreurs heading.
        String erreurs="";


        if (et_seuil.getText().length() < 1)
          erreurs += "\n" + getResources().getText(R.string.chrono_erreur_no_seuil);
        else
        {
          if (!MathHelper.validNumber(et_seuil.getText().toString(), 0.1f))
          {
            erreurs += "\n" + getResources().getText(R.string.chrono_erreur_seuil_invalide);
          }
        }

        if (cmp_emails.getEmails().length() < 1) {
          erreurs += "\n" + getResources().getText(R.string.chrono_erreur_no_email);
        }
        else{
          // validate() returns an empty string when the addresses are accepted; any other text is
          // appended as is.
          String err_mail =  cmp_emails.validate();
          if (!err_mail.equals("")){
            erreurs += err_mail;
          }
        }

        if (!erreurs.equals("")){
          AlertDialog.Builder  builder = new AlertDialog.Builder(NewChronoDialog.this.getContext());
          builder
                  .setMessage(getResources().getText(R.string.chrono_erreurs) + erreurs)
                  .setPositiveButton(R.string.bt_valider,null);

          AlertDialog alert = builder.create();
          alert.show();
        }else {
          AlertDialog.Builder builder = new AlertDialog.Builder(NewChronoDialog.this.getContext());
          builder.setMessage(R.string.chrono_confirm_creation)
                  .setCancelable(false)
                  .setPositiveButton("Oui",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                              // The form is swapped for the loading panel so it cannot be edited
                              // while the task reads it.
                              chargementLayout.setVisibility(View.VISIBLE);
                              contentLayout.setVisibility(View.GONE);
                              task = new NewChronoDialog.CreateChronoTask();
                              task.execute();
                            }
                          })
                  .setNegativeButton("Non",
                          new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                              return;

                            }
                          });

          AlertDialog alert = builder.create();
          alert.show();
        }

      }
    };

    this.onClickAnnuler = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel closes the dialog without calling the host listener, so the host does not reload.
        NewChronoDialog.this.getDialog().cancel();
      }
    };

  }//fonction

  @Override
  public void onDestroyView() {
    // cancel(false) does not interrupt a web call already in progress. AsyncTask does, however,
    // skip onPostExecute afterwards, so the task never touches the destroyed views.
    if (task != null)
      task.cancel(false);
    super.onDestroyView();
  }

  @Override
  public void onAttach(Activity activity){
    super.onAttach(activity);
    try {
      // Any hosting activity must implement DialogInterface.OnDismissListener, or attaching
      // throws.
      _listener = (DialogInterface.OnDismissListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement OnCompleteListener");
    }
  }




  private class CreateChronoTask extends AsyncTask<String, Void, Boolean> {

    protected Boolean doInBackground(String... strings) {

      // Stays null when there is no session file; onPostExecute uses that null to pick its
      // message.
      Boolean resultat = null;

      String file = getString(R.string.filename_idsession);

      if (GestFichier.TestFile(file)) {

        String idCarte = DorvemexProperties.Read(getContext(), "CarteChrono");
        // recuperation de l'id de session
        idSession = GestFichier.Read(file);

        String seuil = et_seuil.getText().toString();
        String emails = cmp_emails.getEmails();

        webservice = new WS();

        resultat = webservice.createChrono(idSession,idCarte,seuil,emails);

      }

      return resultat;
    }


    protected void onPostExecute(Boolean resultat) {
      chargementLayout.setVisibility(View.GONE);
      contentLayout.setVisibility(View.VISIBLE);

      if (resultat == null || !resultat){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message depends on the result. A false result gives a fixed failure text. A null
        // result with a WS instance gives the service's error message. A null result with no WS
        // instance means the session file was missing.
        builder.setMessage(resultat != null ? "La création du chrono a échoué." : webservice != null ? webservice.getMessageErreur() : getString(R.string.session_sans_fichier))
                .setCancelable(false)
                .setPositiveButton("OK",null);
        AlertDialog alert = builder.create();
        alert.show();

      } else{
        // The host is notified before the dialog closes, so it can reload its data.
        _listener.onDismiss(NewChronoDialog.this.getDialog());
        NewChronoDialog.this.getDialog().dismiss();
      }


    }

  }//class



}//dialog
