package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;

import com.dorvofen.core.internal.DeviceInfo;
import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.LocationFetcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Base of {@link SharedModule}: keeps the app's identifiers, the environment, the credentials and
 * the session, and hands events to the analytics cache.
 * <p>
 * The app id comes from initModule, the environment and credentials from their setters; init and
 * startModule gather the device fields the first time they get a context.
 */
public abstract class ModuleBase {

  private Context context;
  private String clientKey;
  private String appName;
  private String appId;
  private String sessionId;
  private boolean initialized;
  private SharedModule.Environment environment = SharedModule.Environment.PROD;
  private Credentials credentials = new Credentials(null);
  private DeviceInfo deviceInfo;
  private ServiceInfo serviceInfo;
  private int startedActivities;
  private boolean paused;

  protected ModuleBase() {
  }

  public String getVersion() {
    return CoreVersion.VERSION;
  }

  /**
   * Counts the activities ActivityScreenTracker sees start; the first one to start after all had
   * stopped resumes the session.
   */
  public void trackActivity(Activity activity) {
    if (startedActivities++ == 0 && paused) {
      paused = false;
      LocationFetcher.requestLocation(activity,
          location -> AnalyticsEvents.sendSessionResume(activity, appId, location, null));
    }
  }

  /**
   * The last started activity to stop pauses the session.
   */
  public void untrackActivity(Activity activity) {
    if (--startedActivities == 0) {
      paused = true;
      LocationFetcher.requestLocation(activity,
          location -> AnalyticsEvents.sendSessionPause(activity, appId, location, null));
    }
  }

  public void init(Context context, String clientKey, String appName) {
    this.clientKey = clientKey;
    this.appName = appName;
    setUp(context);
  }

  protected void initModule(SharedModule module, Context context, String appId, String instanceId,
      String clientInstanceId) {
    this.appId = appId;
    setUp(context);
  }

  /**
   * Starts a new session unless one runs, and sends its start; the first session of an install
   * also sends the installed modules registration.
   *
   * @throws IllegalStateException when no app id has been given through initModule.
   */
  protected void startModule(SharedModule module, Context context) {
    if (appId == null) {
      throw new IllegalStateException("No app id: call initWithAppId first");
    }
    if (initialized) {
      return;
    }
    setUp(context);
    sessionId = UUID.randomUUID().toString();
    initialized = true;
    LocationFetcher.requestLocation(context, location -> {
      AnalyticsEvents.sendSessionStart(context, appId, location, null);
      if (!AnalyticsEvents.isSent(context)) {
        try {
          AnalyticsEvents.sendInstalledModules(context,
              AnalyticsEvents.buildInstalledModulesEvent(context, location));
        } catch (JSONException e) {
          PwLog.warn("ModuleBase", "failed to build the installed modules registration", e);
        }
      }
    });
  }

  private void setUp(Context context) {
    if (this.context == null) {
      this.context = context.getApplicationContext();
      deviceInfo = new DeviceInfo(this.context,
          this.context.getSharedPreferences("com.dorvofen.core.device", Context.MODE_PRIVATE), null);
      serviceInfo = new DefaultServiceInfo(this.context, this, deviceInfo);
    }
  }

  public boolean isInitialized() {
    return initialized;
  }

  public String getSdkName() {
    return clientKey;
  }

  /**
   * The device's advertising id, or ANDROID_ID where ad tracking is limited; null before init.
   */
  public String getDeviceId(Context context) {
    return deviceInfo == null ? null : deviceInfo.getAdvertisingId();
  }

  public SharedModule.Environment getEnvironment() {
    return environment;
  }

  public void setEnvironment(SharedModule.Environment environment) {
    this.environment = environment;
  }

  public String getAppName() {
    return appName;
  }

  public String getAppId() {
    return appId;
  }

  public String getSessionId() {
    return sessionId;
  }

  /**
   * Null until init, initModule or startModule has been given a context.
   */
  public ServiceInfo getServiceInfo() {
    return serviceInfo;
  }

  public String getUserAgent() {
    return clientKey + "/" + appName;
  }

  public Credentials getCredentials() {
    return credentials;
  }

  public void setCredentials(Credentials credentials) {
    this.credentials = credentials;
  }

  /**
   * Queues the JSON as an event for the events server, keyed by the app id.
   */
  public void sendEvent(Context context, JSONObject json) {
    AnalyticsEvents.sendEvent(context,
        new Event(SharedModule.getSharedInstance().getEventsUrl(), json.toString(), appId));
  }

  /**
   * The keys the app is given for the platform servers.
   */
  public static final class Credentials {
    private final String accessKey;

    public Credentials(String accessKey) {
      this.accessKey = accessKey;
    }

    public String getAccessKey() {
      return accessKey;
    }
  }
}
