/*
 * String resource ids held as int constants, in the same way as BooleanResources; none of them is
 * read by the other code here.
 */
package com.dorvofen.mapping;

/**
 * The values are distinct and rise in declaration order, so each id maps back to exactly one name.
 */
@SuppressWarnings("unused")
public final class StringResources {
    public static final int abc_action_bar_home_description = 0x7f110000;
    public static final int abc_action_bar_up_description = 0x7f110001;
    public static final int abc_action_menu_overflow_description = 0x7f110002;
    public static final int abc_action_mode_done = 0x7f110003;
    public static final int abc_activity_chooser_view_see_all = 0x7f110004;
    public static final int abc_activitychooserview_choose_application = 0x7f110005;
    public static final int abc_capital_off = 0x7f110006;
    public static final int abc_capital_on = 0x7f110007;
    public static final int abc_menu_alt_shortcut_label = 0x7f110008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;
    public static final int abc_menu_delete_shortcut_label = 0x7f11000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f11000b;
    public static final int abc_menu_function_shortcut_label = 0x7f11000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f11000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f11000e;
    public static final int abc_menu_space_shortcut_label = 0x7f11000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f110010;
    public static final int abc_prepend_shortcut_label = 0x7f110011;
    public static final int abc_search_hint = 0x7f110012;
    public static final int abc_searchview_description_clear = 0x7f110013;
    public static final int abc_searchview_description_query = 0x7f110014;
    public static final int abc_searchview_description_search = 0x7f110015;
    public static final int abc_searchview_description_submit = 0x7f110016;
    public static final int abc_searchview_description_voice = 0x7f110017;
    public static final int abc_shareactionprovider_share_with = 0x7f110018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110019;
    public static final int abc_toolbar_collapse_description = 0x7f11001a;
    public static final int app_name = 0x7f11001c;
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
    public static final int icon_s3_endpoint_resolution = 0x7f110146;
    public static final int icon_s3_endpoint_type = 0x7f110147;
    public static final int maas_poi_type_icon_url_format = 0x7f11015a;
    public static final int s1 = 0x7f1101fb;
    public static final int s2 = 0x7f1101fc;
    public static final int s3 = 0x7f1101fd;
    public static final int s4 = 0x7f1101fe;
    public static final int s5 = 0x7f1101ff;
    public static final int s6 = 0x7f110200;
    public static final int s7 = 0x7f110201;
    public static final int search_menu_title = 0x7f110202;
    public static final int status_bar_notification_info_overflow = 0x7f110210;
}
