/*
 * Checks the Punaise supervision screen against the cards the server returns. For each tab it
 * checks the stage dates, the progress percentage and the cursor position on the risk bar. It also
 * checks the disabled message for a card with no first-stage date, and that a refresh failing
 * without a server keeps the cards already shown.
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

/** Punaise : dates des étapes, progressions, curseur ; carte pas encore active. */
@RunWith(RobolectricTestRunner.class)
public class PunaiseTest extends TestHote {

    /**
     * Joins the four value fields in a fixed order with "|", so an empty field shows as "||".
     */
    private static String textes(Activity a) {
        return texte(a, R.id.tvValEveil) + "|" + texte(a, R.id.tvValPonte) + "|" + texte(a, R.id.tvValNymphe2) + "|" + texte(a, R.id.tvValMaj);
    }

    @Test
    public void etapesProgressionsEtCurseur() throws Exception {
        String id = connecter("admin", "admin123");
        Activity a = Robolectric.buildActivity(PunaiseActivity.class).setup().get();
        attendre(() -> texte(a, R.id.tvValEveil).length() > 0);
        BandeauCartes b = a.findViewById(R.id.layoutonglet);
        assertEquals(3, b.getChildCount());
        // Cards are indexed by their id, which must stay below 14. Ids 11 and 12 back the first
        // two tabs.
        Carte[] c = new Carte[14];
        for (Carte x : new WS().getSupervisionPunaise(id).getCartes())
            c[x.getId()] = x;
        // Half of the bar's width. The cursor's left padding is a fraction of one half, and at
        // stage 2 it is shifted by a whole half.
        int moitie = a.findViewById(R.id.llBarreGraphRisques).getWidth() / 2;
        View curseur = a.findViewById(R.id.llContainerBarreGraphCurseur);
        assertTrue(moitie > 0);

        // Éveil seul : progression 1 dans la ligne de ponte, avec sa mise à jour
        Punaise p = c[11].getPunaise();
        assertEquals("Base Nord: Verger Pommes", texte(a, R.id.tv_Header_nom));
        assertEquals(p.getDateEtape1() + "|60 %||" + p.getDateMaj(), textes(a));
        assertEquals(View.GONE, a.findViewById(R.id.TableRowNymphe2).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.TableRowMaj).getVisibility());
        // Stage 1 at 60 %: with moitie = 200, the padding is 120.
        assertEquals((int) (moitie * 0.6), curseur.getPaddingLeft());

        // Ponte datée : progression 2 dans la ligne de nymphe
        b.getChildAt(1).performClick();
        p = c[12].getPunaise();
        assertEquals(p.getDateEtape1() + "|" + p.getDateEtape2() + "|45 %|" + p.getDateMaj(), textes(a));
        // Stage 2 at 45 %: with moitie = 200, the padding is 200 + (int) (200 * 0.45) = 290.
        assertEquals(moitie + (int) (moitie * 0.45), curseur.getPaddingLeft());

        // Sans date d'éveil : supervision pas encore active
        b.getChildAt(2).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.tavelureDetails).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvDesactivee).getVisibility());
        assertEquals(a.getString(R.string.punaise_desactivee), texte(a, R.id.tvDesactivee));
    }

    @Test
    public void uneActualisationEnEchecGardeLesCartes() throws Exception {
        connecter("admin", "admin123");
        Activity a = Robolectric.buildActivity(PunaiseActivity.class).setup().get();
        attendre(() -> texte(a, R.id.tvValEveil).length() > 0);
        // The refresh runs with the server unreachable. The tabs loaded before must still switch
        // the header afterwards.
        sansServeur(() -> a.findViewById(R.id.btnRefresh).performClick());
        ((BandeauCartes) a.findViewById(R.id.layoutonglet)).getChildAt(1).performClick();
        assertEquals("Base Nord: Verger Poires", texte(a, R.id.tv_Header_nom));
    }
}
