package app.messages.receiver;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.campaign.ResultCallback;

import com.dorvofen.engagement.entities.Message;

/**
 * Asynchronously loads a message from the message database. A message that
 * has extras but no promotion message locally is downloaded from the server
 * instead and delivered through {@link FetchResultCallback}.
 * See: {@link #doInBackground(Long...)}
 */
class MessageFetchTask extends AsyncTask<Long, Void, Message> {

    final ResultCallback callback;
    final MessageReceiver receiver;

    Throwable error = null;

    MessageFetchTask(@NonNull MessageReceiver receiver, @NonNull ResultCallback callback) {
        super();

        this.receiver = receiver;
        this.callback = callback;
    }

    /**
     * Load a message from disk. A non-beacon message with extras but an empty
     * promotion message is downloaded from the server by its campaign ID.
     *
     * @param id The message campaign ID.
     * @return Either null or the actual message.
     */
    @Override
    protected Message doInBackground(final Long... id) {

        Message message = receiver.helper.getMessage(id[0]);
        // An unknown campaign id is reported to the callback as a failure.
        if (message == null) {
            error = new MessageLoadException("No message stored for campaign " + id[0]);
            return null;
        }

        if (!message.campaignType.equals("BEACON_ENTRY") && !message.campaignType.equals("BEACON_EXIT")) {
            if (message.promotionMessage.isEmpty() && message.hasExtras) {
                long receivedTime = message.receivedTime;

                receiver.networkManager.downloadPromotion(message.campaignId, new FetchResultCallback(this, receivedTime));

                message = null;
            }

        }
        
        return message;
    }

    @Override
    protected void onPostExecute(Message message) {
        if (error == null && message != null) {
            callback.onSuccess(message);
        } else if (error != null) {
            callback.onFailure(error);
        }
    }
}
