package app.campaign.geofence;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public final class ServiceIntentResolver {

    /**
     * Get all services that can be handled by the given Intent.
     *
     * @param context Context used to get the intent filters.
     * @param intent  Intent used to retrieve the list of service intent filters.
     * @return A list of services that can be handled by the given intent.
     */
    public static List<Intent> resolveServiceIntents(Context context, Intent intent) {
        // Never returns null. The list is empty when there is no PackageManager or no service
        // matches.
        final List<Intent> services = new ArrayList<>();
        final PackageManager packageManager = context.getPackageManager();

        if (packageManager == null) {
            return services;
        }

        final List<ResolveInfo> matches = packageManager.queryIntentServices(intent, 0);

        if ((matches == null) || (matches.isEmpty())) {
            return services;
        }

        for (final ResolveInfo info : matches) {
            // The package is always this app's own, paired with the matched service class name.
            final ComponentName component = new ComponentName(context.getApplicationContext().getPackageName(), info.serviceInfo.name);
            // The copy keeps the action and extras, and the caller's intent is left unchanged.
            final Intent serviceIntent = new Intent(intent);
            serviceIntent.setComponent(component);
            services.add(serviceIntent);
        }

        return services;
    }
}
