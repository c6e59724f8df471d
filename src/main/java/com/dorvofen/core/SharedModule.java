package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;

/**
 * <p>
 * Extends from {@link ModuleBase} and provides functionality that is shared
 * across modules.
 * <p>
 * Note: This class is a singleton.
 */
public final class SharedModule extends ModuleBase {
  /**
   * Created lazily by getSharedInstance, which is synchronized.
   */
  private static SharedModule instance;

  protected SharedModule() {
    // Required by singleton
  }

  public static synchronized SharedModule getSharedInstance() {
    if (instance == null) {
      instance = new SharedModule();
    }
    return instance;
  }

  /**
   * Obtain the shared module version.
   */
  @Override
  public String getVersion() {
    return super.getVersion();
  }

  /**
   * Starts view tracking for the given activity.
   *
   * @see ActivityScreenTracker
   */
  @Override
  public void trackActivity(Activity activity) {
    super.trackActivity(activity);
  }

  /**
   * Initializes the module with the application context of the given context.
   *
   * @param context The context to retrieve the application context from.
   * @throws IllegalArgumentException if any parameter is null.
   */
  @Override
  public void init(Context context, String clientKey, String appName) {
    // Checked before getApplicationContext so a null context yields IllegalArgumentException, not
    // NullPointerException.
    if (context == null || clientKey == null || appName == null) {
      throw new IllegalArgumentException("invalid parameter");
    }
    // Only the application context is passed on, so no Activity is kept alive by the module.
    context = context.getApplicationContext();

    super.init(context, clientKey, appName);

  }

  /**
   * Initializes this module for the given app id using the application context
   * of the given context.
   *
   * @param context The context to retrieve the application context from.
   */
  public final void initWithAppId(Context context, String appId, String instanceId, String clientInstanceId) {

    // There is no null check here, so a null context throws NullPointerException on this call.
    context = context.getApplicationContext();

    // Passes this singleton as the module being initialized.
    super.initModule(this, context, appId, instanceId, clientInstanceId);
  }

  /**
   * @return The SDK name as a string.
   */
  @Override
  public String getSdkName() {
    return super.getSdkName();
  }

  /**
   * Obtain the current DeviceId that will be used to track this device.
   * @param context context
   * @return the deviceId that is used for this device.
   */
  @Override
  public String getDeviceId(Context context) {
    // Always resolves through the application context, whatever kind of context is passed.
    return super.getDeviceId(context.getApplicationContext());
  }
  /**
   * Stops view tracking for the given activity.
   *
   * @param activity Activity to untrack.
   *
   * @see ActivityScreenTracker
   */
  @Override
  public void untrackActivity(Activity activity) {
    super.untrackActivity(activity);
  }

  /**
   * Starts the session of this module using the application context of the
   * given context.
   *
   * @param context The context to retrieve the application context from.
   */
  public final void startSession(Context context) {
    // ActivityScreenTracker calls this and ignores an IllegalStateException it throws.
    context = context.getApplicationContext();

    super.startModule(this, context);
  }

  /**
   * An enum indicating what environment to submit data to.
   */
  public enum Environment {
    DEV,
    STAGE,
    SANDBOX,
    PROD,
    TEST
  }

  /**
   * Returns the environment data is submitted to.
   */
  @Override
  public Environment getEnvironment() {
    return super.getEnvironment();
  }

  @Override
  public String getAppName() {
    return super.getAppName();
  }

  @Override
  public ServiceInfo getServiceInfo() {
    return super.getServiceInfo();
  }

  @Override
  public String getUserAgent() {
    return super.getUserAgent();
  }

  public String getEventsUrl() {
    String base;
    // SANDBOX, TEST and PROD all fall through to default. The base has no trailing slash.
    switch (this.getEnvironment()) {
      case DEV:
         base = com.dravovo.americafirst.BuildConfig.ANALYTICS_EVENTS_DEV_URL;
        break;
      case STAGE:
          base = com.dravovo.americafirst.BuildConfig.ANALYTICS_EVENTS_STAGE_URL;
        break;
      case PROD:
      default:
        base = com.dravovo.americafirst.BuildConfig.ANALYTICS_EVENTS_URL;
        break;
    }
    return base;
  }

  /**
   * Same environment mapping as getEventsUrl, but this base carries its own API version.
   */
  public String getLaasUrl() {
    String base;
    switch (this.getEnvironment()) {
      case DEV:
        base = com.dravovo.americafirst.BuildConfig.ANALYTICS_AUTH_DEV_URL;
        break;
      case STAGE:
        base = com.dravovo.americafirst.BuildConfig.ANALYTICS_AUTH_STAGE_URL;
        break;
      case PROD:
      default:
        base = com.dravovo.americafirst.BuildConfig.ANALYTICS_AUTH_URL;
        break;
    }
    return base;
  }
}
