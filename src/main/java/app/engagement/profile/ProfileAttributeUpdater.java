/*
 * Updates profile attributes by sending them through the network manager. Only after it reports
 * success does it notify the caller and then send a profile-attribute event keyed by the stored
 * registration token. A null map fails at once with IllegalArgumentException, and the callback may
 * be null at every step.
 */
package app.engagement.profile;

import android.content.SharedPreferences;

import app.campaign.Engagement;
import app.campaign.ResultCallback;
import app.engagement.event.EventTracker;
import app.engagement.network.NetworkManager;
import engagement.core.profile.ProfileUpdater;

import com.dorvofen.engagement.entities.ProfileAttribute;

import java.util.Map;

public class ProfileAttributeUpdater implements ProfileUpdater {

    private final NetworkManager profileApi;
    private final EventTracker eventTracker;

    public ProfileAttributeUpdater(NetworkManager profileApi, EventTracker eventTracker) {
        this.profileApi = profileApi;
        this.eventTracker = eventTracker;
    }

    @Override
    public void updateAttributes(Map<String, String> attributes, final ResultCallback<ProfileAttribute> callback) {
        if(attributes==null){
            if(callback!=null){
                callback.onFailure(new IllegalArgumentException("Invalid profile attribute"));
            }
            return;
        }
        ProfileAttribute.Builder builder = ProfileAttribute.builder();
        builder.setProfileAttributes(attributes);
        // Declared final so the anonymous callback can hand the same instance to the caller and to
        // the event tracker.
        final ProfileAttribute attribute = builder.build();
        profileApi.updateProfileAttributes(attribute, new ResultCallback<Void>() {
            @Override
            public void onFailure(Throwable throwable) {
                if(callback!=null){
                    callback.onFailure(throwable);
                }
            }

            @Override
            public void onSuccess(Void o) {
                if(callback!=null){
                    // The caller is told of success before the tracking event is sent.
                    callback.onSuccess(attribute);
                }
                SharedPreferences sp = Engagement.getPreferences();
                final String GCM_SENDER_TOKEN = "lm_gcm_registration_token";
                // Read on each success. A missing token gives an empty deviceRegKey, and the event
                // is still sent.
                String deviceRegKey = sp.getString(GCM_SENDER_TOKEN, "");
                eventTracker.sendProfileAttributes(deviceRegKey, attribute);
            }
        });
    }
}
