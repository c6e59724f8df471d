/*
 * Asks the PackageManager for the app's own package info with no flags and returns its versionCode
 * as text, through the single static get.
 */
package app.provider;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed version code of the app, as a decimal string.
 */
public final class VersionProvider {

    private VersionProvider() {
    }

    public static String get(Context context) {
        try {
            return String.valueOf(context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked, keeping the cause, so callers need
            // no try block.
            throw new IllegalStateException("Own package not found: " + context.getPackageName(), e);
        }
    }
}
