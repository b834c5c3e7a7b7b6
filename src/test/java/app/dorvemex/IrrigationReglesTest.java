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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Les règles de l'écran d'irrigation : reprise, échelle des heures, droits, aucun réseau. */
@RunWith(RobolectricTestRunner.class)
public class IrrigationReglesTest extends TestHote {

    @Test
    public void repriseEtEchelleDesHeures() throws Exception {
        // Le fichier de données met "Goutte-à-goutte" en pause à 540 minutes : jour 1, 09:00
        Activity a = ouvrir("admin", "admin123", "2");
        a.findViewById(R.id.btnReprendreProgramme).performClick();
        attendreDialogue(a, R.id.programmeText);
        assertEquals("Goutte-à-goutte Jour 1", vueTexte(a, R.id.programmeText) + " " + vueTexte(a, R.id.spinner_jour));
        PlanningIrrigation planning = (PlanningIrrigation) vue(a, R.id.planning);
        assertEquals("09:00", planning.getQuartSelStr());
        // Touches sur l'échelle des heures (trait du quart q à (q + 1) * 20 px) ; hors échelle : rien
        View echelle = ((ViewGroup) planning.getChildAt(0)).getChildAt(0);
        int[] quarts = {0, 37, 94, 97};
        String[] attendus = {"00:00", "09:15", "23:30", "23:30"};
        for (int i = 0; i < quarts.length; i++) {
            echelle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (quarts[i] + 1) * 20, 5, 0));
            assertEquals(attendus[i], planning.getQuartSelStr());
        }
    }

    @Test
    public void nonAdministrateur() throws Exception {
        Activity a = ouvrir("technicien", "tech123", "1");
        assertEquals("Printemps (2/2)", texte(a, R.id.txtProgramme));
        assertTrue(!visible(a, R.id.btnStopProgramme) && !visible(a, R.id.btnModififierCoursProgramme) && !visible(a, R.id.btnPauseProgramme));
        // Une commande que le serveur refuse : le message d'erreur
        a.findViewById(R.id.btnStopProgramme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmer();
        attendre(() -> "L'opération demandée est invalide.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        Activity b = ouvrir("technicien", "tech123", "2");
        assertEquals("La programmation est arrêtée", texte(b, R.id.txtEtat));
        assertTrue(!visible(b, R.id.newProgrammeLayout) && !visible(b, R.id.reprendreProgrammeLayout));
    }

    @Test
    public void sansReseau() throws Exception {
        Activity a = ouvrir("visiteur", "visit123", "");
        assertEquals("Aucun réseau d'irrigation n'est configuré.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirmer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DerniereMesureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
