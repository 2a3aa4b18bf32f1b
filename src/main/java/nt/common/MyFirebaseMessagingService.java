/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification part into a system
 * notification. onMessageReceived pulls the title, body and optional image URL and passes them to
 * DisplayNotification. DisplayNotification builds the notification, makes sure its channel exists,
 * fetches the image through getBitmapfromUrl when one is given, and then posts it. Tapping the
 * notification opens SplashActivity.
 */
package nt.common;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import nt.prssb.R;
import nt.prssb.SplashActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Data-only messages have no notification part, so they stop here and nothing is shown for
        // them.
        if (remoteMessage.getNotification() == null) {
            return;
        }

        DisplayNotification(remoteMessage.getNotification().getTitle(),
                remoteMessage.getNotification().getBody(),
                remoteMessage.getNotification().getImageUrl());
    }

    public void DisplayNotification(String title, String body, Uri imageUrl){
        Intent intent = new Intent(this, SplashActivity.class);
        // The channel id Default must match the channel created below; on Android 8.0 and later a
        // notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder BuilderNotification = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentTitle(title)
                .setContentText(body);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        BuilderNotification.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("Default", "Default channel", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        if (imageUrl != null) {
            // The download runs on the thread that called this method and blocks until the image
            // arrives or fails.
            Bitmap image = getBitmapfromUrl(imageUrl.toString());

            BuilderNotification.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)/*Notification with Image*/
                    .bigLargeIcon(null));
            BuilderNotification.setLargeIcon(image);

            // Both branches post under id 1, so each new notification replaces the previous one
            // instead of stacking.
            notificationManager.notify(1, BuilderNotification.build());
        }
        else
            notificationManager.notify(1, BuilderNotification.build());
    }

    /**
     * Fetches and decodes an image and returns null on any exception, such as a malformed URL or a
     * network error. The connection is wrapped by Firebase Performance Monitoring, so the request
     * is traced.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                // This runs even if decoding throws, so the stream is closed and the connection
                // released before the outer catch logs the error.
                input.close();
                connection.disconnect();
            }

        } catch (Exception e) {
            Log.e("awesome", "Error in getting notification image: " + e.getLocalizedMessage());
            return null;
        }
    }
}
