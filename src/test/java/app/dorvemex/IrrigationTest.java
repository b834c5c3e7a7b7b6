/*
 * Drives the irrigation screen as an administrator through one scenario. The scenario views the
 * running program, switches networks, launches a program at once, opens its modify dialog and
 * stops it, launches another program deferred, then pauses and resumes it. JUnit's NAME_ASCENDING
 * order and the a_ to f_ prefixes set that sequence, so renaming a test can change it. The static
 * helpers open the screen after login, read views inside the fragment tagged "dialog", turn the
 * planning into quarter-hour strings and the flow meters into text lines. IrrigationReglesTest
 * reuses them.
 */
package app.dorvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import androidx.fragment.app.DialogFragment;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import app.util.DorvemexProperties;

/** Jobs 12 à 16 en administrateur ; le réseau 2 passe d'un test à l'autre (lancé, arrêté, différé, pause). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class IrrigationTest extends TestHote {

    /**
     * Logs in, stores the chosen network under ReseauIrri and starts the activity. It then waits
     * until no progress dialog is showing, so callers see loaded data.
     */
    static Activity ouvrir(String login, String mdp, String reseau) throws Exception {
        connecter(login, mdp);
        DorvemexProperties.Write(RuntimeEnvironment.getApplication(), "ReseauIrri", reseau);
        Activity a = Robolectric.buildActivity(IrrigationActivity.class).setup().get();
        attendre(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return a;
    }

    /**
     * Returns null while the fragment or its view does not exist yet, which lets attendre() poll
     * without exceptions.
     */
    static View vue(Activity a, int id) {
        DialogFragment f = (DialogFragment) ((IrrigationActivity) a).getSupportFragmentManager().findFragmentByTag("dialog");
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    static void attendreDialogue(Activity a, int id) throws InterruptedException {
        // The program text is filled after loading, so for programmeText the wait also needs
        // non-empty text. Other ids only need to be visible.
        attendre(() -> vue(a, id) != null && vue(a, id).getVisibility() == View.VISIBLE && (id != R.id.programmeText || ((TextView) vue(a, id)).length() > 0));
    }

    static String vueTexte(Activity a, int id) {
        View v = vue(a, id);
        // A Spinner gives its selected item, and any other view is read as a TextView. A view that
        // is neither throws ClassCastException.
        return v instanceof Spinner ? ((Spinner) v).getSelectedItem().toString() : ((TextView) v).getText().toString();
    }

    static void confirmer() {
        // Clicks the positive button of the latest AlertDialog, which is the confirmation the
        // screen opens before a command.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static boolean visible(Activity a, int id) {
        // Looks up the view in the activity, not in the dialog.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Par vanne, ses cycles "début+durée" en quarts d'heure et leur couleur (gris, vert, bleu) ; clé "" : la ligne de l'heure ou le repère */
    static Map<String, String> cycles(View planning) {
        // Walks down to the container that holds the cycle blocks, the valve name rows and the
        // time marker. The fixed child indexes follow the planning's layout.
        ViewGroup g = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) planning).getChildAt(0)).getChildAt(2)).getChildAt(0);
        // Both maps are sorted. Valves are sorted by name, so "" comes first in toString(). Blocks
        // are sorted by left margin, which puts them in time order.
        Map<String, String> m = new TreeMap<>();
        TreeMap<Integer, String> vanne = new TreeMap<>();
        // Blocks come before the name row of their valve. Each TextView is collected in vanne, and
        // the LinearLayout that follows files the collected blocks under its name and empties the
        // list.
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            int marge = ((RelativeLayout.LayoutParams) v.getLayoutParams()).leftMargin;
            if (v instanceof LinearLayout) {
                m.put(((TextView) ((ViewGroup) v).getChildAt(1)).getText().toString(), String.join(" ", vanne.values()));
                vanne.clear();
            } else if (v instanceof TextView) {
                int c = ((ColorDrawable) v.getBackground()).getColor();
                // Each quarter is 20 px wide, with a 20 px offset. For example, leftMargin 500 and
                // minWidth 320 give quarter 500 / 20 - 1 = 24 and length 16, so "24+16", followed
                // by v, g or b from the background colour.
                vanne.put(marge, (marge / 20 - 1) + "+" + ((TextView) v).getMinWidth() / 20
                        + (c == Color.rgb(54, 242, 0) ? "v" : c == Color.rgb(204, 204, 204) ? "g" : "b"));
            } else {
                // Any other view is the time marker. A margin of 1139 gives (1139 + 1) / 20 - 1 =
                // 56.
                m.put("", String.valueOf((marge + 1) / 20 - 1));
            }
        }
        return m;
    }

    /** Une ligne par compteur : libellé, débit réel, tendance, débit attendu */
    static String compteurs(Activity a) {
        // Each row holds a label, then a group with the actual flow and a trend arrow, then, when
        // present, a third view with the expected flow.
        ViewGroup tab = (ViewGroup) ((ViewGroup) a.findViewById(R.id.compteurs)).getChildAt(0);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tab.getChildCount(); i++) {
            ViewGroup ligne = (ViewGroup) tab.getChildAt(i);
            ViewGroup y = (ViewGroup) ligne.getChildAt(1);
            ImageView t = (ImageView) y.getChildAt(1);
            sb.append(((TextView) ligne.getChildAt(0)).getText()).append(' ').append(((TextView) y.getChildAt(0)).getText());
            if (t.getVisibility() == View.VISIBLE)
                sb.append(shadowOf(t.getDrawable()).getCreatedFromResId() == R.drawable.temp_up ? " ↑" : " ↓");
            if (ligne.getChildCount() > 2) sb.append(((TextView) ligne.getChildAt(2)).getText());
            sb.append('\n');
        }
        return sb.toString();
    }

    @Test
    public void a_vueDuReseauEnCours() throws Exception {
        Activity a = ouvrir("admin", "admin123", "");
        assertTrue(visible(a, R.id.reseauLayout) && visible(a, R.id.btnPauseProgramme) && !visible(a, R.id.newProgrammeLayout) && !visible(a, R.id.etatLayout));
        assertEquals("Réseau Vergers Printemps (2/2) " + LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                texte(a, R.id.txtReseau) + " " + texte(a, R.id.txtProgramme) + " " + texte(a, R.id.txtDate));
        // Jour 2 de "Printemps" : les postes se relaient par cycles de 6 quarts d'heure toute la
        // journée ; gris avant la ligne de l'heure, vert sur elle, bleu après
        Map<String, String> cycles = cycles(a.findViewById(R.id.planning));
        // The "" entry is the quarter under the current-time line. Removing it leaves only the
        // four valves.
        int q = Integer.parseInt(cycles.remove(""));
        String[] postes = {"Poste 1 - Pommes", "Poste 2 - Pommes", "Poste 3 - Poires", "Poste 4 - Poires"};
        for (int k = 0; k < 4; k++) {
            StringBuilder sb = new StringBuilder();
            // Valve k opens at quarter 6k and then every 24 quarters. With q = 30, valve 1 at d =
            // 30 gives 30+6v, because 36 > 30 but 30 <= 30. Valve 0's block at 24 gives 24+6g,
            // because 30 <= 30.
            for (int d = 6 * k; d < 96; d += 24) sb.append(' ').append(d).append("+6").append(d + 6 <= q ? 'g' : d <= q ? 'v' : 'b');
            assertEquals(sb.toString().trim(), cycles.get(postes[k]));
        }
        // q / 6 is the current cycle and % 4 picks the valve it belongs to. For example, q = 30
        // gives cycle 5, valve 1 and the expected flow "10".
        String debit = new String[] {"12,5", "10", "14", "9,5"}[q / 6 % 4];
        // The actual-flow part is left free. Passing compteurs(a) as the assertion message shows
        // the real text on failure.
        assertTrue(compteurs(a), compteurs(a).matches("(?s)Compteur général N\\.\\.\\. .* \\(" + debit + "m3/h\\)\nCompteur Pommes .*"));
    }

    @Test
    public void b_changerDeReseau() throws Exception {
        Activity a = ouvrir("admin", "admin123", "1");
        a.findViewById(R.id.btnChangeReseau).performClick();
        attendreDialogue(a, R.id.contentLayout);
        Spinner liste = (Spinner) vue(a, R.id.listeReseaux);
        // Two networks are offered and the current one is preselected, so index 1 selects the
        // other one.
        assertEquals("2 Réseau Vergers", liste.getCount() + " " + liste.getSelectedItem());
        liste.setSelection(1);
        vue(a, R.id.btnOK).performClick();
        attendre(() -> texte(a, R.id.txtReseau).equals("Réseau Vigne"));
        assertEquals("2", DorvemexProperties.Read(a, "ReseauIrri"));
        assertEquals("La programmation est arrêtée", texte(a, R.id.txtEtat));
        assertTrue(visible(a, R.id.newProgrammeLayout) && visible(a, R.id.reprendreProgrammeLayout) && !visible(a, R.id.boutonsLayout));
        assertEquals("Compteur Vigne 0,3m3/h (0m3/h)\n", compteurs(a));
    }

    @Test
    public void c_lancementCalendaire() throws Exception {
        Activity a = ouvrir("admin", "admin123", "2");
        a.findViewById(R.id.btnStartProgramme).performClick();
        attendreDialogue(a, R.id.contentLayout);
        assertEquals("Goutte-à-goutte", vueTexte(a, R.id.listeProgrammes));
        vue(a, R.id.btnOK).performClick();
        // The launch asks for confirmation after OK.
        confirmer();
        attendre(() -> texte(a, R.id.txtProgramme).equals("Goutte-à-goutte (1/1)") && visible(a, R.id.txtProgramme));
        // Lancé au jour 1 : le planning du jour est celui du jour 1 du programme
        Map<String, String> cycles = cycles(a.findViewById(R.id.planning));
        // The colour letters depend on the current time, so they are stripped before comparing.
        assertEquals("24+16 64+8", cycles.get("Goutteurs rangs 1-20").replaceAll("[gvb]", ""));
        assertEquals("40+16 72+8", cycles.get("Goutteurs rangs 21-40").replaceAll("[gvb]", ""));
        assertTrue(!visible(a, R.id.newProgrammeLayout) && visible(a, R.id.boutonsLayout));
    }

    @Test
    public void d_modificationPuisArret() throws Exception {
        Activity a = ouvrir("admin", "admin123", "2");
        // "Modifier" : le programme en cours, son jour, le quart d'heure actuel
        a.findViewById(R.id.btnModififierCoursProgramme).performClick();
        // The time is read right after the click to compute the expected quarter. Minutes round
        // down, so 10:47 gives 10:45.
        LocalTime t = LocalTime.now();
        attendreDialogue(a, R.id.programmeText);
        assertEquals("Goutte-à-goutte Jour 1", vueTexte(a, R.id.programmeText) + " " + vueTexte(a, R.id.spinner_jour));
        assertEquals(String.format("%02d:%02d", t.getHour(), t.getMinute() / 15 * 15), ((PlanningIrrigation) vue(a, R.id.planning)).getQuartSelStr());
        // Cancel plus idle closes the dialog before the stop button is used.
        vue(a, R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        a.findViewById(R.id.btnStopProgramme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmer();
        attendre(() -> visible(a, R.id.etatLayout));
        assertEquals("La programmation est arrêtée", texte(a, R.id.txtEtat));
        assertTrue(visible(a, R.id.newProgrammeLayout) && !visible(a, R.id.reprendreProgrammeLayout) && !visible(a, R.id.boutonsLayout));
        // A stopped program leaves no rows in the planning, so the map has no key at all, not even
        // the marker's.
        assertEquals("[]", cycles(a.findViewById(R.id.planning)).keySet().toString());
    }

    @Test
    public void e_lancementDiffere() throws Exception {
        Activity a = ouvrir("admin", "admin123", "2");
        a.findViewById(R.id.btnStartProgramme).performClick();
        attendreDialogue(a, R.id.contentLayout);
        ((Spinner) vue(a, R.id.listeProgrammes)).setSelection(1);
        // Idling after choosing the program lets its selection handler run before the day spinner
        // is set.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) vue(a, R.id.listeJours)).setSelection(1);
        // Deferred mode opens the planning dialog, where the start quarter is picked.
        vue(a, R.id.rb_mode_differe).performClick();
        vue(a, R.id.btnOK).performClick();
        attendreDialogue(a, R.id.programmeText);
        assertEquals("Arrosage renforcé Jour 2", vueTexte(a, R.id.programmeText) + " " + vueTexte(a, R.id.spinner_jour));
        PlanningIrrigation planning = (PlanningIrrigation) vue(a, R.id.planning);
        // The program is deferred and not yet started, so every block is blue and the marker sits
        // at quarter 0.
        assertEquals("{=0, Goutteurs rangs 1-20=16+16b, Goutteurs rangs 21-40=56+16b}", cycles(planning).toString());
        // Touche sur l'échelle des heures, au trait du quart d'heure 56
        ((ViewGroup) planning.getChildAt(0)).getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 57 * 20, 5, 0));
        assertEquals("14:00 56", planning.getQuartSelStr() + " " + cycles(planning).get(""));
        vue(a, R.id.btnOK).performClick();
        confirmer();
        attendre(() -> texte(a, R.id.txtProgramme).equals("Arrosage renforcé (2/2)") && visible(a, R.id.txtProgramme));
        // Jour 2 à 14:00 : le poste 21-40 vient de s'ouvrir (6,5 m3/h, fuite 0,3), rien avant
        assertEquals("Compteur Vigne 6,8m3/h ↑ (6,5m3/h)\n", compteurs(a));
    }

    @Test
    public void f_pauseEtReprise() throws Exception {
        Activity a = ouvrir("admin", "admin123", "2");
        // Pause, like stop, asks for confirmation first.
        a.findViewById(R.id.btnPauseProgramme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        confirmer();
        attendre(() -> visible(a, R.id.etatLayout));
        assertTrue(visible(a, R.id.newProgrammeLayout) && visible(a, R.id.reprendreProgrammeLayout));
        // Reprise là où la pause a eu lieu : jour 2, 14:00
        a.findViewById(R.id.btnReprendreProgramme).performClick();
        attendreDialogue(a, R.id.programmeText);
        assertEquals("Arrosage renforcé Jour 2", vueTexte(a, R.id.programmeText) + " " + vueTexte(a, R.id.spinner_jour));
        // The resume dialog starts from the quarter saved at the pause, the 14:00 chosen in
        // e_lancementDiffere.
        assertEquals("14:00", ((PlanningIrrigation) vue(a, R.id.planning)).getQuartSelStr());
        vue(a, R.id.btnOK).performClick();
        confirmer();
        attendre(() -> texte(a, R.id.txtProgramme).equals("Arrosage renforcé (2/2)") && visible(a, R.id.txtProgramme));
        // The expected 6,5 m3/h shows that the program is running again.
        assertTrue(!visible(a, R.id.reprendreProgrammeLayout) && compteurs(a).contains(" (6,5m3/h)"));
    }
}
