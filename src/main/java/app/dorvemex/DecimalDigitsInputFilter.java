package app.dorvemex;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Refuse une saisie qui laisserait plus de chiffres que permis avant ou après le point décimal
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final String motif;

    public DecimalDigitsInputFilter(int chiffresAvant, int chiffresApres) {
        motif = "\\d{0," + chiffresAvant + "}(\\.\\d{0," + chiffresApres + "})?";
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String resultat = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        return resultat.matches(motif) ? null : "";
    }
}
