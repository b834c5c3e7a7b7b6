/*
 * Covers the edge rules of the irrigation screen. These are resuming a paused program and picking
 * quarters on the hour scale, what a non-administrator may see and do, opening with no network
 * configured, and the failures raised by refused commands, lost sessions, a dialog restored after
 * rotation and a back press during loading. The tests reuse the static helpers of IrrigationTest
 * to open the screen as a given user and to read views in the fragment tagged "dialog".
 */
package app.dorvemex;

import static app.dorvemex.IrrigationTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.util.DorvemexProperties;
import app.util.GestFichier;

/** Les règles de l'écran d'irrigation : reprise, échelle des heures, droits, aucun réseau. */
@RunWith(RobolectricTestRunner.class)
public class IrrigationReglesTest extends TestHote {

    @Test
    public void repriseEtEchelleDesHeures() throws Exception {
        // Le fichier de données met "Goutte-à-goutte" en pause à 540 minutes : jour 1, 09:00
        Activity a = ouvrir("admin", "admin123", "2");
        a.findViewById(R.id.btnReprendreProgramme).performClick();
        // The resume dialog fills its program text after loading, so the test waits for that text
        // before reading it.
        attendreDialogue(a, R.id.programmeText);
        assertEquals("Goutte-à-goutte Jour 1", vueTexte(a, R.id.programmeText) + " " + vueTexte(a, R.id.spinner_jour));
        PlanningIrrigation planning = (PlanningIrrigation) vue(a, R.id.planning);
        assertEquals("09:00", planning.getQuartSelStr());
        // Touches sur l'échelle des heures (trait du quart q à (q + 1) * 20 px) ; hors échelle : rien
        View echelle = ((ViewGroup) planning.getChildAt(0)).getChildAt(0);
        // Worked values: x = (q + 1) * 20 gives 20, 760, 1900 and 1960 px. Quarter 37 is 555
        // minutes, or 09:15, and quarter 94 is 23:30. Quarter 97 lies past the 96 quarters of a
        // day, so the selection keeps 23:30.
        int[] quarts = {0, 37, 94, 97};
        String[] attendus = {"00:00", "09:15", "23:30", "23:30"};
        for (int i = 0; i < quarts.length; i++) {
            // A single ACTION_DOWN is enough to move the selection.
            echelle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (quarts[i] + 1) * 20, 5, 0));
            assertEquals(attendus[i], planning.getQuartSelStr());
        }
    }

    @Test
    public void nonAdministrateur() throws Exception {
        // Network 1 is running a program, so the technician sees its name but none of the stop,
        // modify or pause buttons.
        Activity a = ouvrir("technicien", "tech123", "1");
        assertEquals("Printemps (2/2)", texte(a, R.id.txtProgramme));
        assertTrue(!visible(a, R.id.btnStopProgramme) && !visible(a, R.id.btnModififierCoursProgramme) && !visible(a, R.id.btnPauseProgramme));
        // Une commande que le serveur refuse : le message d'erreur
        a.findViewById(R.id.btnStopProgramme).performClick();
        // Idling runs the click handler, so the confirmation dialog exists before confirmer()
        // clicks its positive button.
        shadowOf(Looper.getMainLooper()).idle();
        confirmer();
        attendre(() -> "L'opération demandée est invalide.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // On network 2 the program is stopped, and the technician gets neither the new-program
        // layout nor the resume layout.
        Activity b = ouvrir("technicien", "tech123", "2");
        assertEquals("La programmation est arrêtée", texte(b, R.id.txtEtat));
        assertTrue(!visible(b, R.id.newProgrammeLayout) && !visible(b, R.id.reprendreProgrammeLayout));
    }

    @Test
    public void sansReseau() throws Exception {
        // With an empty network setting, this visitor is warned that no irrigation network is
        // configured.
        Activity a = ouvrir("visiteur", "visit123", "");
        assertEquals("Aucun réseau d'irrigation n'est configuré.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmer();
        // After the confirmation, idling lets the screen start the latest-measures activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DerniereMesureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the fragment tagged "dialog", or null when none is attached. Recreation replaces the
     * fragment, so callers fetch it again each time.
     */
    private static DialogFragment dialogue(Activity a) {
        return (DialogFragment) ((IrrigationActivity) a).getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void echecsEtDialoguesFermes() throws Exception {
        connecter("admin", "admin123");
        // The network is set here instead of through ouvrir, so the test keeps the controller that
        // recreate() needs.
        DorvemexProperties.Write(RuntimeEnvironment.getApplication(), "ReseauIrri", "2");
        ActivityController<IrrigationActivity> c = Robolectric.buildActivity(IrrigationActivity.class).setup();
        attendre(() -> messageDuDialogue() == null);
        // Le dialogue d'arrêt rouvert par le système (rotation)
        c.get().findViewById(R.id.btnStopProgramme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() imitates a rotation. The fragment manager must restore the stop dialog, which
        // must then show in the new activity.
        c.recreate();
        Activity a = c.get();
        attendre(() -> dialogue(a) != null && dialogue(a).getDialog().isShowing());
        dialogue(a).dismiss();

        // Les tâches ne partent qu'une fois le dialogue fermé
        List<Runnable> taches = new ArrayList<>();
        // AsyncTasks are collected into the list instead of running. Each command therefore starts
        // only after its confirmation dialog closes, when the test runs the queued tasks by hand.
        ShadowPausedAsyncTask.overrideExecutor(taches::add);
        // Retour pendant le chargement des programmes
        a.findViewById(R.id.btnStartProgramme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing back on the loading dialog cancels it while the task that loads the program
        // list is still queued.
        dialogue(a).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Pause d'un programme déjà en pause : refusée ; puis arrêt sans fichier de session
        String[] attendus = {"La mise en pause du programme a échoué.", "L'arrêt du programme a échoué."};
        int[] boutons = {R.id.btnPauseProgramme, R.id.btnStopProgramme};
        for (int i = 0; i < 2; i++) {
            // Deleting the session file before the second command makes the stop fail.
            if (i == 1) GestFichier.Suppr("idsession");
            a.findViewById(boutons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            confirmer();
            shadowOf(Looper.getMainLooper()).idle();
            // Runs the tasks queued by this command, then clears the list so the next iteration
            // runs only its own tasks.
            taches.forEach(Runnable::run);
            taches.clear();
            String attendu = attendus[i];
            attendre(() -> attendu.equals(messageDuDialogue()));
        }
        // Ends the capture, so the last commands are no longer queued into the list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The session file is still deleted, so both change-network and resume end on the
        // session-expired message, and each is closed by confirmer().
        for (int bouton : new int[] {R.id.btnChangeReseau, R.id.btnReprendreProgramme}) {
            a.findViewById(bouton).performClick();
            attendre(() -> "Votre session a expiré. Veuillez vous reconnecter.".equals(messageDuDialogue()));
            confirmer();
        }
    }
}
