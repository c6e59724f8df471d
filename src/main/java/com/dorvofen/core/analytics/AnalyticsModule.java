package com.dorvofen.core.analytics;

import android.content.Context;
import android.content.Intent;

import com.dorvofen.core.CoreModule;
import com.dorvofen.core.PwLog;
import com.dorvofen.core.SharedModule;
import com.dorvofen.core.internal.ServiceLocator;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the analytics API. Its static state is shared by every instance, including the singleton
 * in PwAnalyticsModule.
 */
class AnalyticsModule extends CoreModule {

	/**
	 * Default sink. SinkHolder captures it on the first getSink call, so any replacement must be
	 * assigned before the first event is logged.
	 */
	static EventSink sender = new EventPreparer();
	private static AnalyticsEventDispatcher dispatcher = new AnalyticsEventDispatcher();
    private static Map<String, AnalyticEvent> pendingEvents;
    private static long lastFlushTime;
	
	AnalyticsModule(){
		super("MaaSAnalytics", AnalyticsConfig.VERSION, "3.1.0", SharedModule.getSharedInstance().getEnvironment());
        // The static map is created once, by the first instance constructed. Later instances keep
        // the same map.
        if (pendingEvents == null)
            pendingEvents = new HashMap<String, AnalyticEvent>();
	}

    /**
     * Log an event that has the supplied parameters
     * @param context Context required to pull device information
     * @param eventName Event name by which the analytics data will be identified by
     * @param parameters Optional event parameters
     */
	public static void logEvent(Context context, String eventName, Map<String, Object> parameters) {
        dispatcher.logEvent(context, eventName, parameters, getSink());
    }

	/**
	 * Checks to see if a sufficient amount of time has passed since the last event flush &
	 * then flushes
	 */
	static void flushIfDue(Context context) {
		//flush a max of every 60 seconds
		long now = System.currentTimeMillis() / 1000;
		// Times are whole seconds. A flush runs only when more than 60 s have passed and at least
		// one event is cached. lastFlushTime starts at 0, so the first check in a process flushes
		// whenever the cache is non-empty.
		if(now - lastFlushTime > 60 && getCachedEventCount(context) > 0) {
			PwLog.info("AnalyticsModule", "Flushing cached analytic events to the MaaS server");
			PwAnalyticsModule.getInstance().flushEvents(context);
			// This is recorded only after the flush call returns, so an exception there leaves the
			// timer unchanged.
			lastFlushTime = now;
		}
	}

    /**
     *
     * Sets the enabled state for the AnalyticsModule.
     */
    public static void setEnabled(boolean val){
        dispatcher.setAutomaticScreenViewsEnabled(val);
    }

    /**
     * Returns how many events are stored in the cache. They will be sent the next
     * time the module sends events.
     * @return amount of cached analytic events
     */
    public static long getCachedEventCount(Context context) {
        return ServiceLocator.getEventStore().countEvents(context);
    }

    /**
     * Log an event without any parameters
     * @param context Context required to pull device information
     * @param eventName Event name by which the analytics data will be identified by
     */
	public static void logSimpleEvent(Context context, String eventName) {
		logEvent(context, eventName, new HashMap<String, Object>());
	}

	/**
	 * Returns the sink captured by SinkHolder, not the current value of sender.
	 */
	static EventSink getSink() {
		return SinkHolder.sink;
	}

	/**
	 * The event travels as an Intent extra, so AnalyticEvent must stay storable in an Intent.
	 */
	void cacheEvent(Context c, AnalyticEvent event) {
        PwLog.info("AnalyticsModule", "Adding event to cache");
        Intent intent = new Intent(c, AnalyticsCacheIntentService.class);
        intent.putExtra("event", event);
        AnalyticsCacheIntentService.enqueueWork(c, intent);
    }

    /**
     * Holder idiom: sender is read once, lazily, when this class first loads.
     */
    private static class SinkHolder {
		static final EventSink sink = sender;
	}

	/**
	 * Send an event.
	 */
	interface EventSink {
		
		/**
		 * Prepare an event and add it to the local cache.
		 */
		public void send(Context context, String eventName, Map<String, Object> parameters);
	}
	
    /**
     *
     * Initializes the global settings for the Analytics Module
     */
    @Override
    protected void onCoreInitialized(Context c, boolean isFirstRun, boolean hasUpgraded) {
        SharedModule.getSharedInstance().init(c, "PW_Analytics", AnalyticsConfig.VERSION);
    	super.onCoreInitialized(c, isFirstRun, hasUpgraded);
        // The flush check comes after shared and superclass initialization, so cached events can
        // be sent as soon as the module starts.
        flushIfDue(c);
    }


}
