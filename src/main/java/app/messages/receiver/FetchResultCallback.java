package app.messages.receiver;

import app.campaign.ResultCallback;
import app.engagement.network.response.SyncResponse;

import com.dorvofen.engagement.entities.Message;

/**
 * Handles the server response for a downloaded message and passes each
 * message to the callback of the fetch task.
 */

class FetchResultCallback implements ResultCallback<SyncResponse> {

    final MessageFetchTask task;
    final long receivedTime;

    /**
     * Create a message callback used to immediately handle messages.
     *
     * @param task         the task whose callback receives the messages
     * @param receivedTime the stored received time, applied when greater than 0
     */
    FetchResultCallback(MessageFetchTask task, long receivedTime) {
        this.task = task;
        this.receivedTime = receivedTime;
    }

    @Override
    public void onSuccess(SyncResponse messages) {
        if (messages.getMessages().isEmpty()) {
            task.callback.onFailure(new MessageLoadException("The message received in the payload was empty."));
            return;
        }

        Message.Builder messageBuilder = Message.builder();
        for (Message message : messages.getMessages()) {

            if (receivedTime > 0) {
                messageBuilder.setCampaignId(message.campaignId);
                messageBuilder.setCampaignType(message.campaignType);
                messageBuilder.setNotificationTitle(message.notificationTitle);
                messageBuilder.setNotificationMessage(message.notificationMessage);
                messageBuilder.setPromotionTitle(message.promotionTitle);
                messageBuilder.setPromotionMessage(message.promotionMessage);
                messageBuilder.setMetadata(message.metadata);
                messageBuilder.setHasExtras(message.hasExtras);
                messageBuilder.setReceivedTime(receivedTime);
                message = messageBuilder.build();

            }
            task.callback.onSuccess(message);
        }
    }

    @Override
    public void onFailure(Throwable failure) {
        task.callback.onFailure(failure);
    }
}
