/*
 * Checks, rewrites and forwards events to an EventSink. logEvent validates sizes, sends
 * PW_screenView through the screen-view rules, and merges global parameters through
 * mergeGlobalParams before sending.
 */
package com.dorvofen.core.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.dorvofen.core.PwLog;

import java.util.HashMap;
import java.util.Map;

final class AnalyticsEventDispatcher {

	private static final String TAG = "b";
	private boolean automaticScreenViewsEnabled;
    private HashMap<String, String> globalParams;
    private String customScreenName;

    AnalyticsEventDispatcher() {
        this.automaticScreenViewsEnabled = true;
        this.globalParams = new HashMap<>();
        this.customScreenName = "";
    }

    /**
     * Returns null only when the caller passed no map and there are no global params; otherwise it
     * returns a new map. Global values are added last, so they override caller values with the
     * same key: {a=1} merged with globals {a=x, b=y} gives {a=x, b=y}.
     */
    HashMap<String, Object> mergeGlobalParams(Map<String, Object> params) {
        if (params == null && globalParams.isEmpty()) {
            return null;
        }

        HashMap<String, Object> out = new HashMap<>();
        if (params != null) {
            out.putAll(params);
        }

        if (!globalParams.isEmpty()) {
            PwLog.verbose(TAG, "Adding " + globalParams.entrySet().size() + " global params to event");

            out.putAll(globalParams);
        }

        return out;
    }

    /**
     * Parameters must not be null, since they are iterated directly. Names over 40 characters,
     * keys over 40 characters and string values over 256 characters only produce warnings; nothing
     * is truncated or rejected.
     */
    void logEvent(Context context, String eventName, Map<String, Object> parameters, AnalyticsModule.EventSink eventSink) {
	    if (eventName.length() > 40) {
            PwLog.warnLog(TAG, "event name: " + eventName + " > MAX_EVENT_NAME_CHAR_LENGTH");
        }

        for (Map.Entry<String, Object> parameterEntry : parameters.entrySet()) {
            String key = parameterEntry.getKey();
            if (key.length() > 40) {
                PwLog.warnLog(TAG, "parameter key: " + key + " > MAX_PARAMETER_KEY_LENGTH");
            }

            Object value = parameterEntry.getValue();
            if (value instanceof String) {
                if (((String) value).length() > 256) {
                    PwLog.warnLog(TAG, "parameter value: " + value + " > MAX_PARAMETER_VALUE_LENGTH");
                }
            }
        }

		if (eventName.equals("PW_screenView")) {
            if (!automaticScreenViewsEnabled) {
				PwLog.verbose(TAG, "throwing away automatic screen view at users request");
				return;
			}
			
			PwLog.verbose(TAG, "sending automatic screenView event");

            // Works on a copy so the caller's map is not changed.
            HashMap<String, Object> screenViewParams = new HashMap<>(parameters);
            if (!TextUtils.isEmpty(customScreenName)) {
                PwLog.verbose(TAG, "screenView analytic using custom screen name " + customScreenName);

                screenViewParams.put("screenName", customScreenName);
                // The custom name applies to a single screen view and is cleared after use.
                customScreenName = "";
            }

            Map<String, Object> finalParams = mergeGlobalParams(screenViewParams);
            // The event is renamed from PW_screenView to screenView before sending.
            eventSink.send(context, "screenView", finalParams);
		} else {
			PwLog.verbose(TAG, "sending analytic event : " + eventName);
            Map<String, Object> finalParams = mergeGlobalParams(parameters);
			eventSink.send(context, eventName, finalParams);
		}
	}

	void setAutomaticScreenViewsEnabled(boolean enabled) {
		this.automaticScreenViewsEnabled = enabled;
	}
}
