// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (not served here): a plain
// started Service that turns the start intent's extras "title", "body" and "image" (a URL string,
// optional) into a RemoteMessage and hands it to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            String title = null;
            String body = null;
            Uri image = null;
            if (extras != null) {
                title = extras.getString("title");
                body = extras.getString("body");
                String imageText = extras.getString("image");
                if (imageText != null && imageText.length() > 0) {
                    image = Uri.parse(imageText);
                }
            }
            onMessageReceived(new RemoteMessage(title, body, image));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for every delivered message; subclasses override it. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
