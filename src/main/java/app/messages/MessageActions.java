package app.messages;

/**
 * Callbacks for message changes, keyed by campaign ID.
 */

public interface MessageActions {

    void notifyAdded(Long campaignId);

    void notifyRemoved(Long campaignId);
}
