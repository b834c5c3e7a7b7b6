/*
 * Exercises the traceability screen: date pickers, the periodicity spinner, saved choices,
 * interval limits for each periodicity, and the measure list grouped by period. choisirDate drives
 * the real DatePickerDialog and idles the main looper, so the screen has handled the date before
 * the next step. Expected rows are rebuilt from a direct getComputeTrames call with the same range
 * and periodicity, then compared row by row with the list.
 */
package app.dorvemex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.widget.*;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import app.model.*;
import app.util.*;
import app.ws.*;

/** Traçabilité : dates, périodicité, refus de l'intervalle, mesures regroupées par période. */
@RunWith(RobolectricTestRunner.class)
public class TracabiliteTest extends TestHote {

    private static void choisirDate(Activity a, int bouton, Calendar c) {
        a.findViewById(bouton).performClick();
        // The click must open a DatePickerDialog as the newest dialog; otherwise the cast fails.
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button, not only updateDate, is what hands the chosen date to the
        // screen's listener.
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(a.getMainLooper()).idle();
    }

    private static String jour(Calendar c) {
        // Buttons show dates in the stringFr format, while the saved start date uses stringJp.
        return DateHelper.stringFrFromDate(c.getTime());
    }

    @Test
    public void datesPeriodiciteEtMesuresParPeriode() throws Exception {
        String id = connecter("admin", "admin123");
        Activity a = Robolectric.buildActivity(TracabiliteActivity.class).setup().get();
        Calendar auj = Calendar.getInstance(), hier = Calendar.getInstance();
        hier.add(Calendar.DAY_OF_MONTH, -1);
        // On a first start with nothing saved, both date buttons show today.
        assertEquals(jour(auj) + jour(auj), texte(a, R.id.bt_value_datedebut) + texte(a, R.id.bt_value_datefin));
        Spinner sp = a.findViewById(R.id.listePeriodicites);
        String libelles = "";
        for (int i = 0; i < sp.getCount(); i++)
            libelles += sp.getItemAtPosition(i) + "|";
        // Spinner order is not the order of periodicity ids: selecting position 2 later saves id
        // 5.
        assertEquals("Journalière|Horaire|Toutes les 3 heures|Hebdomadaire|Toutes les mesures|Mensuelle|", libelles);

        // Choix gardés pour la fois suivante ; aujourd'hui est gardé vide
        String debut = DateHelper.stringJpFromDate(hier.getTime());
        choisirDate(a, R.id.bt_value_datedebut, hier);
        choisirDate(a, R.id.bt_value_datefin, auj);
        sp.setSelection(2);
        shadowOf(a.getMainLooper()).idle();
        // TracaDateFin adds nothing to the expected string, and position 2 is saved as periodicity
        // 5.
        assertEquals(debut + "|5", DorvemexProperties.Read(a, "TracaDateDebut") + DorvemexProperties.Read(a, "TracaDateFin")
                + "|" + DorvemexProperties.Read(a, "TracaPeriode"));
        // A second activity built after saving reads these properties back.
        Activity b = Robolectric.buildActivity(TracabiliteActivity.class).setup().get();
        assertEquals(jour(hier) + jour(auj), texte(b, R.id.bt_value_datedebut) + texte(b, R.id.bt_value_datefin));
        assertEquals("Toutes les 3 heures", ((Spinner) b.findViewById(R.id.listePeriodicites)).getSelectedItem().toString());

        b.findViewById(R.id.btnValider).performClick();
        ListView lv = b.findViewById(R.id.listView1);
        attendre(() -> lv.getAdapter() != null);
        assertEquals("Base Nord: Verger Pommes", texte(b, R.id.tv_Header_nom));
        // The first row is the header of the first three-hour period of the start day.
        assertTrue(((ListItem) lv.getAdapter().getItem(0)).getGauche().startsWith(jour(hier) + " 00h-03h"));
        // Par période, une ligne d'en-tête puis la valeur calculée de chaque capteur
        int i = 0;
        // The range runs from the start of yesterday to the end of today with periodicity 5, the
        // id saved for position 2.
        for (Carte c : new WS().getComputeTrames(id, debut + " 00:00:00", DateHelper.stringJpFromDate(auj.getTime()) + " 23:59:59", "5").getCartes()) {
            // Only card 11, shown in the header, fills the list; other cards are skipped.
            if (c.getId() != 11) continue;
            // More than eight periods means the data spans more than one day of three-hour slots,
            // which is eight per day.
            assertTrue(c.getLignesdemesures().size() > 8);
            for (LigneDeMesure l : c.getLignesdemesures()) {
                ListItem r = (ListItem) lv.getAdapter().getItem(i++);
                // Header rows hold the period label on the left and the text date in the middle.
                assertEquals(l.getDateaffichee() + "date", r.getGauche() + r.getMilieu());
                for (Mesure m : l.getMesures()) {
                    Capteur cap = c.retrieveCapteur(m.getId());
                    r = (ListItem) lv.getAdapter().getItem(i++);
                    // Each sensor row holds the label, the raw value string and the display unit,
                    // with the sensor found by the measure's id.
                    assertEquals(cap.getLibelle() + m.getValeur() + cap.getUniteAffichee(), r.getGauche() + r.getMilieu() + r.getDroit());
                }
            }
        }
        // Equal counts show the list has no rows beyond the header-then-sensors pattern.
        assertEquals(i, lv.getAdapter().getCount());
    }

    @Test
    public void intervallesRefuses() throws Exception {
        connecter("admin", "admin123");
        Activity a = Robolectric.buildActivity(TracabiliteActivity.class).setup().get();
        Calendar c = Calendar.getInstance();
        // Début laissé à aujourd'hui, fin choisie aujourd'hui : même jour, accepté
        choisirDate(a, R.id.bt_value_datefin, c);
        a.findViewById(R.id.btnValider).performClick();
        // A progress dialog means the request was sent, so the same-day range passed validation.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        c.add(Calendar.DAY_OF_MONTH, 1);
        choisirDate(a, R.id.bt_value_datefin, c);
        c.add(Calendar.DAY_OF_MONTH, 1);
        // The start is now two days ahead and the end one day ahead, so a start after the end must
        // be refused.
        choisirDate(a, R.id.bt_value_datedebut, c);
        a.findViewById(R.id.btnValider).performClick();
        assertEquals("La date de début doit être inférieure ou égale à la date de fin.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Début un jour avant la limite de chaque périodicité, fin aujourd'hui ; la limite exacte passe
        Spinner sp = a.findViewById(R.id.listePeriodicites);
        // Maximum ranges listed in spinner order; each one is split into a count and a Calendar
        // unit.
        String[] maxima = {"12 mois", "31 jours", "62 jours", "24 mois", "7 jours", "60 mois"};
        for (int i = 0; i < maxima.length; i++) {
            sp.setSelection(i);
            int n = Integer.parseInt(maxima[i].split(" ")[0]), unite = maxima[i].endsWith("jours") ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
            c = Calendar.getInstance();
            c.add(unite, -n);
            // The start is one day past the limit; for 7 jours that is today minus 8 days, which
            // must be refused.
            c.add(Calendar.DAY_OF_MONTH, -1);
            choisirDate(a, R.id.bt_value_datedebut, c);
            a.findViewById(R.id.btnValider).performClick();
            assertEquals("L'intervalle de temps demandé est trop important pour cette périodicité. Veuillez réduire "
                    + "l'intervalle (intervalle maximal: " + maxima[i] + ").", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            Date debut = c.getTime();
            // Moving the rejected start forward by n units makes the pair span exactly the limit,
            // which isIntervalleOK must accept.
            c.add(unite, n);
            assertTrue(Periodicite.isIntervalleOK(((Periodicite) sp.getSelectedItem()).getIdent(), debut, c.getTime()));
        }
    }

    @Test
    public void uneValidationEnEchecLaisseLesCartesSansEffet() throws Exception {
        connecter("admin", "admin123");
        Activity a = Robolectric.buildActivity(TracabiliteActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.listView1);
        a.findViewById(R.id.btnValider).performClick();
        // The first validation loads the list, so there is a card list for the failure to leave
        // untouched.
        attendre(() -> lv.getAdapter() != null);
        // The second validation runs while no server answers.
        sansServeur(() -> a.findViewById(R.id.btnValider).performClick());
        ((BandeauCartes) a.findViewById(R.id.layoutonglet)).getChildAt(1).performClick();
        // Switching tabs after the failed validation leaves the list invisible instead of
        // refilling it from the earlier result.
        assertEquals(android.view.View.INVISIBLE, lv.getVisibility());
    }
}
