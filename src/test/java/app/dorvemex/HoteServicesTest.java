/*
 * Checks, under Robolectric, the components that the Android system starts instead of the user.
 * These are the Firebase messaging service, which turns push messages into notifications and
 * forwards new tokens, the text activity opened by an intent, and a background worker run through
 * WorkManager. Each test builds its component directly and drives it with one or two calls. It
 * then reads the outcome from Robolectric shadows or from the test server held by TestHote.
 */
package app.dorvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ce que les hôtes démarrent : Firebase le service des messages, une intention l'écran de texte,
 * WorkManager le travail de fond.
 */
@RunWith(RobolectricTestRunner.class)
public class HoteServicesTest extends TestHote {

    /**
     * The gcm.n.* data keys give the message a notification title and body, so the service treats
     * it as a notification message and not as a data-only one.
     */
    private static RemoteMessage message(String titre, String texte) {
        return new RemoteMessage.Builder("dorvemex@fcm.googleapis.com")
                .addData("gcm.n.e", "1").addData("gcm.n.title", titre).addData("gcm.n.body", texte).build();
    }

    @Test
    public void unMessageDevientUneNotificationQuiOuvreLApplication() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Two notification messages are followed by one data-only message.
        service.onMessageReceived(message("Alerte gel", "Verger Pommes : -1,5°C"));
        service.onMessageReceived(message("Alerte gel", "Vigne : -0,5°C"));
        // Un message de données seules : pas de notification
        service.onMessageReceived(new RemoteMessage.Builder("dorvemex@fcm.googleapis.com").addData("cle", "valeur").build());

        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(nm).getAllNotifications();
        // Only the two notification messages count. Index 0 is the first one received, as its text
        // checked below shows.
        assertEquals(2, notifications.size());
        Notification n = notifications.get(0);
        assertEquals("DORVEMEX", n.getChannelId());
        assertEquals("Alerte gel", shadowOf(n).getContentTitle().toString());
        assertEquals("Verger Pommes : -1,5°C", shadowOf(n).getContentText().toString());
        // The intent saved behind the content PendingIntent must target DorvemexActivity, the
        // screen with the login form.
        Intent ouverture = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DorvemexActivity.class.getName(), ouverture.getComponent().getClassName());
        // Chaque notification ouvre l'application, l'une après l'autre
        n.contentIntent.send();
        // The second send, made after the first, must also succeed without throwing.
        notifications.get(1).contentIntent.send();
    }

    @Test
    public void unNouveauJetonEstEnvoyeAvecLaSession() throws Exception {
        // A live session gives the service an id to attach the token to.
        String idsession = connecter("admin", "admin123");
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // An empty token must not reach the server, so the stored token stays null.
        service.onNewToken("");
        assertNull(serveur.getTokenPush(idsession));

        service.onNewToken("jeton-42");
        // Sending the token is asynchronous, so the test waits until the server holds it instead
        // of asserting at once.
        attendre(() -> "jeton-42".equals(serveur.getTokenPush(idsession)));
    }

    @Test
    public void lEcranDeTexteMontreLaValeurRecue() {
        // TContent shows its string extra "valeur". Its text view is read as the only child of the
        // content root.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TContent.class).putExtra("valeur", "Mesure reçue");
        TContent activite = Robolectric.buildActivity(TContent.class, intent).setup().get();
        TextView vue = (TextView) ((android.view.ViewGroup) activite.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Mesure reçue", vue.getText().toString());
    }

    @Test
    public void leTravailDeFondReussit() throws Exception {
        // WorkManager initializes through the androidx startup provider. Registering that provider
        // with the app's authority lets getInstance succeed in the test.
        Robolectric.setupContentProvider(InitializationProvider.class, "app.dorvemex.androidx-startup");
        OneTimeWorkRequest travail = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager wm = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        wm.enqueue(travail);
        // The worker runs off the test thread, so its state is polled until SUCCEEDED. A failed
        // lookup becomes an AssertionError instead of a silent false.
        attendre(() -> {
            try {
                return wm.getWorkInfoById(travail.getId()).get().getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
