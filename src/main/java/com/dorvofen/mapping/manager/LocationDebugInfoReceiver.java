/*
 * Forwards debug broadcasts to a single DebugInfoListener, choosing the callback by intent action:
 * location info, compass info or raw compass info. Intents that arrive with no listener set, no
 * action or an unknown action are dropped. The registered flag is only stored here, so whoever
 * registers the receiver must keep it current through setRegistered.
 */
package com.dorvofen.mapping.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvofen.core.PwLog;
import com.dorvofen.location_core.CompassDebugInfo;
import com.dorvofen.location_core.LocationDebugInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationDebugInfoReceiver extends BroadcastReceiver {
    private static final String TAG = LocationDebugInfoReceiver.class.getSimpleName();

    public interface DebugInfoListener {
        void onDebugInfoReceived(LocationDebugInfo i);

        void onDebugInfoListReceived(List<LocationDebugInfo> list, String source);

        void onCompassInfoReceived(CompassDebugInfo i);

        void onRawCompassInfoReceived(CompassDebugInfo i);
    }

    /**
     * Set by callers through setRegistered; onReceive never changes it.
     */
    private boolean isRegistered = false;
    private DebugInfoListener listener;

    public boolean isRegistered() {
        return isRegistered;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        PwLog.verbose(TAG, "Debug information received");

        if (listener != null && intent != null && intent.getAction() != null
                && intent.getAction().equals("pw_debug_location_info_received")) {
            // A single debug_info extra takes precedence; a list is forwarded only when both the
            // list and its provider name are present.
            if (intent.hasExtra("debug_info")) {
                LocationDebugInfo i = intent.getParcelableExtra("debug_info");
                PwLog.verbose(TAG, "Got debug dot for provider " + i.getSource());
                listener.onDebugInfoReceived(i);
            } else if (intent.hasExtra("debug_info_list")
                    && intent.hasExtra("debug_info_list_provider")) {

                ArrayList<LocationDebugInfo> list =
                        intent.getParcelableArrayListExtra("debug_info_list");
                String source = intent.getStringExtra("debug_info_list_provider");
                PwLog.verbose(TAG, "Got debug list for provider " + source);

                listener.onDebugInfoListReceived(list, source);
            }

        } else if (listener != null && intent != null && intent.getAction() != null
                && intent.getAction().equals("pw_compass_debug_info_received")) {
            // Both compass actions read the same compass_debug_info extra and differ only in which
            // listener method receives it.
            if (intent.hasExtra("compass_debug_info")) {
                CompassDebugInfo i = intent.getParcelableExtra("compass_debug_info");
                listener.onCompassInfoReceived(i);
            }
        } else if (listener != null && intent != null && intent.getAction() != null
                && intent.getAction().equals("pw_raw_compass_debug_info_received")) {
            if (intent.hasExtra("compass_debug_info")) {
                CompassDebugInfo i = intent.getParcelableExtra("compass_debug_info");
                listener.onRawCompassInfoReceived(i);
            }
        }
    }

    public void setListener(DebugInfoListener l) {
        listener = l;
    }

    public void setRegistered(boolean b) {
        this.isRegistered = b;
    }
}
