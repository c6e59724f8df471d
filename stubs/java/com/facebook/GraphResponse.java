// Stand-in for com.facebook.GraphResponse (Facebook Android SDK), written for this build: the
// Graph API can't be had here, so requests are answered for the local user (see GraphRequest).
package com.facebook;

import org.json.JSONObject;

/** The answer to a Graph request: a JSON object, or an error. */
public final class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }

    @Override public String toString() {
        return "{Response: responseCode: " + (error == null ? 200 : 400)
                + ", graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
