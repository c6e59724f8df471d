/*
 * Connects incoming messages to storage, notifications and analytics. The constructor registers
 * this object and a NotificationPresenter as listeners on the MessageDatabase, registers that
 * database as a module with the DatabaseProvider, and attaches a MessageSyncListener to the
 * NetworkManager so synced messages are saved. Broadcast intents arrive in onReceive, which
 * records a received analytic and then either saves the message or shows it at once as a
 * notification. fetchMessage loads one message off the main thread through MessageFetchTask, which
 * reads the helper and networkManager fields.
 */
package app.messages.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationManagerCompat;

import app.campaign.ResultCallback;
import app.engagement.database.DatabaseProvider;
import app.engagement.event.EventTracker;
import app.campaign.geofence.Checks;
import app.campaign.geofence.EngagementBroadcaster;
import app.engagement.network.NetworkManager;
import app.notification.NotificationHelper;
import app.messages.MessageActions;
import app.messages.MessageFetcher;
import app.messages.storage.MessageDatabase;

import com.dorvofen.engagement.entities.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles {@link Message}s received in the form of Parcelable data and loads
 * the message into the {@link MessageDatabase}.
 */

public class MessageReceiver extends BroadcastReceiver implements MessageFetcher, NotificationActions {
    private NotificationHelper notificationHelper;
    private List<MessageActions> listeners = new ArrayList<>();

    /**
     * Database for loading messages.
     */
    final MessageDatabase helper;

    /**
     * Network manager used to download messages.
     */
    final NetworkManager networkManager;

    /**
     * The context used to initialize the message receiver.
     */
    private final Context context;

    /**
     * Analytics manager for sending message received analytic.
     */
    private final EventTracker analyticsManager;

    public MessageReceiver(@NonNull Context context, @NonNull DatabaseProvider dbManager,
                           @NonNull NetworkManager networkManager, @NonNull EventTracker analyticsManager) {
        this(context, dbManager, new MessageDatabase(dbManager), networkManager, analyticsManager);
    }

    @VisibleForTesting
    MessageReceiver(@NonNull Context context,
                    @NonNull DatabaseProvider dbManager,
                    @NonNull MessageDatabase helper,
                    @NonNull NetworkManager networkManager,
                    @NonNull EventTracker analyticsManager) {
        Checks.checkNotNull(context, "context == null");
        Checks.checkNotNull(dbManager, "dbManager == null");
        Checks.checkNotNull(helper, "helper == null");
        Checks.checkNotNull(networkManager, "networkManager == null");
        Checks.checkNotNull(analyticsManager, "analyticsManager == null");

        this.context = context;
        this.helper = helper;
        this.networkManager = networkManager;

        // Both this receiver and the presenter hear each save; the presenter gets its own
        // NotificationHelper, separate from the one kept in notificationHelper.
        this.helper.addListener(this);

        this.helper.addListener(new NotificationPresenter(this.context, this.helper, new NotificationHelper(context)));

        dbManager.registerModule(this.helper);
        this.analyticsManager = analyticsManager;
        this.networkManager.addListener(new MessageSyncListener(this.helper, analyticsManager));
        this.notificationHelper = new NotificationHelper(context);
    }

    public void notifyAdded(Long campaignId) {
        EngagementBroadcaster.notifyMessageUpdated(context, listeners, campaignId);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void fetchMessage(@NonNull Long campaignId, @NonNull final ResultCallback<Message> listener) {
        // A new task is created on each call because an AsyncTask instance can run only once; a
        // locally stored result reaches listener on the main thread in onPostExecute.
        new MessageFetchTask(this, listener).execute(campaignId);
    }

    public void notifyRemoved(Long campaignId) {
        EngagementBroadcaster.notifyMessageAdded(context, listeners, campaignId);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The message is read before the action is checked, so every intent must carry a Message
        // extra, or the campaignId access below throws.
        Message message = intent.getParcelableExtra("message");

        analyticsManager.sendMessageReceived(message.campaignId, message.campaignType);

        if (intent.getAction().equals("addOrUpdateMessage")) {

            helper.save(message);

        } else if (intent.getAction().equals("singleBroadcast")) {

            // Builds the same view intent as NotificationPresenter does, minus the hasExtras
            // extra, limited to this app's package and typed engagement/message.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.setPackage(this.context.getPackageName());
            i.setType("engagement/message");
            i.putExtra("message", message);

            Notification notification = notificationHelper.buildNotificationFromMessage(context, message, i);
            // The cast keeps only the low 32 bits of the campaign id, so 4294967297 and 1 share
            // notification id 1, whereas NotificationPresenter reduces the id modulo
            // Integer.MAX_VALUE.
            NotificationManagerCompat.from(context).notify((int) message.campaignId, notification);

        }
    }
}
