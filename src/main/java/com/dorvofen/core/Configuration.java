package com.dorvofen.core;

/**
 * The app's identity towards the servers that sign requests: the app id and the secret the
 * request signature is made with. Start-up sets it on {@link PwCoreModule}.
 */
public final class Configuration {

  private final AppInfo appInfo;
  private final String appSecret;

  public Configuration(String appId, String appSecret) {
    this.appInfo = new AppInfo(appId);
    this.appSecret = appSecret;
  }

  public AppInfo getAppInfo() {
    return appInfo;
  }

  public String getAppSecret() {
    return appSecret;
  }

  public static final class AppInfo {
    private final String id;

    AppInfo(String id) {
      this.id = id;
    }

    public String getId() {
      return id;
    }
  }
}
