/*
 * Starts the app through its manifest launcher with no session file and with the web-service URL
 * pointed at a local port where the test runs no server. It then taps connect with the fields left
 * empty. The form must show login_error1, and no session file may appear.
 */
package app.dorvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.GestFichier;

/**
 * Le lanceur du manifeste démarre l'écran de connexion. Sans serveur : rien ne doit être envoyé.
 */
@RunWith(RobolectricTestRunner.class)
public class LancementTest {

    @Test
    public void leLanceurMontreLeFormulaireEtRefuseLesChampsVides() throws Exception {
        new java.io.File("/data/data/app.dorvemex/").mkdirs();
        GestFichier.Suppr("idsession");
        // Points the web-service URL at a local port where no server is started, so no request can
        // succeed.
        System.setProperty("dorvemex.ws.url", "http://127.0.0.1:9/ws_service/server.php");
        Activity activite = TestHote.lancer(TestHote.lanceur());

        assertEquals(View.VISIBLE, activite.findViewById(R.id.tb_email).getVisibility());
        activite.findViewById(R.id.bt_connexion).performClick();
        // Five seconds of looper time let any posted or delayed work finish before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        TextView erreur = activite.findViewById(R.id.tw_error);
        assertEquals(activite.getString(R.string.login_error1), erreur.getText().toString());
        assertFalse(GestFichier.TestFile("idsession"));
    }
}
