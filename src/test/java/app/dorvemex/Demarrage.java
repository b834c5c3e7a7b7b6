/*
 * Launches the launcher activity named in the manifest through TestHote, then prints its class
 * name followed by the texts of the window, walking the view tree depth first.
 */
package app.dorvemex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Le démarrage de l'application par son hôte (demarrer.sh) : l'activité du lanceur déclarée dans
 * le manifeste est lancée, puis les textes de son écran sont affichés.
 */
@RunWith(RobolectricTestRunner.class)
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        Intent lanceur = TestHote.lanceur();
        Activity activite = TestHote.lancer(lanceur);
        System.out.println("=== " + lanceur.getComponent().getClassName() + " ===");
        afficher(activite.getWindow().getDecorView());
    }

    private static void afficher(View vue) {
        // A hidden view also skips its whole subtree, because the return comes before any children
        // are visited.
        if (vue.getVisibility() != View.VISIBLE)
            return;
        // A TextView with text prints that text; an empty one with a hint prints the hint in
        // brackets; one with neither prints nothing.
        if (vue instanceof TextView) {
            TextView texte = (TextView) vue;
            if (texte.getText().length() > 0)
                System.out.println(texte.getText());
            else if (texte.getHint() != null)
                System.out.println("[" + texte.getHint() + "]");
        }
        if (vue instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vue).getChildCount(); i++)
                afficher(((ViewGroup) vue).getChildAt(i));
    }
}
