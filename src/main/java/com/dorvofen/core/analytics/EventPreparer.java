/*
 * Turns a logged event into a cached analytic event. send asks LocationFetcher for a location and
 * passes a LocationResultHandler, which calls back into sendEvent with the result. sendEvent gives
 * up with a debug warning if the analytics module, its core session or the device id is missing.
 * Otherwise it builds the event's JSON body and hands the event to cacheEvent.
 */
package com.dorvofen.core.analytics;

import android.content.Context;
import android.location.Location;

import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;
import com.dorvofen.core.internal.LocationFetcher;

import java.util.Map;

final class EventPreparer implements AnalyticsModule.EventSink {

	@Override
	public void send(Context context, String eventName, Map<String, Object> parameters) {
        LocationFetcher.requestLocation(context, new LocationResultHandler(this, context, eventName, parameters));
    }

    /**
     * Package-private so LocationResultHandler can call it. A null location only changes the log
     * wording here and is passed on to buildJson.
     */
    final void sendEvent(Context context, String eventName, Map<String, Object> parameters, String namespace, Location location) {
        PwLog.info("AnalyticsModule", "Preparing analytic event '" + eventName + (location == null ? "' with no location data." : " with location data."));

        CoreModule module = PwAnalyticsModule.getInstance();
        if (module == null) {
            PwLog.warnDebug("AnalyticsModule", "PwAnalyticsModule is null - analytic events cannot be sent until this is initialized properly");
            return;
        }

        SharedModule session = module.getCore();
        if (session == null) {
            PwLog.warnDebug("AnalyticsModule", "PwCoreSession is null - analytic events cannot be sent until this is initialized properly");
            return;
        }

        // An empty device id counts as missing, so the event is dropped rather than kept for
        // later.
        String sessionId = session.getDeviceId(context);
        if (sessionId == null || sessionId.isEmpty()) {
            PwLog.warnDebug("AnalyticsModule", "SessionId is null or empty - analytic events cannot be sent without this property");
            return;
        }

        // The first argument re-reads the core device id checked above. The namespace is null
        // when called from LocationResultHandler.
        AnalyticEvent event = new AnalyticEvent(PwAnalyticsModule.getInstance().getCore().getDeviceId(context), namespace, true);
        event.eventName = eventName;
        event.setParameters(parameters);
        // The JSON built from the event and location is the body that is cached and uploaded.
        event.setBody(event.buildJson(context, location));
        PwAnalyticsModule.getInstance().cacheEvent(context, event);
    }
}
