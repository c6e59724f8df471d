/*
 * Describes the API and SDK version as a JSON object: API "1.0" and SDK 3.0.0 split into major,
 * minor and revision fields.
 */
package app.campaign.geofence;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkVersion {

    public static String getApiVersion() {
        return "1.0";
    }

    public static JSONObject toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("apiVersion", getApiVersion());
            json.put("majorSdkVersion", 3);
            json.put("minorSdkVersion", 0);
            json.put("revisionSdkVersion", 0);

            return json;
        } catch (final JSONException e) {
            // Returns null if JSONObject rejects a value.
            return null;
        }
    }
}
