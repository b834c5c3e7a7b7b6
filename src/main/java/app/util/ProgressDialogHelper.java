/*
 * Shows a progress dialog that cannot be cancelled and schedules its dismissal after a delay,
 * reusing the dialog passed in or building one when it is null.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

public class ProgressDialogHelper {
    /**
     * Affiche une fenêtre d'attente non annulable, fermée au bout de delai millisecondes
     */
    public static void showWaitingDialog(Activity activity, ProgressDialog dialog, int delai, String titre, String message) {
        final ProgressDialog pd = (dialog == null) ? new ProgressDialog(activity) : dialog;
        pd.setTitle(titre);
        pd.setMessage(message);
        // With cancel disabled the back key cannot close it; only the posted Runnable does.
        pd.setCancelable(false);
        pd.show();
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pd.dismiss();
            }
        }, delai);
    }
}
