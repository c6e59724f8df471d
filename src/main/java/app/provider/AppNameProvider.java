package app.provider;

import android.content.Context;

/**
 * The application's label as the launcher shows it.
 */
public final class AppNameProvider {

    private AppNameProvider() {
    }

    public static String get(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
