package app.messages;

import app.campaign.ResultCallback;

import com.dorvofen.engagement.entities.Message;

/**
 * Fetches a message by its campaign ID.
 */

public interface MessageFetcher {

    void fetchMessage(Long campaignId, ResultCallback<Message> listener);
}
