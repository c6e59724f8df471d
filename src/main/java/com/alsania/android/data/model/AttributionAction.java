/*
 * Enumerates attribution actions, each carrying the lowercase code that getAction returns, such as
 * "app_install".
 */
package com.alsania.android.data.model;

public enum AttributionAction {
    SHARE_FACEBOOK("share_facebook"),
    SHARE_TWITTER("share_twitter"),
    APP_INSTALL("app_install");
    
    private final String action;

    private AttributionAction(String action) {
        this.action = action;
    }

    public final String getAction() {
        return this.action;
    }
}
