/*
 * Checks the frost supervision screen: mode label, thresholds, per-sensor values, trend arrows,
 * and the widths of the orange and green bars. The helper capteur rebuilds each expected result
 * from the service data and from the screen's static generateBarreGraph, then compares it with
 * what the activity drew. The bar arithmetic itself is pinned separately in barreGraphEtFormat.
 * One test points the web-service URL at a second server built from edited data and must restore
 * the class server's URL in finally.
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

/** Supervision du gel : mode, capteurs, seuils, tendance, barre et couleur d'alerte. */
@RunWith(RobolectricTestRunner.class)
public class TemperaturesTest extends TestHote {

    /** vues : nom, valeur, flèche, barre orange, barre verte, cadre du capteur */
    private static void capteur(Activity a, Carte c, int capteur, String nom, int mode, float enc, float rearm, int... vues) {
        // A sensor with no measure on the card keeps 0, and the value and alert checks below then
        // use that 0.
        float v = 0;
        for (Mesure m : c.getLignedemesures().getMesures())
            if (m.getId() == capteur) v = m.getValeurFloat();
        assertEquals(nom, texte(a, vues[0]));
        assertEquals(String.format("%.1f°C", v).replace('.', ','), texte(a, vues[1]));
        // Two separate TextViews receive the widths that generateBarreGraph computes, so they can
        // be compared with the screen's bars without changing them.
        TextView o = new TextView(a), g = new TextView(a);
        // The bars are scaled to the sensor frame width, which stays 0 until layout has run; the
        // next assert guards against that.
        int largeur = a.findViewById(vues[5]).getWidth();
        assertTrue(largeur > 0);
        boolean alerte = TemperaturesActivity.generateBarreGraph(mode, v, enc, rearm, o, g, largeur);
        assertEquals(o.getMaxWidth(), ((TextView) a.findViewById(vues[3])).getMaxWidth());
        assertEquals(g.getMaxWidth(), ((TextView) a.findViewById(vues[4])).getMaxWidth());
        // An alert is expected at or below the engagement threshold in mode 1, and at or above it
        // otherwise. For example, 0.5 against 1.0 in mode 1 is an alert.
        assertEquals(mode == 1 ? v <= enc : v >= enc, alerte);
        // An alerting value is drawn in the alert colour and any other value in black.
        assertEquals(alerte ? a.getColor(R.color.barreGraphAlerte) : Color.BLACK, ((TextView) a.findViewById(vues[1])).getCurrentTextColor());
        int t = 0;
        for (Tendance td : c.getTendances())
            if (td.getIdCapteur() == capteur) t = td.getValeur();
        ImageView iv = a.findViewById(vues[2]);
        assertEquals(t == 0 ? View.GONE : View.VISIBLE, iv.getVisibility());
        if (t != 0)
            assertEquals(t == 1 ? R.drawable.temp_up : R.drawable.temp_dwn, shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void modeCapteursSeuilsTendanceEtBarres() throws Exception {
        String id = connecter("technicien", "tech123");
        Activity a = Robolectric.buildActivity(TemperaturesActivity.class).setup().get();
        attendre(() -> texte(a, R.id.txtMode).length() > 0);
        BandeauCartes b = a.findViewById(R.id.layoutonglet);
        assertEquals(2, b.getChildCount());
        // Indexed by card id; cards 11 and 12 are read below.
        Carte[] c = new Carte[13];
        for (Carte x : new WS().getSupervisionGel(id).getCartes())
            c[x.getId()] = x;
        assertEquals("Base Nord: Verger Pommes", texte(a, R.id.tv_Header_nom));
        assertEquals("Mesure du " + c[11].getLignedemesures().getDatedebut(), texte(a, R.id.tv_Header_date));
        assertEquals("Mode gel", texte(a, R.id.txtMode));
        // Thresholds are shown with one decimal and a comma as the separator.
        assertEquals("1,0°C 2,5°C 0,5°C 2,0°C", texte(a, R.id.txtEnc1) + " " + texte(a, R.id.txtRearm1) + " "
                + texte(a, R.id.txtEnc2) + " " + texte(a, R.id.txtRearm2));
        // Sensor 1's arrow view is R.id.curseur, and this array is reused for the second card's
        // single sensor.
        int[] vues1 = {R.id.txtCapteur1, R.id.txtValeur1, R.id.curseur, R.id.txtBarreGraphOrange1, R.id.txtBarreGraphVert1, R.id.layoutcapteur1};
        capteur(a, c[11], 101, "Température sous abri", 1, 1.0f, 2.5f, vues1);
        capteur(a, c[11], 102, "Température au sol", 1, 0.5f, 2.0f, R.id.txtCapteur2, R.id.txtValeur2, R.id.tendance2,
                R.id.txtBarreGraphOrange2, R.id.txtBarreGraphVert2, R.id.layoutcapteur2);
        b.getChildAt(1).performClick();
        assertEquals("Mode dégel", texte(a, R.id.txtMode));
        assertEquals("0,0°C 1,5°C", texte(a, R.id.txtEnc1) + " " + texte(a, R.id.txtRearm1));
        capteur(a, c[12], 201, "Température sous abri", 2, 0.0f, 1.5f, vues1);
        // The dégel card has a single sensor here, so the second sensor frame is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.layoutcapteur2).getVisibility());
        // Serre rendue visible : son capteur de gel n'a encore aucune mesure
        assertTrue(new WS().setCartesconf(id, "14", true));
        a.findViewById(R.id.btnRefresh).performClick();
        attendre(() -> b.getChildCount() == 3);
        b.getChildAt(2).performClick();
        assertEquals("Base Sud: Serre|Température au sol|Absence de valeur", texte(a, R.id.tv_Header_nom) + "|"
                + texte(a, R.id.txtCapteur1) + "|" + texte(a, R.id.txtValeur1));
        // Even with no value, the value text takes the alert colour.
        assertEquals(a.getColor(R.color.barreGraphAlerte), ((TextView) a.findViewById(R.id.txtValeur1)).getCurrentTextColor());
        sansBarre(a);
    }

    /** Ni barre ni seuils pour le capteur 1 */
    private static void sansBarre(Activity a) {
        for (int v : new int[] {R.id.txtBarreGraphOrange1, R.id.txtBarreGraphVert1, R.id.txtEnc1, R.id.txtRearm1})
            assertEquals(View.GONE, a.findViewById(v).getVisibility());
    }

    @Test
    public void parametresManquantsPuisActualisationEnEchec() throws Exception {
        // Verger Pommes sans réenclenchement, Verger Poires sans mode
        app.serveur.ServeurDorvemex s = serveurModifie("<parametre id=\"3\" type=\"REENCLENCHEMENT_GEL_1\" valeur=\"2.5\" capteur=\"101\"/>", "",
                "<parametre id=\"5\" type=\"REENCLENCHEMENT_GEL_2\" valeur=\"2.0\" capteur=\"102\"/>", "",
                "<parametre id=\"6\" type=\"ALERTE_GEL\" valeur=\"2\"/>", "");
        // serveurModifie has already pointed the app at the edited server. Everything from here
        // runs inside try so that finally stops that server and restores the class server's URL.
        try {
            String id = connecter("technicien", "tech123");
            Activity a = Robolectric.buildActivity(TemperaturesActivity.class).setup().get();
            attendre(() -> texte(a, R.id.txtMode).length() > 0);
            Carte[] c = new Carte[13];
            for (Carte x : new WS().getSupervisionGel(id).getCartes())
                c[x.getId()] = x;
            // Sans réenclenchement, la zone normale commence au seuil d'enclenchement
            capteur(a, c[11], 101, "Température sous abri", 1, 1.0f, 1.0f, R.id.txtCapteur1, R.id.txtValeur1, R.id.curseur,
                    R.id.txtBarreGraphOrange1, R.id.txtBarreGraphVert1, R.id.layoutcapteur1);
            // Passing the engagement threshold twice, 1.0 and then 0.5, makes generateBarreGraph
            // compute the bars the screen should draw when the re-engagement parameter is missing.
            capteur(a, c[11], 102, "Température au sol", 1, 0.5f, 0.5f, R.id.txtCapteur2, R.id.txtValeur2, R.id.tendance2,
                    R.id.txtBarreGraphOrange2, R.id.txtBarreGraphVert2, R.id.layoutcapteur2);
            BandeauCartes b = a.findViewById(R.id.layoutonglet);
            b.getChildAt(1).performClick();
            // Sans mode : la valeur seule, en noir
            assertEquals("|Température sous abri", texte(a, R.id.txtMode) + "|" + texte(a, R.id.txtCapteur1));
            // Without a mode, the value is drawn in black and no bar or threshold is shown.
            assertEquals(Color.BLACK, ((TextView) a.findViewById(R.id.txtValeur1)).getCurrentTextColor());
            sansBarre(a);
            // After the failed refresh, the first tab must still show the card it showed before.
            sansServeur(() -> a.findViewById(R.id.btnRefresh).performClick());
            b.getChildAt(0).performClick();
            assertEquals("Base Nord: Verger Pommes", texte(a, R.id.tv_Header_nom));
        } finally {
            s.arreter();
            // The class server is still running; only the URL has to point back to it.
            System.setProperty("dorvemex.ws.url", serveur.getUrl());
        }
    }

    @Test
    public void barreGraphEtFormat() {
        TextView o = new TextView(RuntimeEnvironment.getApplication()), v = new TextView(RuntimeEnvironment.getApplication());
        // Fenêtre de ±5 °C autour de la mesure ; alerte au seuil compris, sous (gel) ou au-dessus (dégel)
        float[][] cas = {{1, 0.5f, 1, 2.5f}, {1, 1.5f, 1, 2.5f}, {2, 3, 0, 1.5f}, {2, -1, 0, 1.5f}, {1, 20, 1, 2.5f}, {1, 1, 1, 2.5f}};
        // Each case is mode, value, engagement and re-engagement at width 100, with 10 px per
        // degree over the ±5 °C window. Each result is the alert flag, then the orange and green
        // widths. Case 1 runs from -4.5 to 5.5 °C: orange covers -4.5 up to 1 °C, giving 55, and
        // green covers 2.5 to 5.5, giving 30. Case 5 clamps to 0 and 100.
        String[] attendus = {"true 55 30", "false 45 40", "true 80 35", "false 40 75", "false 0 100", "true 50 35"};
        for (int i = 0; i < cas.length; i++)
            assertEquals(attendus[i], TemperaturesActivity.generateBarreGraph(cas[i][0], cas[i][1], cas[i][2], cas[i][3], o, v, 100)
                    + " " + o.getMaxWidth() + " " + v.getMaxWidth());
        // A null temperature gives an empty string, which is why the expected text ends with a
        // space.
        assertEquals("12,5°C -0,4°C ", TemperaturesActivity.temperature2Txt(12.5f) + " "
                + TemperaturesActivity.temperature2Txt(-0.4f) + " " + TemperaturesActivity.temperature2Txt(null));
    }
}
