/*
 * Turns database change callbacks into local notifications: each callback reloads the message by
 * campaign id, decides whether to show it, builds a view intent carrying the message, and shows
 * the notification built from both.
 */
package app.messages.receiver;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import app.notification.NotificationHelper;
import app.messages.storage.MessageDatabase;

import com.dorvofen.engagement.entities.Message;

/**
 * Shows a local notification for messages stored in the message database.
 */

public class NotificationPresenter implements NotificationActions {

    private final Context context;
    private final MessageDatabase database;
    private final NotificationHelper notificationHelper;

    public NotificationPresenter(Context context, @NonNull MessageDatabase database, NotificationHelper notificationHelper) {
        this.context = context;
        this.database = database;
        this.notificationHelper = notificationHelper;
    }

    private Intent buildIntent(Message message) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.setPackage(context.getPackageName());
        i.setType("engagement/message");
        i.putExtra("message", message);
        i.putExtra("hasExtras", message.hasExtras);

        return i;
    }

    @Override
    public void notifyAdded(Long campaignId) {
        Message m = database.getMessage(campaignId);
        // Messages already marked read are not announced again.
        if (m.isRead) {
            return;
        }
        // Reducing modulo Integer.MAX_VALUE keeps ids up to 2147483646 unchanged and wraps larger
        // ones, for example 2147483648 becomes 1; the same campaign always maps to the same id, so
        // a repost replaces its earlier notification.
        int notificationid = (int) (m.campaignId % Integer.MAX_VALUE);
        Notification notification = notificationHelper.buildNotificationFromMessage(context, m, buildIntent(m));
        notificationHelper.showNotification(context, notificationid, notification);
    }

    @Override
    public void notifyRemoved(Long campaignId) {
        Message m = database.getMessage(campaignId);
        String notificationTitle = m.notificationTitle;
        // Here the deciding field is the notification title: a null or empty title shows nothing,
        // whatever the read state.
        if (notificationTitle == null || notificationTitle.isEmpty()) {
            return;
        }
        int notificationid = (int) (m.campaignId % Integer.MAX_VALUE);
        Notification notification = notificationHelper.buildNotificationFromMessage(context, m, buildIntent(m));
        notificationHelper.showNotification(context, notificationid, notification);
    }
}
