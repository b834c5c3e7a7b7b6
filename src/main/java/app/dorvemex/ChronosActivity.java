/*
 * Shows the chronos of the user's cartes one carte at a time, and lets the user add a chrono, stop
 * a running one and switch between active-only and all chronos. onCreate, and later Update, show a
 * progress dialog and start a DownloadTask that reads the session id from a file and fetches the
 * cartes. Its onPostExecute stores them and calls display, which builds the bandeau buttons and
 * clicks the remembered one; that button's listener then renders the carte's chronos into
 * frameContent. The chosen carte id lives in curSelCarteId and in the CarteChrono property, so a
 * reload or a new launch reselects it. Stopping a chrono goes through a confirmation, a
 * StopChronoTask and then another reload.
 */
package app.dorvemex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import app.model.Carte;
import app.model.Cartes;
import app.model.Chrono;
import app.util.DialogHelper;
import app.util.DorvemexProperties;
import app.util.GestFichier;
import app.util.ProgressDialogHelper;
import app.ws.WS;

import java.util.ArrayList;

public class ChronosActivity extends DorvemexBaseActivity implements DialogInterface.OnDismissListener
{
    /**
     * Shared progress dialog. onCreate, Update and the stop confirmation each replace it, and the
     * tasks' onPostExecute dismiss whichever one is current.
     */
    private ProgressDialog pd = null;
    /**
     * Last cartes received from the server. It is null until the first successful DownloadTask,
     * and DownloadTask hands it back unchanged when no session file exists.
     */
    private Cartes cartes = null;
    /**
     * When true, DownloadTask passes true to getChronos and the labels name the active list.
     * onClickActifs flips it, DownloadTask reads it on its background thread, and the empty-list
     * message reads it too.
     */
    private Boolean actifsOnly = true;

    /**
     * Id of the carte to select after the next reload. The value -1 means no choice, and display
     * then falls back to the first bandeau button.
     */
    private int curSelCarteId = -1;
    /**
     * Last chrono email of the carte rendered most recently. It is saved as CarteChronoEmail when
     * a new chrono is requested.
     */
    private String curChronoEmails = "";

    /**
     * The views of this instance, found by onCreate.
     */
    BandeauCartes bandeauCartes;

    TextView tv_liste_titre;
    TextView tv_no_chrono;
    TextView tv_nom;

    Button newChrono;
    Button chronoActifsOnly;

    LinearLayout frameContent;

    /**
     * Built by initClickButtons, which onCreate calls before attaching them; attaching them
     * earlier would register null listeners.
     */
    private View.OnClickListener onClickCarteBouton,onClickAddChrono,onStopChrono,onClickActifs,onClickRefresh;
    HorizontalScrollView scroll;

    private String idsession;

    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.chronos);
        adaptEdgeToEdge();
        // Not cancelable; DownloadTask.onPostExecute dismisses it.
        this.pd = ProgressDialog.show(this, "", this.getResources().getString(R.string.DownloadTask_update), true, false);

        bandeauCartes = (BandeauCartes) (this.findViewById(R.id.layoutonglet));
        scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        frameContent = (LinearLayout) findViewById(R.id.framelayout);

        // Touches on the content area are offered first to the bandeau's gesture detector. They
        // count as consumed only when the detector handles them.
        frameContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (bandeauCartes.getGestureDetector().onTouchEvent(event))
                    return true;
                else
                    return false;
            }
        });

        // Stays hidden until display finds a carte button to click, so nothing is shown before a
        // carte is rendered.
        frameContent.setVisibility(View.INVISIBLE);

        tv_nom = (TextView)findViewById(R.id.tv_Header_nom);
        tv_liste_titre = (TextView)findViewById(R.id.tv_liste_titre);
        tv_no_chrono = (TextView)findViewById(R.id.tv_no_chrono);
        chronoActifsOnly = (Button) findViewById(R.id.bt_actif);
        newChrono = (Button) findViewById(R.id.bt_add);

        tv_liste_titre.setPaintFlags(tv_liste_titre.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Labels must match actifsOnly before the first load. With the default true, the button
        // offers all chronos and the title names the active list.
        toggle_chrono_actifs_libelles();
        initClickButtons();

        Button btn = (Button) findViewById(R.id.btnRefresh);
        btn.setOnClickListener(onClickRefresh);
        chronoActifsOnly.setOnClickListener(onClickActifs);
        newChrono.setOnClickListener(onClickAddChrono);

        // Set a Toolbar to replace the ActionBar.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myToolbar);

        // Restores the carte chosen earlier. The value is written with String.valueOf of an int
        // id, so it can be "-1", which display treats as no choice.
        String carteChrono = DorvemexProperties.Read(this, "CarteChrono");
        if(carteChrono != null && !carteChrono.isEmpty())
        {
            curSelCarteId = Integer.parseInt(carteChrono);
        }

        new DownloadTask().execute();
    }

    /**
     * Sets the title to the current filter and the button text to the other filter, so it must run
     * after every change of actifsOnly.
     */
    private void toggle_chrono_actifs_libelles()
    {
        if(actifsOnly)
        {
            chronoActifsOnly.setText(this.getResources().getText(R.string.chrono_voir_tous));
            tv_liste_titre.setText(this.getResources().getString(R.string.chronos_liste_actifs));
        }
        else
        {
            chronoActifsOnly.setText(this.getResources().getText(R.string.chrono_voir_actifs));
            tv_liste_titre.setText(this.getResources().getString(R.string.chronos_liste));
        }
    }

    /**
     * Called only after DownloadTask has set cartes. With no cartes it hides the content and shows
     * an alert. Otherwise it rebuilds the bandeau, then clicks the button of curSelCarteId, or the
     * first button if that carte is absent, so onClickCarteBouton does the rendering.
     */
    public void display()
    {
        if(cartes.getCartes().size()==0)
        {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle("Dorvemex");
            alertDialog.setMessage("Vous n'avez sélectionné aucune carte ou les cartes sélectionnées ne sont pas configurées pour les chronos.");
            frameContent.setVisibility(View.INVISIBLE);
            alertDialog.setButton("OK", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which) {}
            });
            alertDialog.show();
        }
        else
        {
            ArrayList<Carte> cartesList = cartes.getCartes();

            //Insérer les boutons des cartes dans le bandeau supérieur
            bandeauCartes.generateCartesBandeau(this, onClickCarteBouton,cartesList);

            // on sélectionne le bouton correspondant à la dernière carte active
            Button btn = null;
            if(curSelCarteId != -1)
                btn = bandeauCartes.buttonForCarteId(curSelCarteId);
            if(btn == null)
                btn = bandeauCartes.buttonAtIndex(0);

            // When no button is found the content stays hidden and nothing is rendered.
            if(null != btn) {
                frameContent.setVisibility(View.VISIBLE);
                btn.performClick();
            }
        }
    }

    private void initClickButtons()
    {
        // Takes the current selection from the bandeau and persists it together with the last
        // chrono email before NewChronoDialog is shown.
        onClickAddChrono = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(bandeauCartes != null)
                {
                    curSelCarteId = bandeauCartes.getSelCarteId();
                }

                DorvemexProperties.Write(ChronosActivity.this, "CarteChrono", String.valueOf(curSelCarteId));
                DorvemexProperties.Write(ChronosActivity.this, "CarteChronoEmail", String.valueOf(curChronoEmails));

                NewChronoDialog dialog = new NewChronoDialog();
                DialogHelper.showDialog(getSupportFragmentManager(), dialog);
            }
        };
        // The clicked button's view id is the carte id, compared with each carte in cartes. For
        // the matching carte the frame is cleared first, so repeated clicks don't stack cards, and
        // then one chrono card is inflated per chrono.
        onClickCarteBouton = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                String message = "Récupération des données";
                ProgressDialogHelper.showWaitingDialog(ChronosActivity.this,null,500,"",message);

                int id = v.getId();

                bandeauCartes.selectCarte(ChronosActivity.this, v, scroll);

                frameContent.removeAllViews(); // efface tous les calques

                for(Carte carte : cartes.getCartes())
                {
                    if(carte.getId() == id)
                    {
                        tv_nom.setText(carte.getSonde());
                        curChronoEmails = carte.getChronosLastEmail();

                        // The message chosen follows actifsOnly, the flag the list was fetched
                        // with.
                        if(carte.getChronos().isEmpty())
                        {
                            tv_no_chrono.setVisibility(View.VISIBLE);

                            if (actifsOnly)
                                tv_no_chrono.setText(ChronosActivity.this.getResources().getString(R.string.chronos_no_actifs));
                            else
                                tv_no_chrono.setText(ChronosActivity.this.getResources().getString(R.string.chronos_no));
                        }
                        else
                        {
                            tv_no_chrono.setVisibility(View.GONE);

                            for(Chrono chrono : carte.getChronos())
                            {
                                LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                LinearLayout layout = (LinearLayout) li.inflate(R.layout.chrono, null);
                                frameContent.addView(layout);

                                // Recuperer les elements de la vignette
                                TextView txtDateLancement = (TextView)layout.findViewById(R.id.txtDateLancement);
                                TextView txtSeuil = (TextView)layout.findViewById(R.id.txtSeuil);
                                RelativeLayout layoutLibelleEncours = (RelativeLayout)layout.findViewById(R.id.layoutLibelleEncours);
                                RelativeLayout layoutEncours = (RelativeLayout)layout.findViewById(R.id.layoutEncours);
                                TextView txtDateDerniereMesure = (TextView)layout.findViewById(R.id.txtDateDerniereMesure);
                                TextView txtCumul = (TextView)layout.findViewById(R.id.txtCumul);
                                RelativeLayout layoutTermine = (RelativeLayout)layout.findViewById(R.id.layoutTermine);
                                TextView txtTermine = (TextView)layout.findViewById(R.id.txtTermine);
                                RelativeLayout layoutInterrompre = (RelativeLayout)layout.findViewById(R.id.layoutInterrompre);
                                Button btStop = (Button)layout.findViewById(R.id.bt_stop);

                                // Alimenter les differents champs de la vignette
                                txtDateLancement.setText(chrono.getDateDebut());
                                txtSeuil.setText(ChronosActivity.this.getResources().getString(R.string.chrono_valeurs,chrono.getSeuil()));

                                // Running chronos and chronos being interrupted show the measure
                                // rows; every other state hides them and shows only the status
                                // line.
                                if((chrono.getEtat() == Chrono.ETAT_ENCOURS) || (chrono.getEtat() == Chrono.ETAT_EN_COURS_INTERRUPTION))
                                {
                                    // Equal dates mean no measure since launch. For example, if
                                    // dateValeurs and dateDebut are the same string, both measure
                                    // rows are hidden.
                                    if(!chrono.getDateValeurs().equals(chrono.getDateDebut()))
                                    {
                                        txtDateDerniereMesure.setText(chrono.getDateValeurs());
                                        txtCumul.setText(ChronosActivity.this.getResources().getString(R.string.chrono_valeurs, chrono.getValeur()));
                                    }
                                    else // pas de mesure, on cache cette partie du tableau
                                    {
                                        layoutLibelleEncours.setVisibility(View.GONE);
                                        layoutEncours.setVisibility(View.GONE);
                                    }

                                    // While an interruption is in progress there is no stop
                                    // button, only the status text.
                                    if(chrono.getEtat() == Chrono.ETAT_EN_COURS_INTERRUPTION) // en cours d'interruption
                                    {
                                        txtTermine.setText(R.string.chrono_en_cours_interruption);
                                        layoutInterrompre.setVisibility(View.GONE);
                                    }
                                    else // lancé, on propose donc le STOP
                                    {
                                        // The chrono id travels in the button tag and is read back
                                        // as an int by onStopChrono.
                                        btStop.setTag(chrono.getId()); // marquage stop
                                        btStop.setOnClickListener(onStopChrono); // clic stop
                                        layoutTermine.setVisibility(View.GONE);
                                    }
                                }
                                else // Interrompu ou terminé
                                {
                                    // Finished, interrupted and unknown states have no current
                                    // measure to show.
                                    layoutLibelleEncours.setVisibility(View.GONE);
                                    layoutEncours.setVisibility(View.GONE);

                                    // Interrupted and finished chronos show their end date and
                                    // value. A chrono being created shows a fixed text, and any
                                    // other state gets an empty line.
                                    if(chrono.getEtat() == Chrono.ETAT_INTERROMPU) // Interrompu
                                        txtTermine.setText(ChronosActivity.this.getResources().getString(R.string.chrono_interrompu,
                                                chrono.getDateFin(),chrono.getValeur()));
                                    else if(chrono.getEtat() == Chrono.ETAT_TERMINE) // Termine
                                        txtTermine.setText(ChronosActivity.this.getResources().getString(R.string.chrono_termine,
                                                chrono.getDateFin(),chrono.getValeur()));
                                    else if(chrono.getEtat() == Chrono.ETAT_EN_COURS_CREATION) // en cours de creation
                                        txtTermine.setText(ChronosActivity.this.getResources().getString(R.string.chrono_en_cours_creation));
                                    else
                                        txtTermine.setText("");

                                    // Only ETAT_ENCOURS keeps the stop row.
                                    layoutInterrompre.setVisibility(View.GONE);
                                }
                            }
                        }

                        // Memorisation de la derniere carte active
                        // Si ce n'est pas la derniere carte active, on la memorise
                        String temp = String.valueOf(carte.getId());
                        // Persisted so the next launch reselects this carte; the write is skipped
                        // when the stored value already matches.
                        if(!temp.equals(DorvemexProperties.Read(ChronosActivity.this, "CarteChrono")))
                            DorvemexProperties.Write(ChronosActivity.this, "CarteChrono", temp);
                    }
                }
            }
        };
        // Captures the bandeau selection so display reselects the same carte after the reload.
        onClickRefresh = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(bandeauCartes != null)
                {
                    curSelCarteId = bandeauCartes.getSelCarteId();
                }

                Update();
            }
        };
        onClickActifs = new View.OnClickListener() {
            public void onClick(View v) {

                // Flipped before Update, so the new DownloadTask fetches with the new filter; the
                // labels change right after the task starts.
                actifsOnly = !actifsOnly; // MaJ etat bouton


                if (bandeauCartes != null) {
                    curSelCarteId = bandeauCartes.getSelCarteId();
                }

                Update();

                toggle_chrono_actifs_libelles();
            }
        };
        // Asks for confirmation first. Only "Oui" shows the progress dialog and starts
        // StopChronoTask with the chrono id as a string; "Non" does nothing.
        onStopChrono = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(bandeauCartes != null)
                {
                    curSelCarteId = bandeauCartes.getSelCarteId();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(ChronosActivity.this);
                // The tag holds the boxed id set during rendering, so this cast unboxes it.
                final int idChrono = (int)(v.getTag());
                builder.setMessage(R.string.chrono_confirm_interruption).setCancelable(false)
                        .setPositiveButton("Oui",new DialogInterface.OnClickListener()
                        {public void onClick(DialogInterface dialog, int id)
                            {
                                pd = ProgressDialog.show(ChronosActivity.this, "",
                                        ChronosActivity.this.getResources().getString(R.string.DownloadTask_update), true,false);
                                new StopChronoTask().execute(String.valueOf(idChrono));
                            }
                        })
                    .setNegativeButton("Non",new DialogInterface.OnClickListener()
                        {public void onClick(DialogInterface dialog, int id){}});
                AlertDialog alert = builder.create();
                alert.show();

            }
        };
    }

    private class DownloadTask extends AsyncTask<String, Void, Cartes>
    {
        /**
         * Reads the session id from its file and asks the server for the cartes using the current
         * actifsOnly. Without a session file it returns the cartes field, which is null before any
         * successful load.
         */
        protected Cartes doInBackground(String... args)
        {
            Log.i("MyApp", "Background thread starting");

            String filename = ChronosActivity.this.getString(R.string.filename_idsession);
            if (GestFichier.TestFile(filename))
            {
                idsession= GestFichier.Read(filename);
                // ws is a shared field, not a local, so StopChronoTask and other code can later
                // read its error message.
                ws = new WS();
                return ws.getChronos(idsession,actifsOnly);
            }
            return cartes;
        }

        protected void onPostExecute(Cartes cartes)
        {
            if (pd != null)
                pd.dismiss();

            // A null result, whether from the server or from the unset field, goes to ErrorMessage
            // and nothing is redrawn.
            if (cartes == null)
                ErrorMessage();
            else
            {
                // The field is set only here, so a failed refresh keeps the cartes the bandeau shows.
                ChronosActivity.this.cartes = cartes;
                display();
            }
        }
    }

    /**
     * Callers set curSelCarteId before calling this, so the display after the reload reselects
     * that carte.
     */
    private void Update()
    {
        pd = ProgressDialog.show(this, "", this.getResources().getString(R.string.DownloadTask_update), true,false);
        new DownloadTask().execute();
    }

    /**
     * Any dialog that reports its dismissal to this activity triggers a reload, so the list
     * reflects what the dialog changed.
     */
    public void onDismiss(DialogInterface dialog) { Update(); }

    private class StopChronoTask extends AsyncTask<String, Void, Boolean>
    {
        /**
         * The result is null when there is no session file or stopChrono returns null. Any
         * non-null Boolean, true or false, leads to a reload.
         */
        protected Boolean doInBackground(String... idchrono)
        {
            Boolean result = null;
            String filename = ChronosActivity.this.getString(R.string.filename_idsession);
            if (GestFichier.TestFile(filename))
            {
                idsession= GestFichier.Read(filename);
                ws = new WS();
                result = ws.stopChrono(idsession, idchrono[0]);
            }
            return result;
        }

        protected void onPostExecute(Boolean result)
        {
            if (pd != null)
                pd.dismiss();

            if (result == null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChronosActivity.this);
                // The message is read from ws, the field most recently assigned by a task.
                builder.setMessage(ws.getMessageErreur()).setCancelable(false).setPositiveButton("OK",null);
                AlertDialog alert = builder.create();
                alert.show();
            }
            else
            {
                ChronosActivity.this.Update();
            }
        }
    }
}
