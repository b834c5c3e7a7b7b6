package app.dorvemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.GestFichier;
import app.ws.WS;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Login screen. If a session-id file exists, the form is skipped and DerniereMesureActivity opens.
 */
public class DorvemexActivity extends DorvemexBaseActivity {

    TextView tw_error;
    EditText tb_user;
    EditText tb_mdp;
    CheckBox cb_savelogin;
    Button bt_login;

    WS webservice;
    GestFichier fichier = new GestFichier();
    private ProgressDialog pd = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        adaptEdgeToEdge();

        //Test connexion déjà faite
        String value = new String(getString(R.string.filename_idsession));
        boolean res = GestFichier.TestFile(value);
        // Only the presence of the session file is checked here. In this branch the form views are
        // not looked up, and this screen closes so that back does not return to an empty form.
        if (res) {
            Intent t = new Intent(getBaseContext(), DerniereMesureActivity.class);
            startActivity(t);
            finish();
        } else {
            tb_user = (EditText) findViewById(R.id.tb_email);

            //Récupération du login si enregistré
            value = new String(getString(R.string.filename_paramlogin));
            // Prefills the email saved by an earlier login made with the save box checked.
            boolean res2 = GestFichier.TestFile(value);
            if (res2) {
                String str = GestFichier.Read(value);
                Log.d("read", str);
                tb_user.setText(str);
            }
            tb_mdp = (EditText) findViewById(R.id.tb_mdp);
            cb_savelogin = (CheckBox) findViewById(R.id.cb_save);
            tw_error = (TextView) findViewById(R.id.tw_error);
            bt_login = (Button) findViewById(R.id.bt_connexion);
            bt_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    login(v);
                }
            });

            //Test si le login doit être pré-enregistré
            value = new String(getString(R.string.filename_paramlogin));
            // The checkbox mirrors whether a saved email file exists.
            res2 = GestFichier.TestFile(value);
            if (res2) {
                cb_savelogin.setChecked(true);
            } else {
                cb_savelogin.setChecked(false);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent i) {
        super.onNewIntent(i);

        //Test si la connexion a expirer

        String value = new String(getString(R.string.filename_idsession));
        boolean res = GestFichier.TestFile(value);

        if (res) {
            Intent t = new Intent(getBaseContext(), DerniereMesureActivity.class);
            startActivity(t);
        } else {
            GestFichier.Suppr(value);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Votre session a expirée. Veuillez vous reconnecter.")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent t = new Intent(getBaseContext(), DorvemexActivity.class);
                            startActivity(t);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    public void login(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tb_mdp.getWindowToken(), 0);

        // Not cancelable. It is dismissed when the fields are empty, or else when the Login task has
        // answered.
        pd = ProgressDialog.show(this, "", "Connexion", true, false);

        //On lance l'authentification après 5 secondes
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("comsagacvtivity", "ok");
                String email = tb_user.getText().toString();
                String mdp = tb_mdp.getText().toString();
                boolean isChecked = cb_savelogin.isChecked();

                // Both fields must be non-empty. Otherwise only the error text is shown and no
                // request is sent.
                if (!email.equalsIgnoreCase("") && !mdp.equalsIgnoreCase("")) {
                    //Si le mail doit être enregistré dans le téléphone (en vue d'un futur remplissage automatique)
                    if (isChecked) {
                        // Unchecking the box never deletes an email saved earlier.
                        String name = new String(getString(R.string.filename_paramlogin));
                        boolean res = GestFichier.TestFile(name);

                        //si déjà un fichier de mail
                        if (res) {
                            //Remplacement du mail
                            GestFichier.Suppr(name);
                            GestFichier.Write(name, email);
                        } else //si pas déjà un fichier mail : on crée le fichier
                            GestFichier.Write(name, email);
                    }
                    // Login sends the email and password checked above.
                    new Login().execute(email, mdp);

                } else { //si pas mdp ou id rempli

                    tw_error.setText(R.string.login_error1);
                    tw_error.setVisibility(View.VISIBLE);

                    if (pd != null) {
                        pd.dismiss();
                    }
                }
            }

        }, 5000);

    }

    /**
     * LoginResult treats a null session id as a failed login.
     */
    private class Login extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... args) {
            webservice = new WS();
            String email = args[0];
            String mdp = args[1];

            return webservice.getAuthentification(email, mdp);
        }

        protected void onPostExecute(String idsession) {
            LoginResult(idsession);
        }
    }

    private void LoginResult(String idSession) {
        if (pd != null)
            pd.dismiss();
        // Clears the password and shows webservice.getMessageErreur().
        if (idSession == null) {
            tb_mdp.setText("");
            tw_error.setText(webservice.getMessageErreur());
            tw_error.setVisibility(View.VISIBLE);
        } else {
            // The session id is written before the icon download and the token upload that follow.
            String name = getString(R.string.filename_idsession);

            // fichier enregistrant l'ID de session
            if (GestFichier.TestFile(name))
            {
                //Si le fichier existe déjà, on le supprime puis on le recrée
                GestFichier.Suppr(name);
                // DownloadIcones opens DerniereMesureActivity when it ends, whatever getImg did.
                GestFichier.Write(name, idSession);
            }
            else
                GestFichier.Write(name, idSession);


            //Téléchargement des icônes
            new DownloadIcones().execute();

            // sauvegarde du token FireBase
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    // A failed token fetch is only logged; the login still goes on.
                    if (!task.isSuccessful())
                        Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                    else
                    {
                        // Get new FCM registration token
                        String token = task.getResult();
                        GestFichier.Write(getString(R.string.filename_token),token);
                        // Reads the session id back from the file written above.
                        MyFirebaseMessagingService.updateServerToken(GestFichier.Read(name),token);
                    }
                }
            });
        }
    }

    /**
     * Always returns "OK", and the result is not checked before moving on.
     */
    private class DownloadIcones extends AsyncTask<String, Void, String>
    {
        protected String doInBackground(String... params)
        {
            webservice = new WS();
            webservice.getImg();

            return "OK";
        }

        protected void onPostExecute(String result)
        {
            DownloadIconResult(result);
        }
    }

    private void DownloadIconResult(String result)
    {
        Intent t = new Intent(getBaseContext(), DerniereMesureActivity.class);
        startActivity(t);
    }

    /**
     * fonction pour supprimer le mail préenregistré du formulaire
     */
    public void suppr_default_user(View view) {
        tb_user.setText("");
    }

    public void suppr_default_mdp(View view) {
        tb_mdp.setText("");
    }


}
