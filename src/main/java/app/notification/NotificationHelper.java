/*
 * Builds and posts notifications for campaign messages, and lets plugin services bound at
 * construction customize them. The constructor resolves services for an edit-notification action
 * and binds each through one shared connection. Each connection callback stores the plugin in a
 * static map keyed by component. buildNotification chooses a channel from the campaign type on
 * Android O and later, lets every connected plugin adjust that channel, registers it, and then
 * lets plugins adjust the builder. unbind releases the bindings, and showNotification posts the
 * result.
 */
package app.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.campaign.geofence.ServiceIntentResolver;
import app.logging.AppLog;
import app.messages.plugin.NotificationPlugin;

import com.dorvofen.engagement.entities.DeliveryType;
import com.dorvofen.engagement.entities.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationHelper {
    private static final String TAG = "a";
    private boolean bound = false;

    /**
     * Static, so plugins bound by any helper instance affect notifications built by every
     * instance; entries are added on connect and removed on disconnect.
     */
    private static Map<ComponentName, NotificationPlugin> connections = new HashMap<>();

    /**
     * Binding completes asynchronously, so notifications built right after construction get no
     * plugin customization until onServiceConnected has run.
     */
    public NotificationHelper(Context context) {
        Intent bindIntent = new Intent("com.dorvofen.engagement.EDIT_NOTIFICATION");
        List<Intent> searchResults = ServiceIntentResolver.resolveServiceIntents(context, bindIntent);
        for (Intent bindPlugin : searchResults) {
            AppLog.debug(TAG, "Binding Service: " + bindPlugin.getPackage(), null);
            // Every service is bound with the same connection object, and bound becomes true if
            // any single bindService call succeeds.
            if (context.bindService(bindPlugin, serviceConnection, Context.BIND_AUTO_CREATE)) {
                bound = true;
            }
        }
    }

    /**
     * Unknown strings fall to DEFAULT, and both entry and exit share one type, so "GEOFENCE_EXIT"
     * gives GEOZONE; a null string makes the switch throw NullPointerException.
     */
    private DeliveryType parseMessageType(String messageType) {
        DeliveryType deliverType = DeliveryType.DEFAULT;
        switch (messageType) {
            case "BROADCAST":
                deliverType = DeliveryType.BROADCAST;
                break;
            case "ON_DEMAND_BROADCAST":
                deliverType = DeliveryType.ONDEMAND;
                break;
            case "GEOFENCE_ENTRY":
            case "GEOFENCE_EXIT":
                deliverType = DeliveryType.GEOZONE;
                break;
            case "BEACON_ENTRY":
            case "BEACON_EXIT":
                deliverType = DeliveryType.BEACON;
                break;
        }

        return deliverType;
    }

    /**
     * Falls back to the platform's default app icon when the package lookup fails.
     */
    private static int getAppIconResId(Context context) {
        int appIcon = android.R.drawable.sym_def_app_icon;
        try {
            PackageManager manager = context.getPackageManager();
            appIcon = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).icon;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            // ignore--we're already using the default icon
        }
        return appIcon;
    }

    public Notification buildNotificationFromMessage(Context context, Message incomingMessage, Intent activityIntent) {

        // The request code comes from the campaign id modulo Integer.MAX_VALUE, so each campaign
        // gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes the extras for a repeat of
        // the same campaign; for example, 2147483650 becomes 3.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) (incomingMessage.campaignId % Integer.MAX_VALUE), activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        return buildNotification(
                context,
                incomingMessage.notificationTitle,
                incomingMessage.notificationMessage,
                incomingMessage.campaignType,
                contentIntent);
    }


    /**
     * The builder starts on the "default" channel id, which applies as is below Android O, since
     * channels do not exist there.
     */
    public Notification buildNotification(Context context, String title, String notificationMessage, String campaignType, PendingIntent contentIntent) {

        //Create notification builder with default settings.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default");
        builder.setContentTitle(title);
        builder.setContentText(notificationMessage);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(getAppIconResId(context));
        builder.setAutoCancel(true);

        // NotificationChannel exists only from API 26, so channel selection and creation are
        // guarded here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DeliveryType deliverType = parseMessageType(campaignType);
            NotificationChannel channel;
            switch (deliverType) {
                case BROADCAST:
                    channel = new NotificationChannel("engagement_broadcast_channel", "Broadcast", NotificationManager.IMPORTANCE_DEFAULT);
                    break;
                case ONDEMAND:
                    channel = new NotificationChannel("engagement_on_demand_broadcast_channel", "On Demand", NotificationManager.IMPORTANCE_DEFAULT);
                    break;
                case GEOZONE:
                    channel = new NotificationChannel("engagement_geofence_channel", "Geofence Messages", NotificationManager.IMPORTANCE_DEFAULT);
                    break;
                case BEACON:
                    channel = new NotificationChannel("engagement_beacon_channel", "Beacon Messages", NotificationManager.IMPORTANCE_DEFAULT);
                    break;
                default:
                    channel = new NotificationChannel("engagement_default_channel", "Default", NotificationManager.IMPORTANCE_DEFAULT);
            }

            //Loop through bound plugins and apply channel customizations.
            if (!connections.isEmpty()) {
                for (NotificationPlugin plugin : connections.values()) {
                    // Plugins edit the channel before it is registered, so their changes reach
                    // createNotificationChannel.
                    plugin.customizeChannel(channel, deliverType);
                }
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating an existing id is allowed, but the platform keeps the user-visible settings
            // such as importance from the first creation, so later plugin changes to those
            // settings have no effect.
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(channel.getId());
        }

        //Loop through and bound plugins and apply notification customizations.
        if (!connections.isEmpty()) {
            for (NotificationPlugin plugin : connections.values()) {
                // Runs after the channel id is set, so plugins can override any builder setting;
                // HashMap iteration order decides which plugin wins a conflict.
                plugin.customizeNotification(builder);
            }
        }

        //Get the notification
        return builder.build();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Only binders of the plugin's own binder class are accepted; a binder from another
            // process arrives as a proxy, fails this check and is logged.
            if (service instanceof NotificationPlugin.PluginBinder) {
                AppLog.debug(TAG, "Starting Service: " + className, null);
                // Cast the binder to reach the bound plugin instance
                bound = true;
                NotificationPlugin.PluginBinder binder = (NotificationPlugin.PluginBinder) service;
                connections.put(className, binder.getPlugin());
            } else {
                AppLog.error(TAG, "Incorrect service to bind. Class passed: " + service.getClass().toString(), null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            AppLog.debug(TAG, "Disconnecting Service: " + componentName, null);
            bound = false;
            // Removing the entry stops the crashed plugin from being called on later builds.
            connections.remove(componentName);
        }
    };

    /**
     * Removes the service and makes it unavailable.
     *
     * @param context the Context the service was bound with
     */
    public void unbind(Context context) {
        // Unbinding the shared connection releases every service that was bound through it.
        if (bound) {
            AppLog.debug(TAG, "Unbinding CustomizationService", null);
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Centralized method for displaying notifications. Registers the notification
     * with the NotificationManager. Safe to call multiple times with the same id to update
     * an existing notification.
     *
     * @param context            A Context that is used to access system services.
     * @param notificationId     The ID of the notification.
     * @param notificationObject A Notification object describing what to show the user. Must not be null.
     */
    public void showNotification(Context context, int notificationId, Notification notificationObject) {
        NotificationManagerCompat.from(context).notify(notificationId, notificationObject);
    }
}
