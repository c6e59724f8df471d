package engagement.core.profile;

import app.campaign.ResultCallback;
import com.dorvofen.engagement.entities.ProfileAttribute;

import java.util.Map;

/**
 * Interface for updating profile attributes
 */
public interface ProfileUpdater {

    /**
     * method for updating a key attribute pair in user profile
     * @param attributeMap dictionary of attributes to update in profile
     * @param callback update finish handler
     */
    void updateAttributes(Map<String, String> attributeMap, ResultCallback<ProfileAttribute> callback);
}
