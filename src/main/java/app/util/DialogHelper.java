/*
 * Shows the given dialog fragment through the manager under the tag "dialog".
 */
package app.util;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class DialogHelper {
    public static void showDialog(FragmentManager fragmentManager, DialogFragment dialogFragment) {
        dialogFragment.show(fragmentManager, "dialog");
    }
}
