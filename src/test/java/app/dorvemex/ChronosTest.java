/*
 * Robolectric tests of ChronosActivity against the test server. Each test logs in as admin through
 * ouvrir, selects cards by clicking the view whose id is the card id, and reads the tiles in the
 * framelayout container. Confirmation prompts are accepted through oui, which also returns their
 * text. The four tests cover creating a chrono, stopping one and then listing all chronos,
 * validating the creation form, and a refresh run with no server.
 */
package app.dorvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.DorvemexProperties;
import app.util.GestFichier;

/**
 * Chronos (job 9) : vignettes par carte et par état, arrêt, création par NewChronoDialog.
 * Les tests changent les chronos de la carte 13 (Vigne) du serveur partagé par la classe.
 */
@RunWith(RobolectricTestRunner.class)
public class ChronosTest extends TestHote {

    /**
     * Logs in before building the activity, then hands the condition "framelayout visible" to
     * attendre before returning the activity.
     */
    private ChronosActivity ouvrir() throws Exception {
        connecter("admin", "admin123");
        ChronosActivity a = Robolectric.buildActivity(ChronosActivity.class).setup().get();
        attendre(() -> a.findViewById(R.id.framelayout).getVisibility() == View.VISIBLE);
        return a;
    }

    private static LinearLayout vignettes(ChronosActivity a) {
        return a.findViewById(R.id.framelayout);
    }

    private static String champ(View vue, int id) {
        return ((TextView) vue.findViewById(id)).getText().toString();
    }

    /**
     * Clicks the positive button of the latest AlertDialog first and only then returns its
     * message, so callers check a prompt they have already confirmed.
     */
    private static String oui() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return shadowOf(d).getMessage().toString();
    }

    /**
     * Clicks the add button, lets attendre check for a fragment tagged "dialog", and returns the
     * Dialog of that NewChronoDialog.
     */
    private static Dialog nouveauChrono(ChronosActivity a) throws Exception {
        a.findViewById(R.id.bt_add).performClick();
        attendre(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return ((NewChronoDialog) a.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    @Test
    public void unChronoCreeApparaitDansLaListe() throws Exception {
        ChronosActivity a = ouvrir();
        // Card buttons use the card id as view id, so 13 selects the Vigne card.
        a.findViewById(13).performClick();
        // The count is taken before creating, so the later check looks for exactly one extra tile.
        int avant = vignettes(a).getChildCount();
        Dialog d = nouveauChrono(a);
        // The form opens with the first email already filled in.
        assertEquals("vigneron@vigne.example.com", champ(d.getWindow().getDecorView(), R.id.et_email_1));
        ((EditText) d.findViewById(R.id.et_seuil)).setText("12.5");
        ((EditText) d.findViewById(R.id.et_email_2)).setText("cave@vigne.example.com");
        d.findViewById(R.id.btnOK).performClick();
        assertEquals("Confirmez-vous la création du chrono ?", oui());
        attendre(() -> vignettes(a).getChildCount() == avant + 1);

        assertEquals("Vigne", texte(a, R.id.tv_Header_nom));
        // The new tile is at index 0 because the list runs from newest to oldest.
        View nouveau = vignettes(a).getChildAt(0);
        // The threshold typed as 12.5 is displayed with a decimal comma.
        assertEquals("12,5", champ(nouveau, R.id.txtSeuil));
        assertEquals(View.GONE, nouveau.findViewById(R.id.layoutEncours).getVisibility());
        assertEquals(View.VISIBLE, nouveau.findViewById(R.id.bt_stop).getVisibility());
        // The selected card is saved under the CarteChrono property.
        assertEquals("13", DorvemexProperties.Read(a, "CarteChrono"));
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
        // Reopening the form shows the second email entered at the previous creation.
        assertEquals("cave@vigne.example.com", champ(nouveauChrono(a).getWindow().getDecorView(), R.id.et_email_2));
    }

    @Test
    public void unChronoArreteEstInterrompu() throws Exception {
        ChronosActivity a = ouvrir();
        // Verger Pommes, chronos actifs du plus récent au plus ancien : en création,
        // en cours d'interruption, lancé (avec des mesures)
        assertEquals("Verger Pommes", texte(a, R.id.tv_Header_nom));
        assertEquals("Chronos actifs", texte(a, R.id.tv_liste_titre));
        // Verger Pommes shows three active tiles, in the states named in the comment above.
        assertEquals(3, vignettes(a).getChildCount());
        assertEquals("En cours de création…", champ(vignettes(a).getChildAt(0), R.id.txtTermine));
        View arret = vignettes(a).getChildAt(1);
        assertEquals("En cours d'interruption…", champ(arret, R.id.txtTermine));
        assertEquals(View.GONE, arret.findViewById(R.id.layoutInterrompre).getVisibility());
        View lance = vignettes(a).getChildAt(2);
        assertEquals("50", champ(lance, R.id.txtSeuil));
        // The cumulative value shows digits, a comma and one decimal, for example 12,3.
        assertTrue(champ(lance, R.id.txtCumul).matches("\\d+,\\d"));
        assertEquals(View.GONE, lance.findViewById(R.id.layoutTermine).getVisibility());

        a.findViewById(13).performClick();
        assertEquals("Vigne", texte(a, R.id.tv_Header_nom));
        // The view tagged 7 (chrono 7's stop control) sits two levels below its tile, so two
        // getParent calls reach the tile.
        View vignette = (View) vignettes(a).findViewWithTag(7).getParent().getParent();
        // The launch date is kept so the same chrono can be found again in the full list.
        String lancement = champ(vignette, R.id.txtDateLancement);
        vignettes(a).findViewWithTag(7).performClick();
        assertEquals("Confirmez-vous l'interruption du chrono ?", oui());
        // Once stopped, chrono 7 no longer appears among the active tiles.
        attendre(() -> vignettes(a).findViewWithTag(7) == null);
        assertEquals("Vigne", texte(a, R.id.tv_Header_nom));

        // bt_actif switches the list to all chronos and its label to the way back.
        a.findViewById(R.id.bt_actif).performClick();
        assertEquals("Tous les chronos", texte(a, R.id.tv_liste_titre));
        assertEquals("Voir les actifs", texte(a, R.id.bt_actif));
        // chrono 7 est le plus ancien de la carte : dernière vignette
        attendre(() -> vignettes(a).getChildCount() > 0
                && champ(vignettes(a).getChildAt(vignettes(a).getChildCount() - 1), R.id.txtDateLancement).equals(lancement));
        View interrompu = vignettes(a).getChildAt(vignettes(a).getChildCount() - 1);
        assertEquals("Vigne", texte(a, R.id.tv_Header_nom));
        // A stopped chrono shows its stop date and no stop control.
        assertTrue(champ(interrompu, R.id.txtTermine).startsWith("Interrompu le "));
        assertEquals(View.GONE, interrompu.findViewById(R.id.layoutInterrompre).getVisibility());
        assertEquals("13", DorvemexProperties.Read(a, "CarteChrono"));
    }

    @Test
    public void leFormulaireSignaleSeuilEtEmailsManquantsOuInvalides() throws Exception {
        ChronosActivity a = ouvrir();
        Dialog d = nouveauChrono(a);
        EditText seuil = d.findViewById(R.id.et_seuil);
        // All three emails are cleared so both messages for empty input appear.
        for (int id : new int[] {R.id.et_email_1, R.id.et_email_2, R.id.et_email_3})
            ((EditText) d.findViewById(id)).setText("");
        d.findViewById(R.id.btnOK).performClick();
        assertEquals("Veuillez corriger les erreurs suivantes :\nVeuillez saisir un seuil.\nVeuillez saisir au moins un email.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // cinq chiffres et une décimale au plus
        for (char c : "123456.78".toCharArray())
            seuil.append(String.valueOf(c));
        // Each character goes through the input filter on its own: "12345" passes, "6" would make
        // six digits before the point and is dropped, "." and "7" pass, and "8" would be a second
        // decimal and is dropped, leaving 12345.7.
        assertEquals("12345.7", seuil.getText().toString());
        seuil.setText("");
        // Typed this way, "0.05" is cut to "0.0" because the 5 would be a second decimal, and the
        // form reports that threshold as invalid.
        for (char c : "0.05".toCharArray())
            seuil.append(String.valueOf(c));
        ((EditText) d.findViewById(R.id.et_email_1)).setText("chef@verger");
        ((EditText) d.findViewById(R.id.et_email_2)).setText("chef@verger.example.com");
        ((EditText) d.findViewById(R.id.et_email_3)).setText("pas un email");
        // Only emails 1 and 3 are rejected; email 2 passes.
        d.findViewById(R.id.btnOK).performClick();
        assertEquals("Veuillez corriger les erreurs suivantes :\nLe seuil n'est pas valide.\n"
                + "L'email 1 n'est pas valide.\nL'email 3 n'est pas valide.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After validation errors the form stays open.
        assertTrue(d.isShowing());

        // Sans fichier de session : le message
        seuil.setText("12.5");
        ((EditText) d.findViewById(R.id.et_email_1)).setText("chef@verger.example.com");
        ((EditText) d.findViewById(R.id.et_email_3)).setText("");
        // The session file is deleted before submitting, so the creation fails with the
        // session-expired message.
        GestFichier.Suppr("idsession");
        d.findViewById(R.id.btnOK).performClick();
        // The creation prompt is confirmed first; the expired-session message comes after it.
        oui();
        attendre(() -> "Votre session a expiré. Veuillez vous reconnecter.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void uneActualisationEnEchecGardeLesCartes() throws Exception {
        ChronosActivity a = ouvrir();
        // The refresh runs inside sansServeur, and the card buttons still respond afterwards.
        sansServeur(() -> a.findViewById(R.id.btnRefresh).performClick());
        a.findViewById(13).performClick();
        assertEquals("Vigne", texte(a, R.id.tv_Header_nom));
    }
}
