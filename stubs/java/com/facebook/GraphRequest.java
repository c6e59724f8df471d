// Stand-in for com.facebook.GraphRequest (Facebook Android SDK), written for this build: the Graph
// API can't be had here. A "me" request is answered with the fields of the local user that the
// access token was issued to (com.facebook.internal.LocalUser).
package com.facebook;

import android.os.Bundle;

import com.facebook.internal.LocalUser;

import org.json.JSONObject;

/** A request for the signed-in user's own profile. */
public class GraphRequest {

    /** Told the answer of a request for one JSON object. */
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /** The app waits for the answer (executeAndWait) and passes no callback, so none is kept. */
    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken);
    }

    public final Bundle getParameters() {
        return parameters;
    }

    /** The "fields" parameter picks the fields (default id,name); "access_token" overrides the token. */
    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the calling thread. */
    public final GraphResponse executeAndWait() {
        String token = parameters.getString("access_token",
                accessToken == null ? null : accessToken.getToken());
        LocalUser user = token == null ? null : LocalUser.forToken(token);
        GraphResponse response;
        if (token == null) {
            response = new GraphResponse(null, new FacebookRequestError(
                    "An active access token must be used to query information about the current user."));
        } else if (user == null) {
            response = new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        } else {
            response = new GraphResponse(user.fields(parameters.getString("fields", "id,name")), null);
        }
        return response;
    }
}
