/*
 * Data holder for one notification: message text, date, status and an image URL. Every field is a
 * String.
 */
package nt.Response;

public class ResGetNotificationData {
    public String getMessages() {
        return Messages;
    }

    public String getNotificationDate() {
        return NotificationDate;
    }

    public String getStatus() {
        return Status;
    }

    public String Messages;
    public String NotificationDate;
    /**
     * Unlike most other responses, Status here is a String, so checks must compare text.
     */
    public String Status;
    public String NotificationImageURL;

    public String getNotificationImageURL() {
        return NotificationImageURL;
    }

}
