/*
 * Feeds messages to the Firebase messaging service as start intents and reads the notifications
 * Robolectric's notification manager keeps. receive sends one message and checks that exactly one
 * notification is active with the given title and text. The tests then check that it opens the
 * splash, that a message without title and body posts nothing, and that an image URL from the back
 * office is shown or, when it cannot be loaded, left out.
 */
package nt.prssb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.List;

import nt.common.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPendingIntent;

public class PushTest extends AppTestBase {

    private Notification receive(String title, String body, String image) {
        Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra("title", title).putExtra("body", body);
        // The image extra is added only when given, so a null image leaves the key absent.
        if (image != null) message.putExtra("image", image);
        // Creating the service and starting it with the message is what makes it handle the
        // message; flags 0, start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(title, notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(body, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    @Test
    public void aPushMessageIsShownAsANotificationThatOpensTheSplash() {
        Notification notification = receive("Offer", "Open a demat account at zero charges", null);
        // The tap target must be an activity PendingIntent whose saved intent names the splash
        // screen.
        ShadowPendingIntent opens = shadowOf(notification.contentIntent);
        assertTrue(opens.isActivityIntent());
        assertEquals(SplashActivity.class.getName(), opens.getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessageShowsNoNotification() {
        // Extras carrying neither title nor body post no notification.
        Intent message = new Intent(app, MyFirebaseMessagingService.class).putExtra("offer", "zero charges");
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void aPushImageIsShownAsBigPictureAndLargeIconAndAnImageThatFailsStillNotifies() {
        Notification notification = receive("Offer", "See the picture", backOffice.url("/images/offer.png"));
        Bitmap picture = notification.extras.getParcelable(Notification.EXTRA_PICTURE);
        // A width of 64 shows the image was loaded and decoded into the big picture.
        assertEquals(64, picture.getWidth());
        assertNotNull(notification.getLargeIcon());

        // This second receive still finds exactly one notification, so the new one takes the first
        // one's place; a missing image leaves picture and large icon unset but still notifies.
        notification = receive("Offer", "No picture today", backOffice.url("/images/missing.png"));
        assertNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertNull(notification.getLargeIcon());
    }
}
