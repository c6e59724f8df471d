package com.dorvofen.core.analytics;

import android.content.Context;

import com.dorvofen.core.PwCoreModule;
import com.dorvofen.core.PwLog;

import java.util.Map;

/**
 * Gateway to the Analytics module. Provides this public anonymous API to help
 * consumers avoid needing to instantiate the backing implementation
 * {@link AnalyticsModule}
 */
public final class PwAnalyticsModule extends AnalyticsModule {

    private static final String TAG = "g";

    /**
     * Private so that only SingletonHolder creates the instance. Creating it also runs
     * AnalyticsModule's constructor, which sets up the pending-event map.
     */
    private PwAnalyticsModule() {
    }

    /**
     * Log an event that has the supplied parameters
     * @param context Context required to pull device information
     * @param eventName Event name by which the analytics data will be identified by
     * @param parameters Optional event parameters
     */
    public static void logEvent(Context context, String eventName, Map<String,Object> parameters){
    	AnalyticsModule.logEvent(context, eventName, parameters);
    }
    
    /**
     *
     * Sets the enabled state for the Analytics Module.
     */
    public static void setEnabled(boolean val){
        AnalyticsModule.setEnabled(val);
    }
    
    /**
     * Log an event without any parameters
     * @param context Context required to pull device information
     * @param eventName Event name by which the analytics data will be identified by
     */
    public static void logSimpleEvent(Context context, String eventName){
        AnalyticsModule.logSimpleEvent(context, eventName);
    }
    
    private static class SingletonHolder {
        /**
         * Created on the first getInstance call. Class loading makes this one-time creation
         * thread-safe.
         */
        static final PwAnalyticsModule INSTANCE = new PwAnalyticsModule();
    }

    public static PwAnalyticsModule getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Does not send anything itself. It schedules the AnalyticsSend job and does nothing when no
     * scheduler is returned.
     */
    public void flushEvents(Context context) {
        PwLog.info(TAG, "Flushing events from cache");
        FirebaseScheduler scheduler = PwCoreModule.getInstance().getScheduler(context);
        if (scheduler != null) {
            // Interval 60 and flex 300 are passed unchanged to Trigger. No unit conversion happens
            // here.
            scheduler.schedule("AnalyticsSend", AnalyticsNetworkService.class, 60, 5 * 60);
        }
    }

}
