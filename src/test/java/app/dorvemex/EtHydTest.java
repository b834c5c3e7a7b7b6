/*
 * Robolectric tests of EtHydActivity. Each surveillance of the selected card gets one bar, whose
 * texts must match the server's surveillance and value. Its three zones (low alert, OK, high
 * alert) must match what generateBarreGraph computes for the same inputs on a freshly inflated
 * bar. The tests also check the zone arithmetic, mesure2Txt formatting, a surveillance with an
 * empty mode, and a failed refresh.
 */
package app.dorvemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.graphics.*;
import android.view.*;
import android.widget.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import app.model.*;
import app.ws.*;

/** État hydrique : une barre par surveillance, avec ses seuils, sa valeur et son alerte. */
@RunWith(RobolectricTestRunner.class)
public class EtHydTest extends TestHote {

    /**
     * zones and barre both read the three zones in this order: low alert, OK, high alert.
     */
    private static final int[] ZONES = {R.id.txtBarreAlerteBasse, R.id.txtBarreValeurOKVert, R.id.txtBarreAlerteHaute};

    private static String t(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Marge et largeur des trois zones */
    private static String zones(View v) {
        // Builds "leftMargin+maxWidth" for each zone, separated by spaces.
        String s = "";
        for (int id : ZONES) {
            TextView z = v.findViewById(id);
            s += ((RelativeLayout.LayoutParams) z.getLayoutParams()).leftMargin + "+" + z.getMaxWidth() + " ";
        }
        return s.trim();
    }

    /** Alerte, puis marge et largeur des zones, calculées par la barre de la vue v */
    private static String barre(View v, float mode, float val, float bas, float haut, int largeur, float pas) {
        // The alert flag returned by generateBarreGraph comes first, then the zone geometry it set
        // on the views.
        return EtHydActivity.generateBarreGraph(mode, val, bas, haut, v.findViewById(ZONES[0]), v.findViewById(ZONES[1]),
                v.findViewById(ZONES[2]), largeur, pas) + " " + zones(v);
    }

    /** Chaque barre affichée selon la surveillance et la valeur du serveur */
    private static void verifier(Activity a, Carte c, String... attendus) {
        // Lets 100 ms of posted work run so the bars are laid out before being measured.
        shadowOf(a.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ViewGroup cadre = a.findViewById(R.id.framelayout);
        assertEquals(attendus.length, cadre.getChildCount());
        for (int i = 0; i < attendus.length; i++) {
            View b = cadre.getChildAt(i);
            Surveillance s = c.getSurveillances().get(i);
            TendanceAvecValeur v = c.retrieveTendanceAvecValeur(s.getIdCapteur());
            // The expected line is the given label, mode and thresholds, then the value rounded
            // with "cb" and the first 16 characters of its date.
            assertEquals(attendus[i] + " " + Math.round(v.getValeur()) + "cb " + v.getDate().substring(0, 16),
                    t(b, R.id.txtCapteur) + " " + t(b, R.id.txtModeEtHyd) + " " + t(b, R.id.txtSeuilBas) + " "
                    + t(b, R.id.txtSeuilHaut) + " " + t(b, R.id.txtValeur) + " " + t(b, R.id.txtDate));
            // The bar is recomputed on a new inflated view with the frame width; the displayed bar
            // must show the same zones.
            String r = barre(View.inflate(a, R.layout.barre_graph, null), s.getMode(), v.getValeur(), s.getValeur1(), s.getValeur2(), cadre.getWidth(), s.getPas());
            assertEquals(r, r.substring(0, r.indexOf(' ')) + " " + zones(b));
            for (int z : ZONES) // aucune zone rognée par le cadre (aux arrondis près)
                assertTrue(((TextView) b.findViewById(z)).getMaxWidth() - b.findViewById(z).getWidth() <= 2);
            // The value text uses the alert colour exactly when generateBarreGraph returned true,
            // and black otherwise.
            assertEquals(r.startsWith("true") ? a.getColor(R.color.barreGraphAlerte) : Color.BLACK, ((TextView) b.findViewById(R.id.txtValeur)).getCurrentTextColor());
        }
    }

    @Test
    public void uneBarreParSurveillance() throws Exception {
        String id = connecter("admin", "admin123");
        Activity a = Robolectric.buildActivity(EtHydActivity.class).setup().get();
        attendre(() -> ((ViewGroup) a.findViewById(R.id.framelayout)).getChildCount() > 0);
        BandeauCartes b = a.findViewById(R.id.layoutonglet);
        assertEquals(2, b.getChildCount());
        // Indexed by card id, which goes up to 13 here.
        Carte[] c = new Carte[14];
        for (Carte x : new WS().getSupervisionEtatHyd(id).getCartes())
            c[x.getId()] = x;
        // On this screen the first card shown is Verger Poires, and the strip has two cards.
        assertEquals("Verger Poires", texte(a, R.id.tv_Header_nom));
        verifier(a, c[12], "Tensiomètre 30 cm AUTO 30cb 60cb", "Tensiomètre 60 cm > Seuil 40cb 60cb");
        b.getChildAt(1).performClick();
        assertEquals("Vigne", texte(a, R.id.tv_Header_nom));
        verifier(a, c[13], "Tensiomètre 30 cm < Seuil 20cb 80cb");
    }

    @Test
    public void barreGraphEtFormat() {
        View v = View.inflate(RuntimeEnvironment.getApplication(), R.layout.barre_graph, null);
        // Fenêtre de ±5 autour de la valeur (pas 0,1) sur 300 px, seuils 48 et 52 ; alerte aux seuils compris
        String[] attendus = {"false 0+0 0+90 120+90", "false 0+90 120+90 0+0", "false 0+90 30+60 30+90",
                "true 0+0 0+30 120+150", "false 0+0 0+300 0+0", "true 0+150 120+30 0+0", "true 0+300 0+0 0+0",
                "true 0+150 30+60 30+30", "true 0+30 30+60 30+150", "false 0+147 30+60 30+33", "false 0+0 0+0 0+0"};
        // Example with {3, 48.1}: the window starts at 43.1, so threshold 48 falls 4.9 units in,
        // at 4.9 × 30 = 147 px, giving the 0+147 low zone; with {1, 50}, 52 falls at 210 px, and
        // the last zone is 90 px wide after a 120 px margin.
        float[][] cas = {{1, 50}, {2, 50}, {3, 50}, {1, 52}, {1, 20}, {2, 48}, {2, 20}, {3, 48}, {3, 52}, {3, 48.1f}, {0, 20}};
        for (int i = 0; i < cas.length; i++)
            assertEquals(attendus[i], barre(v, cas[i][0], cas[i][1], 48, 52, 300, 0.1f));
        // Seuil bas avant le début de la fenêtre : l'intervalle entre les seuils part du début de la fenêtre
        assertEquals("false 0+0 0+0 210+90", barre(v, 1, 50, 44, 52, 300, 0.1f));
        assertEquals("false 0+0 210+90 0+0", barre(v, 2, 50, 44, 52, 300, 0.1f));
        // Uses a decimal comma and the given number of decimals; 37.6 with 0 decimals becomes 38,
        // and null gives an empty string.
        assertEquals("12,5cb 37,25% 38cb ", EtHydActivity.mesure2Txt(12.5f, "cb", 1) + " " + EtHydActivity.mesure2Txt(37.25f, "%", 2)
                + " " + EtHydActivity.mesure2Txt(37.6f, "cb", 0) + " " + EtHydActivity.mesure2Txt(null, "cb", 1));
    }

    @Test
    public void surveillanceSansModePuisActualisationEnEchec() throws Exception {
        // A second server is built by serveurModifie from the pair mode="1", mode=""; finally
        // stops it and points the URL property back at the shared server.
        app.serveur.ServeurDorvemex s = serveurModifie("mode=\"1\"", "mode=\"\"");
        try {
            connecter("admin", "admin123");
            Activity a = Robolectric.buildActivity(EtHydActivity.class).setup().get();
            ViewGroup cadre = a.findViewById(R.id.framelayout);
            attendre(() -> cadre.getChildCount() > 0);
            // Sans mode, comme Off : ni libellé ni barre
            View b = cadre.getChildAt(1);
            // Visibility 8 is View.GONE: with no mode, the bar shows an empty mode label and hides
            // the thresholds.
            assertEquals("Tensiomètre 60 cm||8", t(b, R.id.txtCapteur) + "|" + t(b, R.id.txtModeEtHyd) + "|" + b.findViewById(R.id.txtSeuilBas).getVisibility());
            sansServeur(() -> a.findViewById(R.id.btnRefresh).performClick());
            ((BandeauCartes) a.findViewById(R.id.layoutonglet)).getChildAt(1).performClick();
            // After the failed refresh, the card buttons still switch cards.
            assertEquals("Vigne", texte(a, R.id.tv_Header_nom));
        } finally {
            s.arreter();
            System.setProperty("dorvemex.ws.url", serveur.getUrl());
        }
    }
}
