/*
 * Robolectric tests of the launcher's login form. seConnecter fills email and password, sets the
 * remember box, clicks connect and lets the main looper run. The checks then cover the session
 * file, the saved login, the downloaded icons, the header of the next activity, and which activity
 * starts next. A wrong password, and a server address where nothing answers, each set an error
 * text and leave no session file.
 */
package app.dorvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import app.model.Image;
import app.util.GestFichier;
import app.ws.WS;

/** Job 1 : la connexion depuis le lanceur, contre le serveur de remplacement. */
@RunWith(RobolectricTestRunner.class)
public class ConnexionTest extends TestHote {

    /**
     * Advances the main looper by five seconds of simulated time, so tasks posted by the click,
     * including delayed ones, have run before the caller checks.
     */
    private static void seConnecter(Activity a, String login, String mdp, boolean memoriser) {
        ((EditText) a.findViewById(R.id.tb_email)).setText(login);
        ((EditText) a.findViewById(R.id.tb_mdp)).setText(mdp);
        ((CheckBox) a.findViewById(R.id.cb_save)).setChecked(memoriser);
        a.findViewById(R.id.bt_connexion).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    @Test
    public void connexionJusquAuxDernieresMesures() throws Exception {
        Activity a = lancer(lanceur());
        seConnecter(a, "admin", "admin123", true);
        // A successful login ends with the launch of another activity.
        attendre(() -> shadowOf(a).peekNextStartedActivity() != null);

        String idsession = GestFichier.Read("idsession");
        // The stored session id is checked again by a direct WS call.
        assertTrue(new WS().checkSession(idsession));
        for (String icone : new String[] {"pommier", "poirier", "vigne", "serre", "base"})
            assertTrue(icone, new File(DOSSIER, "Images/" + icone + ".png").length() > 0);
        // An Image with an unusable path and data is reported as not saved (false).
        assertFalse(new Image().convertandsave(new Image("absent/illisible", "AAAA")));
        // Because the remember box was ticked, the login is written to paramlogin.
        assertEquals("admin", GestFichier.Read("paramlogin"));

        Activity mesures = activiteDemarree(a);
        assertEquals(DerniereMesureActivity.class, mesures.getClass());
        attendre(() -> texte(mesures, R.id.tv_Header_nom).length() > 0);
        // The header joins the base name and the probe name with ": ".
        assertEquals("Base Nord: Verger Pommes", texte(mesures, R.id.tv_Header_nom));
        // Sans services Google Play, getToken() échoue : l'application le note seulement
        attendre(() -> !ShadowLog.getLogsForTag("TAG").isEmpty());
    }

    @Test
    public void emailMemoriseEtSessionOuverte() throws Exception {
        // A saved login makes the form open with that email and the remember box ticked.
        GestFichier.Write("paramlogin", "technicien");
        ActivityController<DorvemexActivity> c = Robolectric.buildActivity(DorvemexActivity.class, lanceur()).setup();
        Activity a = c.get();
        assertEquals("technicien", texte(a, R.id.tb_email));
        assertTrue(((CheckBox) a.findViewById(R.id.cb_save)).isChecked());
        ((EditText) a.findViewById(R.id.tb_mdp)).setText("x");
        // The two clear buttons empty the email and password fields.
        a.findViewById(R.id.bt_suppr_user).performClick();
        a.findViewById(R.id.bt_suppr_mdp).performClick();
        assertEquals("", texte(a, R.id.tb_email));
        assertEquals("", texte(a, R.id.tb_mdp));
        // With no session nothing else is launched.
        assertNull(shadowOf(a).getNextStartedActivity());

        connecter("technicien", "tech123");
        // Une nouvelle intention pour le formulaire ouvert : la session existe
        c.newIntent(lanceur());
        // After the login, handing a new intent to the open form starts the measurements screen.
        assertEquals(DerniereMesureActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        Activity b = lancer(lanceur());
        assertEquals(DerniereMesureActivity.class.getName(),
                shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        // A launcher that finds a session starts the next screen and finishes itself.
        assertTrue(b.isFinishing());
    }

    @Test
    public void erreursDeConnexion() throws Exception {
        Activity a = lancer(lanceur());
        seConnecter(a, "admin", "mauvais", false);
        attendre(() -> texte(a, R.id.tw_error).length() > 0);
        assertEquals("Login ou mot de passe incorrect", texte(a, R.id.tw_error));
        // A failed login empties the password field and saves neither session nor login.
        assertEquals("", texte(a, R.id.tb_mdp));
        assertFalse(GestFichier.TestFile("idsession"));
        assertFalse(GestFichier.TestFile("paramlogin"));

        // The URL property is pointed at loopback port 9, where nothing answers, and is restored
        // in finally so later tests reach the server again.
        String url = System.getProperty("dorvemex.ws.url");
        System.setProperty("dorvemex.ws.url", "http://127.0.0.1:9/ws_service/server.php");
        try {
            Activity b = lancer(lanceur());
            seConnecter(b, "admin", "admin123", false);
            attendre(() -> texte(b, R.id.tw_error).length() > 0);
            assertEquals("Une erreur s'est produite lors de la connexion au serveur. Veuillez réessayer ultérieurement.",
                    texte(b, R.id.tw_error));
            assertFalse(GestFichier.TestFile("idsession"));
        } finally {
            System.setProperty("dorvemex.ws.url", url);
        }
    }
}
