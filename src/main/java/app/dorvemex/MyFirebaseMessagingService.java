package app.dorvemex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.util.GestFichier;
import app.ws.WS;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Turns each received Firebase message into a local notification, and sends refreshed push tokens
 * to the server with the stored session id.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";
    private static final String CHANNEL_ID = "DORVEMEX";
    private static int ID_MESSAGE=0;


    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Create an Intent for the activity you want to start
        Intent resultIntent = new Intent(this, DorvemexActivity.class);
        // Tapping the notification opens DorvemexActivity and clears any activities above it if
        // it is already in the task.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Create the PendingIntent, one per notification (request code = its id), so each one-shot
        // intent still opens the app after another notification was tapped
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, ID_MESSAGE, resultIntent, PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE);


         RemoteMessage.Notification notification = remoteMessage.getNotification();
        // A data-only message has no notification part: nothing to show
        if (notification == null) return;

        // Create and notify the notification

        // Sets an ID for the notification, so it can be updated.
        int notifyID = ID_MESSAGE++;
        String channelID = CHANNEL_ID;

        // The user-visible name of the channel.
        CharSequence name = "Channel human readable title";

        NotificationManager m_notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder m_notificationBuilder = new NotificationCompat.Builder(this,channelID)
                .setSmallIcon(R.drawable.ic_notification)// set icon
                .setContentTitle(notification.getTitle()) // set title of notification
                .setContentText(notification.getBody())// this is notification message
                .setPriority(NotificationCompat.PRIORITY_HIGH) // set priority of notification
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent);


        // Notification channels exist only from API 26. Creating a channel that already exists
        // reuses it, so calling this for every message leaves a single "DORVEMEX" channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(channelID, name, importance);

            m_notificationManager.createNotificationChannel(mChannel);
        }


        // Builds the notification and issues it.
        m_notificationManager.notify(notifyID, m_notificationBuilder.build());
    }

    // [END receive_message]


    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // The session id is read from the session file. The token is sent only if it is non-empty.
        String idSession = GestFichier.Read(new String(getString(R.string.filename_idsession)));
        this.updateServerToken(idSession,token);
    }
    /**
     * Schedule a job using WorkManager.
     */
    private void scheduleJob() {

        OneTimeWorkRequest work = new OneTimeWorkRequest.Builder(MyWorker.class).build();
        WorkManager.getInstance().beginWith(work).enqueue();
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }


    // 2 asynctask : mise à jour du token sur le serveur, et effacement du token enregistré
    static class updateServerTokenTask extends AsyncTask<String, Void, Boolean> {
        WS webservice;
        @Override
        protected Boolean doInBackground(String ... params) {

            webservice = new WS();

            return webservice.setPushParameters(params[0],params[1]);
        }
    }

    /**
     * Null or empty tokens are skipped. The call runs on an AsyncTask and its Boolean result is
     * not read.
     */
    public static void updateServerToken (String idSession,String pushToken)
    {
        if (pushToken != null && !pushToken.isEmpty()) {
            updateServerTokenTask s = new updateServerTokenTask();
            s.execute(idSession, pushToken);
        }
    }

    static class deleteInstanceIdTask extends AsyncTask<String, Void, Boolean> {

        Context context;
        public deleteInstanceIdTask(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(String ... params) {

            // An empty string in the token file stands for "no token stored".
            GestFichier.Write(context.getString(R.string.filename_token),"");
            return true;

        }
    }

    /**
     * This only clears the local token file. The pushToken passed in is handed to the task, but
     * the task never reads it.
     */
    public static void deleteInstanceId(Context ct,String pushToken)
    {
        // On fait comme si le token n'est plus valide !
        deleteInstanceIdTask s = new deleteInstanceIdTask(ct);
        s.execute(pushToken);
    }
    
}//class
