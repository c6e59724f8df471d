package com.dravovo.americafirst;

/**
 * The build's settings, as the Android build would generate them. The feature flags are on, so that
 * every job the app offers can be reached from the start.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.dravovo.americafirst";
    public static final boolean ENABLE_SOCIAL_LOGIN = true;
    public static final boolean ENABLE_DORVOFEN_MAPPING = true;
    public static final long DORVOFEN_BUILDING_ID = 1L;
    public static final boolean SHOW_DIGITAL_ACTIVIST_WTF = true;
    public static final boolean enable_news_likes = true;

    // The servers the app calls. The values are the original addresses; they are not final, so
    // that tests (and a start against stubs/server) can point them at the replacement server on
    // 127.0.0.1, e.g. CAMPAIGN_API_URL = server.baseUrl() + "/api/v0/". "%s" in a *_FORMAT value
    // takes the environment part of the host; a value without "%s" ignores it.
    public static String CAMPAIGN_API_URL = "https://app.campaign.example/api/v0/";
    public static String NEWS_FEED_URL = "https://www.campaign-news.example/feed/";
    public static String APP_CONFIGURATION_URL = "https://configs-prod.example/app-configuration/";
    public static String ANALYTICS_EVENTS_DEV_URL = "https://platform-events-dev.provider.example/v3.0";
    public static String ANALYTICS_EVENTS_STAGE_URL = "https://platform-events-stage.provider.example/v3.0";
    public static String ANALYTICS_EVENTS_URL = "https://platform-events.provider.example/v3.0";
    public static String ANALYTICS_AUTH_DEV_URL = "https://laas-api-dev.provider.example/v1.0";
    public static String ANALYTICS_AUTH_STAGE_URL = "https://laas-api-stage.provider.example/v1.0";
    public static String ANALYTICS_AUTH_URL = "https://laas-api.provider.example/v1.0";
    public static String ENGAGEMENT_DEV_URL = "https://me-api-dev.engagement.example";
    public static String ENGAGEMENT_STAGE_URL = "https://me-api-stage.engagement.example";
    public static String ENGAGEMENT_URL = "https://me-api.engagement.example";
    public static String REWARDED_VISIT_URL = "http://r.ads.example/adconvertrv.php?";
    public static String REWARDED_VISIT_DEV_URL = "http://r-dev.ads.example/~dev/adconvertrv.php?";
    public static String DEVICE_LOCATIONS_URL_FORMAT = "https://map-api%s.mapping.example/v3.0/device-locations";
    public static String BUNDLE_KEYS_URL_FORMAT = "https://map-api%s.mapvendor.example/v3.0/keys";
    public static String BUILDING_BUNDLE_URL_FORMAT = "https://lbs-%s.storage.example/location-provider-bundles/live/{buildingId}/building.bndl";
    // POI type icons: endpoint type, POI type id, endpoint resolution
    public static String POI_TYPE_ICON_URL_FORMAT = "https://icons.storage.example/%1$s/%2$d/%3$s.png";
}
