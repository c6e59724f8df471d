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
}
