package com.dorvivio.whatthefont.firebasenotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dorvivio.whatthefont.R;

/**
 * Turns each received push message into a local notification that opens NotificationActivity.
 */
public class WTFAFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = WTFAFirebaseMessagingService.class.getSimpleName();
    private static final String CHANNEL_ID = "newsletter";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        if (remoteMessage == null)
            return;
        // Empty-string defaults cover a message with no notification payload or no newsletter key.
        // getTitle and getBody may still return null.
        String title="",message="",url="";
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
            title = remoteMessage.getNotification().getTitle();
            message = remoteMessage.getNotification().getBody();
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().keySet().contains("newsletter")) {
            url = remoteMessage.getData().get("newsletter");
        }
        handleNotification(title, message, url);
    }

    /**
     * Handles notification payload
     * Creates a notification by fetching the message and finally sends the notification
     *
     * @param title notification title
     * @param message notification body
     * @param newsLetterUrl web page to open
     */
    private void handleNotification(String title, String message, String newsLetterUrl) {
        // Creating and sending Notification
        createAndSendNotification(title, message, newsLetterUrl);
    }

    /**
     * Create and show a configured notification.
     */
    private void createAndSendNotification(String title, String message, String newsLetterUrl) {
        Intent intent = new Intent(this, NotificationActivity.class);
        // If NotificationActivity is already in the task, the activities above it are closed and
        // it is relaunched with these extras.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("newsletter",newsLetterUrl);
        intent.putExtra("title",title);
        // This is always true here, so back from a tapped notification just finishes and does not
        // open HomeActivity.
        intent.putExtra("KEY_APP_IN_FOREGROUND",true);
        // ONE_SHOT lets the intent fire only once. UPDATE_CURRENT puts these extras into a pending
        // intent still held from an earlier push. IMMUTABLE keeps them fixed for whoever sends it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Android 8 and later post a notification only in a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, getString(R.string.newsletter_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        // Lollipop and later get a different small icon plus an accent color. Older versions get
        // only the other drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.notification_t);
            notificationBuilder.setColor(getResources().getColor(R.color.blue_button_color));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.notification);
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the ID is fixed at 0, each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
