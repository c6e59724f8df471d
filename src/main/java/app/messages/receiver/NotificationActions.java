package app.messages.receiver;

/**
 * Informs the implementing class about message changes in the message database.
 */

public interface NotificationActions {

    void notifyAdded(Long campaignId);

    void notifyRemoved(Long campaignId);
}
