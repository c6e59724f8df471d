/*
 * Keeps integer resource ids as public static final constants for the engagement library to
 * reference by name, with no methods, instances or mutable state. The class is final, so all it
 * offers is these fields, each read directly.
 */
package app.campaign;

/**
 * Resource ids used by the engagement library.
 */
public final class ResourceIds {

    public static final int app_name = 0x7f11001c;

    /**
     * Each field here is a constant initialized by a literal, so Java copies its value into any
     * class that reads it when that class compiles; changing a value means recompiling those
     * callers, or they keep the old number.
     */
    public static final int common_google_play_services_enable_button = 0x7f110050;

    public static final int common_google_play_services_enable_text = 0x7f110051;

    public static final int common_google_play_services_enable_title = 0x7f110052;

    public static final int common_google_play_services_install_button = 0x7f110053;

    public static final int common_google_play_services_install_text = 0x7f110054;

    public static final int common_google_play_services_install_title = 0x7f110055;

    public static final int common_google_play_services_notification_channel_name = 0x7f110056;

    public static final int common_google_play_services_notification_ticker = 0x7f110057;

    public static final int common_google_play_services_unknown_issue = 0x7f110058;

    public static final int common_google_play_services_unsupported_text = 0x7f110059;

    public static final int common_google_play_services_update_button = 0x7f11005a;

    public static final int common_google_play_services_update_text = 0x7f11005b;

    public static final int common_google_play_services_update_title = 0x7f11005c;

    public static final int common_google_play_services_updating_text = 0x7f11005d;

    public static final int common_google_play_services_wear_update_text = 0x7f11005e;

    public static final int common_open_on_phone = 0x7f11005f;

    public static final int common_signin_button_text = 0x7f110060;

    public static final int common_signin_button_text_long = 0x7f110061;

    public static final int engagement_sdk_version = 0x7f1100a4;

    public static final int fcm_fallback_notification_channel_label = 0x7f110120;

    public static final int gcm_defaultSenderId = 0x7f110123;

    /**
     * The fields from s1 through s7 are reached only by these exact names, so renaming one breaks
     * every caller that refers to it, just as for the named fields above.
     */
    public static final int s1 = 0x7f1101fb;

    public static final int s2 = 0x7f1101fc;

    public static final int s3 = 0x7f1101fd;

    public static final int s4 = 0x7f1101fe;

    public static final int s5 = 0x7f1101ff;

    public static final int s6 = 0x7f110200;

    public static final int s7 = 0x7f110201;

    public static final int status_bar_notification_info_overflow = 0x7f110210;
}
