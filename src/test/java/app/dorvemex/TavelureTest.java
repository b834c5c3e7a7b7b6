/*
 * Checks the Tavelure screen against the same data fetched straight from the web service, so
 * expected dates and averages come from the server rather than being hard-coded. The main test
 * walks the card tabs in order, and each tab shows a different stage. It then makes card 14
 * visible through the service and refreshes to reach a fourth tab. The second test checks that a
 * failed refresh keeps the tabs already loaded.
 */
package app.dorvemex;

import static org.junit.Assert.*;

import android.app.*;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import app.model.*;
import app.ws.*;

/** Tavelure : stade, dates, moyennes, barre de risque ou date du prochain risque, arrêt. */
@RunWith(RobolectricTestRunner.class)
public class TavelureTest extends TestHote {

    @Test
    public void stadesDatesMoyennesEtRisque() throws Exception {
        String id = connecter("visiteur", "visit123");
        Activity a = Robolectric.buildActivity(TavelureActivity.class).setup().get();
        attendre(() -> texte(a, R.id.tvValStade).length() > 0);
        BandeauCartes b = a.findViewById(R.id.layoutonglet);
        assertEquals(3, b.getChildCount());
        // Indexed by card id; cards 11 and 12 are read back below to build the expected texts.
        Carte[] c = new Carte[14];
        for (Carte x : new WS().getSupervisionTavelure(id).getCartes())
            c[x.getId()] = x;

        // Mouillage, risque 75 : barre, curseur à (75 - 40) / 80 de sa largeur
        Tavelure t = c[11].getTavelure();
        assertFalse(t.getDateConta().isEmpty());
        assertEquals("Base Nord: Verger Pommes|" + c[11].getDateDerniereMesure() + "|Mouillage|" + t.getDateProjection() + "|"
                + t.getDateConta() + "|" + String.format("%.1f°C", t.getTempMoy()).replace('.', ',') + "|" + t.getHygMoy() + "%",
                texte(a, R.id.tv_Header_nom) + "|" + texte(a, R.id.tvValLast) + "|" + texte(a, R.id.tvValStade) + "|"
                + texte(a, R.id.tvValProjection) + "|" + texte(a, R.id.tvValConta) + "|" + texte(a, R.id.tvValTemp) + "|" + texte(a, R.id.tvValHyg));
        assertEquals(View.VISIBLE, a.findViewById(R.id.llBarreGraph).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.tvNextRisque).getVisibility());
        int largeur = a.findViewById(R.id.llBarreGraphRisques).getWidth();
        assertTrue(largeur > 0);
        // The cursor offset is (risk - 40) / 80 of the bar width. For risk 75 and a 400 px bar,
        // that is 35 / 80 × 400 = 175 px, truncated by the int cast.
        assertEquals((int) (35 / 80d * largeur), a.findViewById(R.id.llContainerBarreGraphCurseur).getPaddingLeft());

        // Séchage, risque 20 : sans contamination, date du prochain risque
        b.getChildAt(1).performClick();
        t = c[12].getTavelure();
        assertFalse(t.getDateNextRisque().isEmpty());
        assertEquals("Séchage|" + t.getDateProjection(), texte(a, R.id.tvValStade) + "|" + texte(a, R.id.tvValProjection));
        assertEquals(View.GONE, a.findViewById(R.id.TableRowConta).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.llBarreGraph).getVisibility());
        // The label and date are joined by a newline followed by a space, and the text must match
        // exactly.
        assertEquals("Date prévue de risque de conta:\n " + t.getDateNextRisque(), texte(a, R.id.tvNextRisque));

        // Arrêt : le seul message de repos
        b.getChildAt(2).performClick();
        // In the stop stage the whole details block is hidden, and only the resource text for
        // stopping is shown.
        assertEquals(View.GONE, a.findViewById(R.id.tavelureDetails).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvArret).getVisibility());
        assertEquals(a.getString(R.string.tav_arret), texte(a, R.id.tvArret));

        // Repos (Serre, rendue visible) : le stade seul, sans les lignes de détail
        assertTrue(new WS().setCartesconf(id, "14", true));
        a.findViewById(R.id.btnRefresh).performClick();
        // The refresh is asynchronous; the fourth tab appearing shows that the new card list has
        // arrived.
        attendre(() -> b.getChildCount() == 4);
        b.getChildAt(3).performClick();
        assertEquals("Base Sud: Serre|Repos", texte(a, R.id.tv_Header_nom) + "|" + texte(a, R.id.tvValStade));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tavelureDetails).getVisibility());
        for (int r : new int[] {R.id.TableRowProjection, R.id.TableRowTemp, R.id.TableRowHyg, R.id.tvNextRisque})
            assertEquals(View.GONE, a.findViewById(r).getVisibility());
    }

    @Test
    public void uneActualisationEnEchecGardeLesCartes() throws Exception {
        connecter("visiteur", "visit123");
        Activity a = Robolectric.buildActivity(TavelureActivity.class).setup().get();
        attendre(() -> texte(a, R.id.tvValStade).length() > 0);
        // sansServeur waits for the connection error dialog, so the tab click below runs after the
        // failed refresh has finished.
        sansServeur(() -> a.findViewById(R.id.btnRefresh).performClick());
        ((BandeauCartes) a.findViewById(R.id.layoutonglet)).getChildAt(1).performClick();
        // The second tab still shows its card after the failure, so the earlier card list was
        // kept.
        assertEquals("Base Nord: Verger Poires", texte(a, R.id.tv_Header_nom));
    }
}
