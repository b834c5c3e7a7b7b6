/*
 * Exercises the options menu shared by the app's screens, opened from the latest-measures screen.
 * The tests cover logout, each navigation entry, alert acknowledgement, data deletion and an
 * expired session. Entries are triggered through the toolbar menu as a user would, started
 * activities are read from the Robolectric shadow, and dialogs are answered by their buttons with
 * the main looper idled after each answer.
 */
package app.dorvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.DorvemexProperties;
import app.util.GestFichier;

/** Job 3 : le menu d'options commun, depuis l'écran des dernières mesures. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends TestHote {

    /**
     * Logs in, opens the measures screen and waits for its header to be filled. It then drains the
     * activities already started, so ecranOuvert() later sees only the screen that a menu entry
     * opens.
     */
    private static Activity mesures(String login, String mdp) throws Exception {
        connecter(login, mdp);
        Activity a = Robolectric.buildActivity(DerniereMesureActivity.class).setup().get();
        attendre(() -> texte(a, R.id.tv_Header_nom).length() > 0);
        while (shadowOf(a).getNextStartedActivity() != null) ;  // demande de permission des notifications
        return a;
    }

    private static String ecranOuvert(Activity a) {
        // Consumes the next started activity, and throws if none was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Choisit une entrée du menu de la barre d'outils, comme l'utilisateur */
    private static void choisir(Activity a, int id) {
        Menu menu = ((Toolbar) a.findViewById(R.id.my_awesome_toolbar)).getMenu();
        // performIdentifierAction returns true only when an item with that id exists and is
        // handled, so a missing entry fails here.
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    private static void repondre(int bouton) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(bouton).performClick();
        // Idling runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deconnexionRetourAuFormulaire() throws Exception {
        Activity a = mesures("technicien", "tech123");
        // The token and the login are planted to check what logout clears. The session and the
        // token go, while the login stays to prefill the form.
        GestFichier.Write("token", "jeton");
        GestFichier.Write("paramlogin", "technicien");
        choisir(a, R.id.menu_options_quit);

        assertFalse(GestFichier.TestFile("idsession"));
        assertEquals("", GestFichier.Read("token"));
        assertEquals("technicien", GestFichier.Read("paramlogin"));
        Activity connexion = activiteDemarree(a);
        assertEquals(DorvemexActivity.class, connexion.getClass());
        // The login screen must stay put instead of moving on to another screen.
        assertNull(shadowOf(connexion).getNextStartedActivity());
        assertEquals("technicien", texte(connexion, R.id.tb_email));
    }

    @Test
    public void entreesDuMenu() throws Exception {
        Activity a = mesures("admin", "admin123");
        Object[][] ecrans = {
                {R.id.menu_lasttrames, DerniereMesureActivity.class}, {R.id.menu_irrigation, IrrigationActivity.class},
                {R.id.menu_etathydrique, EtHydActivity.class}, {R.id.menu_temperatures, TemperaturesActivity.class},
                {R.id.menu_tracabilite, TracabiliteActivity.class}, {R.id.menu_tavelure, TavelureActivity.class},
                {R.id.menu_punaise, PunaiseActivity.class}, {R.id.menu_chronos, ChronosActivity.class},
                {R.id.menu_options_capteurs, CapteursConfActivity.class}, {R.id.menu_options_cartes, CartesConfActivity.class}};
        // Each entry is checked in turn. ecranOuvert() consumes the started activity, so the next
        // check reads only its own.
        for (Object[] e : ecrans) {
            choisir(a, (Integer) e[0]);
            assertEquals(((Class<?>) e[1]).getName(), ecranOuvert(a));
        }

        // Acquittement des alertes : confirmation, puis acquitAlertes sur le serveur
        assertFalse(serveur.alertesAcquittees("admin"));
        choisir(a, R.id.menu_acquit_alertes);
        // Acknowledgement first shows a confirmation, and the server flag changes only after the
        // positive answer.
        assertEquals(a.getString(R.string.acquit_alertes_texte), messageDuDialogue());
        repondre(AlertDialog.BUTTON_POSITIVE);
        attendre(() -> a.getString(R.string.acquit_alertes_ok).equals(messageDuDialogue()));
        assertTrue(serveur.alertesAcquittees("admin"));

        // Suppression des données : tout part après confirmation, retour à la connexion
        GestFichier.Write("paramlogin", "admin");
        DorvemexProperties.Write(a, DorvemexProperties.ReseauIrri, "2");
        File proprietes = new File(a.getFilesDir(), "dorvemex.properties");
        assertTrue(proprietes.exists());
        choisir(a, R.id.menu_options_deldatas);
        // Refusing keeps everything, so paramlogin is still there.
        repondre(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(GestFichier.TestFile("paramlogin"));
        choisir(a, R.id.menu_options_deldatas);
        repondre(AlertDialog.BUTTON_POSITIVE);
        assertFalse(GestFichier.TestFile("paramlogin"));
        assertFalse(GestFichier.TestFile("idsession"));
        // Accepting removes the login, the session and the properties file written above, then
        // returns to an empty login form.
        assertFalse(proprietes.exists());
        Activity connexion = activiteDemarree(a);
        assertEquals("", texte(connexion, R.id.tb_email));
        assertNull(shadowOf(connexion).getNextStartedActivity());
    }

    @Test
    public void acquittementEnEchec() throws Exception {
        Activity a = mesures("admin", "admin123");
        // A stale session id makes the server refuse the acknowledgement.
        GestFichier.Write("idsession", "perimee");
        choisir(a, R.id.menu_acquit_alertes);
        repondre(AlertDialog.BUTTON_POSITIVE);
        attendre(() -> "Votre session a expiré. Veuillez vous reconnecter.".equals(messageDuDialogue()));
        // The refused call leaves the admin's alerts unacknowledged.
        assertFalse(serveur.alertesAcquittees("admin"));
    }

    @Test
    public void sessionExpiree() throws Exception {
        GestFichier.Write("idsession", "perimee");
        Activity a = Robolectric.buildActivity(DerniereMesureActivity.class).setup().get();
        // There is no login in this test. The stale id is rejected during the first load, and the
        // session file is deleted by then.
        attendre(() -> messageDuDialogue() != null);
        while (shadowOf(a).getNextStartedActivity() != null) ;  // demande de permission des notifications
        assertEquals("Votre session a expiré. Veuillez vous reconnecter.", messageDuDialogue());
        assertFalse(GestFichier.TestFile("idsession"));
        repondre(AlertDialog.BUTTON_POSITIVE);
        // Confirming the expiry message opens the login screen.
        assertEquals(DorvemexActivity.class.getName(), ecranOuvert(a));
        // De retour sur l'écran sans session, un autre écran du menu redemande la connexion
        AlertDialog avant = ShadowAlertDialog.getLatestAlertDialog();
        choisir(a, R.id.menu_temperatures);
        // The temperatures screen is started and, with no session, shows its own expiry message.
        activiteDemarree(a);
        attendre(() -> ShadowAlertDialog.getLatestAlertDialog() != avant);
        assertEquals("Votre session a expiré. Veuillez vous reconnecter.", messageDuDialogue());
    }
}
