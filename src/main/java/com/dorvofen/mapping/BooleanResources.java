/*
 * Boolean resource ids; MappingAnalytics reads send_analytics through Resources.getBoolean to
 * decide whether events are queued.
 */
package com.dorvofen.mapping;

@SuppressWarnings("unused")
public final class BooleanResources {
    public static final int abc_action_bar_embed_tabs = 0x7f050000;
    public static final int abc_allow_stacked_button_bar = 0x7f050001;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f050002;
    public static final int send_analytics = 0x7f050004;
}
