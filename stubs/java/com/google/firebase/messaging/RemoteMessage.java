// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): holds the notification
// part (title, body, optional image URL) of one delivered message; a message with none of them
// carries data only and has no notification part.
package com.google.firebase.messaging;

import android.net.Uri;

public class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(String title, String body, Uri imageUrl) {
        this.notification = title == null && body == null && imageUrl == null ? null : new Notification(title, body, imageUrl);
    }

    /** The notification part, or null for a data-only message. */
    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;
        private final Uri imageUrl;

        Notification(String title, String body, Uri imageUrl) {
            this.title = title;
            this.body = body;
            this.imageUrl = imageUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }

        /** The image URL, or null when the message has no image. */
        public Uri getImageUrl() {
            return imageUrl;
        }
    }
}
