/*
 * Robolectric tests of DerniereMesureActivity. After logging in, verifier compares the header and
 * list rows on screen with the data WS.getTrames returns for the selected card. This is done after
 * clicking card buttons, a refresh, a swipe, failed server calls, and after hiding every card,
 * which must produce the no-card message.
 */
package app.dorvemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.model.*;
import app.ws.*;

/** Dernières mesures : bandeau des cartes, liste, actualisation, balayage, aucune carte. */
@RunWith(RobolectricTestRunner.class)
public class DerniereMesureTest extends TestHote {

    /** L'en-tête et les lignes affichés sont ceux de la carte selon le serveur */
    private static void verifier(Activity a, String id, int carte) {
        // Card data comes from a fresh getTrames call; the header must be base and probe, and the
        // rows must follow the card's measures in order, each row's three parts joining to label,
        // value and unit.
        BandeauCartes b = a.findViewById(R.id.layoutonglet);
        assertEquals(carte, b.getSelCarteId());
        for (Carte c : new WS().getTrames(id).getCartes()) {
            if (c.getId() != carte) continue;
            assertEquals(c.getBase() + ": " + c.getSonde(), texte(a, R.id.tv_Header_nom));
            assertEquals("Mesure du " + c.getLignedemesures().getDatedebut(), texte(a, R.id.tv_Header_date));
            ListView lv = a.findViewById(R.id.listView1);
            assertEquals(c.getLignedemesures().getMesures().size(), lv.getAdapter().getCount());
            int i = 0;
            for (Mesure m : c.getLignedemesures().getMesures()) {
                Capteur cap = c.retrieveCapteur(m.getId());
                ListItem l = (ListItem) lv.getAdapter().getItem(i++);
                assertEquals(cap.getLibelle() + m.getValeur() + cap.getUniteAffichee(), l.getGauche() + l.getMilieu() + l.getDroit());
            }
        }
    }

    @Test
    public void bandeauListeActualisationEtBalayage() throws Exception {
        String id = connecter("admin", "admin123");
        // Images are fetched before the activity is built; each card button is then expected to
        // carry a left drawable.
        new WS().getImg();
        Activity a = Robolectric.buildActivity(DerniereMesureActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        attendre(() -> lv.getAdapter() != null);
        BandeauCartes b = a.findViewById(R.id.layoutonglet);
        assertEquals(3, b.getChildCount());
        for (int i = 0; i < 3; i++) {
            // The buttons carry ids 11, 12 and 13, in that order.
            assertEquals(11 + i, b.getChildAt(i).getId());
            assertNotNull(((Button) b.getChildAt(i)).getCompoundDrawables()[0]);
        }
        assertEquals("Base Nord: Verger Pommes", texte(a, R.id.tv_Header_nom));
        assertEquals("Température sous abri", ((ListItem) lv.getAdapter().getItem(0)).getGauche());
        verifier(a, id, 11);
        b.getChildAt(1).performClick();
        verifier(a, id, 12);
        // A refresh sets a new adapter object, so the wait compares by reference.
        Object avant = lv.getAdapter();
        a.findViewById(R.id.btnRefresh).performClick();
        attendre(() -> lv.getAdapter() != avant);
        verifier(a, id, 12);
        // The swipe moves the selection from card 12 to card 13.
        balayer(lv);
        verifier(a, id, 13);
    }

    /** Balayage de droite à gauche sur la liste */
    private static void balayer(ListView lv) {
        // Four events at y=100, 20 ms apart: action 0 (down) at x=300, action 2 (move) at 200 and
        // 100, action 1 (up) at 40, a right-to-left drag of 260 px.
        float[] x = {300, 200, 100, 40};
        for (int i = 0; i < 4; i++)
            lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, i == 0 ? 0 : i == 3 ? 1 : 2, x[i], 100, 0));
    }

    @Test
    public void lesEchecsDuServeurLaissentBalayageEtCartes() throws Exception {
        String id = connecter("admin", "admin123");
        // A one-element array lets the lambda store the activity it builds.
        Activity[] a = new Activity[1];
        // Premier chargement en échec : balayage sans bandeau construit
        sansServeur(() -> a[0] = Robolectric.buildActivity(DerniereMesureActivity.class).setup().get());
        ListView lv = a[0].findViewById(R.id.listView1);
        // Swiping before any card strip is built must not throw.
        balayer(lv);
        a[0].findViewById(R.id.btnRefresh).performClick();
        // With the server back, a refresh fills the list.
        attendre(() -> lv.getAdapter() != null);
        // Actualisation en échec : les boutons restent utilisables
        sansServeur(() -> a[0].findViewById(R.id.btnRefresh).performClick());
        ((BandeauCartes) a[0].findViewById(R.id.layoutonglet)).getChildAt(1).performClick();
        verifier(a[0], id, 12);
    }

    @Test
    public void toutesLesCartesMasqueesDonnentLeMessage() throws Exception {
        String id = connecter("admin", "admin123");
        WS ws = new WS();
        // The card settings are read first so the finally block can restore each card's
        // visibility.
        java.util.List<Carte> cartes = ws.getCartesConf(id).getCartes();
        try {
            // Les réglages ne proposent que les sondes ; leur base disparaît avec elles
            for (Carte c : cartes)
                if (!c.isBase())
                    assertTrue(ws.setCartesconf(id, "" + c.getId(), false));
            Robolectric.buildActivity(DerniereMesureActivity.class).setup();
            attendre(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                    .startsWith("Aucune carte trouvée. Veuillez configurer les cartes"));
        } finally {
            // Each card's visibility is restored from its saved getVisible value parsed as a
            // boolean.
            for (Carte c : cartes)
                ws.setCartesconf(id, "" + c.getId(), Boolean.parseBoolean(c.getVisible()));
        }
    }
}
