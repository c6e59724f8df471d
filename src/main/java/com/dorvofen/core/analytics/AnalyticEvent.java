/*
 * Models one analytics event, keeps its parameters in a Bundle, and turns them into either the
 * JSON payload or the database row used for caching. buildJson pulls service info, device id and
 * session id from the shared analytics module, fills a template, and nests the name, namespace and
 * parameters under applicationEventData. toAnalyticContentValues reuses the same parameter
 * conversion for storage. equals and hashCode cover the base event plus name, namespace and
 * parameters.
 */
package com.dorvofen.core.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.dorvofen.core.ServiceInfo;
import com.dorvofen.core.internal.Event;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticEvent extends Event {

    protected String eventName;
    private Bundle parameters;
    private String namespace;
    /**
     * Decides the eventType written into the JSON template, and is left out of equals and
     * hashCode.
     */
    private final boolean userGenerated;

    public AnalyticEvent(String sessionId, String eventName, String namespace, boolean userGenerated) {
        super(AnalyticsConfig.CORE_KEY + "/events", sessionId, eventName, 1);
        this.eventName = eventName;
        this.namespace = namespace;
        this.userGenerated = userGenerated;
    }

    public AnalyticEvent(String eventName, String namespace, boolean userGenerated) {
        this("", eventName, namespace, userGenerated);
    }

	public String buildJson(Context context, Location location) {
		final ServiceInfo serviceInfo = PwAnalyticsModule.getInstance().getCore().getServiceInfo();
        final String deviceId = PwAnalyticsModule.getInstance().getCore().getDeviceId(context);
        final String sessionId = PwAnalyticsModule.getInstance().getCore().getSessionId();

		// A true flag maps to USER_GENERATED_EM and false maps to USER_GENERATED.
		String eventType = userGenerated ? "USER_GENERATED_EM" : "USER_GENERATED";
        final String json = serviceInfo.buildEventTemplate("MAAS_ANALYTICS", deviceId, sessionId, eventType);

		// A null template, or a JSONException while filling it, makes the method return null
		// instead of a payload.
		if (json != null) {
			try {
				JSONObject object = new JSONObject(json);
				object.put("schemaVersion", "3.0");

				JSONObject applicationEventData = new JSONObject();
				applicationEventData.put("eventName", eventName);

				// Writing JSONObject.NULL keeps the namespace key present in the output even when
				// no namespace was set.
				if (namespace == null) {
					applicationEventData.put("namespace", JSONObject.NULL);
				} else {
					applicationEventData.put("namespace", namespace);
				}

				JSONObject parameters = getParametersJson();

				// With no parameters, the eventParameters key is left out rather than sent empty.
				if (parameters != null) {
					applicationEventData.put("eventParameters", parameters);
				}

				object.put("applicationEventData", applicationEventData);

				if (location != null) {
					serviceInfo.addLocation(object, location);
				}

				return object.toString();
			} catch (JSONException e) {
				;
			}
		}
		
		return null;
	}

	/**
	 * Copies the map into a new Bundle, so later changes to the caller's map are not seen here;
	 * passing null clears the parameters.
	 */
	public void setParameters(Map<String, Object> parameters) {
		if (parameters == null) {
			this.parameters = null;
			return;
		}
		this.parameters = new Bundle();
		for (Map.Entry<String, Object> ent : parameters.entrySet()) {
			Object val = ent.getValue();
			// Long values stay numeric, and any other value is cast to String, so a value of
			// another type throws ClassCastException. For example, {count=3L, screen="home"}
			// yields one long entry and one string entry.
			if (val instanceof Long) {
				this.parameters.putLong(ent.getKey(), (Long) val);
			} else {
				this.parameters.putString(ent.getKey(), (String) ent.getValue());
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so an instance of a subclass never equals an
		// AnalyticEvent.
		if (AnalyticEvent.class != obj.getClass())
			return false;
		AnalyticEvent other = (AnalyticEvent) obj;
		if (!super.equals(obj))
			return false;
		if (eventName == null) {
			if (other.eventName != null)
				return false;
		} else if (!eventName.equals(other.eventName))
			return false;
		if (namespace == null) {
			if (other.namespace != null)
				return false;
		} else if (!namespace.equals(other.namespace))
			return false;
		if (parameters == null) {
			if (other.parameters != null)
				return false;
		} else if (!parameters.equals(other.parameters))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((eventName == null) ? 0 : eventName.hashCode());
		result = prime * result + ((parameters == null) ? 0 : parameters.hashCode());
		result = prime * result + ((namespace == null) ? 0 : namespace.hashCode());
		return result;
	}

	public JSONObject getParametersJson() {
		if (this.parameters == null) {
			return null;
		}

		JSONObject parameters;
		try {
			parameters = new JSONObject();
			
			// Bundle.get returns the stored Long or String, so longs appear as JSON numbers.
			for (String key : this.parameters.keySet()) {
				parameters.put(key, this.parameters.get(key));
			}
			
			return parameters;
		} catch (JSONException e2) {
		}
		
		return null;
	}

    public ContentValues toAnalyticContentValues() {
        ContentValues cv = toContentValues();

        cv.put("eventname", eventName);

        JSONObject jObj = getParametersJson();
        // The parameters column is set only when there are parameters.
        if (jObj != null) {
            cv.put("parameters", jObj.toString());
        }
        return cv;
    }

	@Override
	public String toString() {
		return "AnalyticEvent [eventName=" + eventName + ", parameters=" + parameters + ", mEventType="
				+ eventType + "]";
	}
}
