package app.messages.receiver;

import androidx.annotation.NonNull;

import app.engagement.event.EventTracker;
import app.engagement.network.ResponseListener;
import app.engagement.network.response.SyncResponse;
import app.messages.storage.MessageDatabase;

import com.dorvofen.engagement.entities.Message;

/**
 * Listens for messages that arrive from the remote service.
 * {@link Message}s are saved into the database; a received analytic is sent
 * for every message that is not a broadcast.
 */
public class MessageSyncListener implements ResponseListener {

    private final MessageDatabase database;

    private final EventTracker analyticsManager;

    public MessageSyncListener(@NonNull MessageDatabase database, EventTracker analyticsManager) {
        this.database = database;
        this.analyticsManager = analyticsManager;
    }

    @Override
    public void onSyncResponse(SyncResponse serverResponse) {

        if (serverResponse.getMessages().isEmpty()) {
            return;
        }

        for (Message message : serverResponse.getMessages()) {
            if (!message.campaignType.equals("BROADCAST")) {
                analyticsManager.sendMessageReceived(message.campaignId, message.campaignType);
            }
            database.save(message);
        }

    }
}
