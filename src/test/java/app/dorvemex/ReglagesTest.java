/*
 * Drives the sensor and card settings screens under Robolectric against the local test server
 * started by TestHote, and checks what unticking a row changes on the latest-measures screen. Each
 * test logs in with connecter, opens a settings list through ouvrir, and toggles a row through
 * basculer, which waits for the loading dialog to close. It then reopens the screen to confirm the
 * server kept the change. The failure test redirects the web-service URL system property, which
 * all tests share, and restores it in a finally block so later tests reach the test server again.
 */
package app.dorvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.model.ListItem;
import app.util.GestFichier;

/**
 * Réglages des capteurs (job 10) et des cartes (job 11). Le serveur partagé par la classe : le
 * capteur 101 (Verger Pommes) et la carte 13 (Vigne) y sont masqués.
 */
@RunWith(RobolectricTestRunner.class)
public class ReglagesTest extends TestHote {

    private static ListView ouvrir(Class<? extends Activity> classe) throws Exception {
        Activity a = Robolectric.buildActivity(classe).setup().get();
        ListView liste = a.findViewById(R.id.listconfview);
        // The list fills asynchronously. Waiting for more than three child rows makes sure the
        // rows read by index below, up to row 3, exist before getChildAt is called.
        attendre(() -> liste.getChildCount() > 3);
        return liste;
    }

    private static TextView libelle(ListView liste, int ligne) {
        // The index counts drawn child views, so it matches the data position only while the list
        // is not scrolled.
        return liste.getChildAt(ligne).findViewById(R.id.textConf);
    }

    private static CheckBox caseLigne(ListView liste, int ligne) {
        return liste.getChildAt(ligne).findViewById(R.id.checkboxConf);
    }

    /** Coche ou décoche comme l'utilisateur, puis attend la fin de « Chargement » */
    private static void basculer(ListView liste, int ligne) throws Exception {
        caseLigne(liste, ligne).performClick();
        // The click is expected to start a server call behind an AlertDialog titled with a loading
        // message. The cast and the message check fail at once if the click opened anything else.
        Dialog chargement = ShadowDialog.getLatestDialog();
        assertEquals("Chargement", shadowOf((android.app.AlertDialog) chargement).getMessage().toString());
        // Returning before the dialog closes would let callers read the checkbox while the server
        // reply is still pending.
        attendre(() -> !chargement.isShowing());
    }

    private static DerniereMesureActivity dernieresMesures() throws Exception {
        DerniereMesureActivity a = Robolectric.buildActivity(DerniereMesureActivity.class).setup().get();
        // A non-null adapter is taken as the signal that the measures have loaded.
        attendre(() -> ((ListView) a.findViewById(R.id.listView1)).getAdapter() != null);
        return a;
    }

    @Test
    public void unCapteurMasqueDisparaitDesDernieresMesures() throws Exception {
        connecter("admin", "admin123");
        ListView liste = ouvrir(CapteursConfActivity.class);
        assertEquals("Température sous abri", libelle(liste, 1).getText().toString());
        // The checkbox tag carries the sensor id as a string, which is how the row is tied to
        // sensor 101.
        assertEquals("101", caseLigne(liste, 1).getTag());
        assertTrue(caseLigne(liste, 1).isChecked());
        basculer(liste, 1);
        assertFalse(caseLigne(liste, 1).isChecked());

        DerniereMesureActivity a = dernieresMesures();
        assertEquals("Base Nord: Verger Pommes", texte(a, R.id.tv_Header_nom));
        ListAdapter mesures = ((ListView) a.findViewById(R.id.listView1)).getAdapter();
        List<String> libelles = new ArrayList<>();
        for (int i = 0; i < mesures.getCount(); i++)
            libelles.add(((ListItem) mesures.getItem(i)).getGauche());
        // Only three labels remain, and the unticked sensor's label is not among them.
        assertEquals(List.of("Température au sol", "Humidité relative", "Pluviométrie"), libelles);

        // A fresh activity reloads the settings, so this proves the change was saved and not only
        // drawn locally.
        assertFalse(caseLigne(ouvrir(CapteursConfActivity.class), 1).isChecked());
    }

    @Test
    public void uneCarteMasqueeQuitteLeBandeauDesDernieresMesures() throws Exception {
        connecter("admin", "admin123");
        ListView liste = ouvrir(CartesConfActivity.class);
        // getCount counts adapter items, not drawn rows: four cards, with row 2 ticked and row 3
        // unticked.
        assertEquals(4, liste.getCount());
        assertEquals("Base Sud: Vigne", libelle(liste, 2).getText().toString());
        assertTrue(caseLigne(liste, 2).isChecked());
        assertFalse(caseLigne(liste, 3).isChecked());
        basculer(liste, 2);

        BandeauCartes bandeau = dernieresMesures().findViewById(R.id.layoutonglet);
        // With row 2 unticked, only two cards get a tab. Each tab is labelled with the base name
        // and card name on two lines.
        assertEquals(2, bandeau.getChildCount());
        assertEquals("Base Nord\nVerger Pommes", ((TextView) bandeau.getChildAt(0)).getText().toString());
        assertEquals("Base Nord\nVerger Poires", ((TextView) bandeau.getChildAt(1)).getText().toString());

        assertFalse(caseLigne(ouvrir(CartesConfActivity.class), 2).isChecked());
    }

    @Test
    public void unChangementEchoueRemetLaCaseEtAfficheLErreur() throws Exception {
        // Both settings screens share the same toggle-and-failure behaviour, so one loop runs
        // identical checks on each.
        for (Class<? extends Activity> classe : List.of(CapteursConfActivity.class, CartesConfActivity.class)) {
            connecter("admin", "admin123");
            ListView liste = ouvrir(classe);
            String url = System.getProperty("dorvemex.ws.url");
            // Row 0 is toggled while the URL points at a local address where the test expects no
            // answer. Restoring it in finally keeps a failed assertion from leaving later tests on
            // that address.
            System.setProperty("dorvemex.ws.url", "http://127.0.0.1:9/ws_service/server.php");
            try {
                basculer(liste, 0);
            } finally {
                System.setProperty("dorvemex.ws.url", url);
            }
            // The box is ticked again: the click's change was undone when the call failed.
            assertTrue(caseLigne(liste, 0).isChecked());
            assertEquals("Une erreur s'est produite lors de la connexion au serveur. Veuillez réessayer ultérieurement.",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            // la ligne redessinée garde l'état que le serveur a gardé
            View ligne = liste.getAdapter().getView(0, null, liste);
            assertTrue(((CheckBox) ligne.findViewById(R.id.checkboxConf)).isChecked());
            // refusé par le serveur (session expirée) : de même
            GestFichier.Write("idsession", "perimee");
            basculer(liste, 0);
            assertTrue(caseLigne(liste, 0).isChecked());
            // A connection failure and a refusal show different messages, so this check tells the
            // two paths apart.
            assertEquals("La modification a échoué.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }
}
