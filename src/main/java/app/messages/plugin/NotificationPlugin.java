package app.messages.plugin;

import android.app.NotificationChannel;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.dorvofen.engagement.entities.DeliveryType;

/**
 * A service that customizes Engagement notifications. Declared with an intent filter for
 * com.dorvofen.engagement.EDIT_NOTIFICATION, it is bound by NotificationHelper, which applies it to
 * every channel and notification it builds afterwards.
 */
public abstract class NotificationPlugin extends Service {

    private final PluginBinder binder = new PluginBinder();

    /**
     * Adjusts a channel before it is registered.
     */
    public abstract void customizeChannel(NotificationChannel channel, DeliveryType deliveryType);

    /**
     * Adjusts a notification before it is built.
     */
    public abstract void customizeNotification(NotificationCompat.Builder builder);

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hands the plugin to a client in the same process.
     */
    public class PluginBinder extends Binder {
        public NotificationPlugin getPlugin() {
            return NotificationPlugin.this;
        }
    }
}
