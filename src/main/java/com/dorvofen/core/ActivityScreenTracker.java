package com.dorvofen.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.dorvofen.core.analytics.PwAnalyticsModule;

import java.util.HashMap;
import java.util.Map;

/**
 * ActivityScreenTracker is a {@link Application.ActivityLifecycleCallbacks} that
 * initializes the SDK and automatically tracks screen events once
 * {@link Application#registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks)}
 * is called.
 */
public class ActivityScreenTracker implements Application.ActivityLifecycleCallbacks {

  private static final String TAG = ActivityScreenTracker.class.getSimpleName();

  /** Keeps start time of tracked activities */
  private Map<String, Long> activityStartTimes = new HashMap<>();

  /**
   * Wall-clock epoch milliseconds, so a clock change between start and stop also shifts the logged
   * duration.
   */
  private long now() {
    return System.currentTimeMillis();
  }

  /**
   * Keyed by class and instance identity, so two live instances of one Activity class keep
   * separate start times.
   */
  private String getActivityKey(Activity activity) {
    return activity.getClass().getCanonicalName() + "@"
        + Integer.toHexString(System.identityHashCode(activity));
  }

  /**
   * Starts the session if the SDK has not yet been initialized.
   *
   * @param activity The activity being created.
   * @param savedInstanceState The saved instance state of the activity.
   */
  @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    PwLog.verbose(TAG, "onActivityCreated: " + activity.getLocalClassName());
    // The session only starts on the first created activity before init. An IllegalStateException
    // from startSession is swallowed so activity creation still proceeds.
    if (!SharedModule.getSharedInstance().isInitialized()) {
      try {
        SharedModule.getSharedInstance().startSession(activity.getApplicationContext());
      } catch (IllegalStateException ignored) {
      }
    }
  }

  @Override public void onActivityDestroyed(Activity activity) {
    PwLog.verbose(TAG, "onActivityDestroyed: " + activity.getLocalClassName());
  }

  @Override public void onActivityPaused(Activity activity) {
    PwLog.verbose(TAG, "onActivityPaused: " + activity.getLocalClassName());
  }

  @Override public void onActivityResumed(Activity activity) {
    PwLog.verbose(TAG, "onActivityResumed: " + activity.getLocalClassName());
  }

  @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    PwLog.verbose(TAG, "onActivitySaveInstanceState: " + activity.getLocalClassName());
  }

  /**
   * If the SDK is initialized, stores the start time of this activity and calls
   * {@link SharedModule#trackActivity(Activity)}.
   *
   * @param activity The activity started.
   */
  @Override public void onActivityStarted(Activity activity) {
    PwLog.verbose(TAG, "onActivityStarted: " + activity.getLocalClassName());
    // Activities started before init get no start time, so their stop returns without logging an
    // event.
    if (SharedModule.getSharedInstance().isInitialized()) {
      // store the time this activity was started
      activityStartTimes.put(getActivityKey(activity), now());
      SharedModule.getSharedInstance().trackActivity(activity);
    }
  }

  /**
   * If the SDK is initialized, untracks the activity and logs a screen view event
   * with the time spent on it.
   *
   * @param activity The activity stopped.
   */
  @Override public void onActivityStopped(Activity activity) {
    PwLog.verbose(TAG, "onActivityStopped: " + activity.getLocalClassName());
    if (SharedModule.getSharedInstance().isInitialized()) {
      // Untracking happens before the start-time lookup, so it runs even when no event is logged.
      SharedModule.getSharedInstance().untrackActivity(activity);

      // Generate a PW_screenView event using the simplified class name of the activity.

      HashMap<String, Object> screenViewEventValues = new HashMap<>();
      String activityToken = getActivityKey(activity);
      String screenName = activity.getClass().getSimpleName();
      screenViewEventValues.put("screenClass", screenName);

      // Get the time this activity was started.
      long startTime;
      // Without a recorded start there is no duration to report, so no PW_screenView event is
      // sent.
      if (activityStartTimes.containsKey(activityToken)) {
        startTime = activityStartTimes.remove(activityToken);
      } else {
        PwLog.verbose(TAG, "No activity found for " + activityToken);
        return;
      }

      screenViewEventValues.put("startTime", startTime);
      long endTime = now();
      screenViewEventValues.put("endTime", endTime);
      // The difference is in milliseconds, e.g. start 1000 and end 4500 print 3.5 seconds.
      PwLog.verbose(TAG, "Spent " + ((endTime - startTime) / 1000.0f) + " seconds on " + screenName);

      PwAnalyticsModule.logEvent(activity, "PW_screenView", screenViewEventValues);
    }
  }
}
