/*
 * Receives each successfully parsed sync reply from NetworkManagerImpl's event posts.
 */
package app.engagement.network;

import app.engagement.network.response.SyncResponse;

public interface ResponseListener {
    void onSyncResponse(SyncResponse response);
}
