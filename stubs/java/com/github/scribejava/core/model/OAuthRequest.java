// Stand-in for com.github.scribejava.core.model.OAuthRequest (scribejava), written for this build:
// the Twitter sign-in can't be had here, so scribejava's Twitter flow is replaced by a local one.
package com.github.scribejava.core.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request (verb and URL, query included) and the OAuth parameters signing adds to it. */
public class OAuthRequest {

    private final Verb verb;
    private final String url;
    private final Map<String, String> oauthParameters = new LinkedHashMap<>();

    public OAuthRequest(Verb verb, String url) {
        this.verb = verb;
        this.url = url;
    }

    public Verb getVerb() {
        return verb;
    }

    public String getUrl() {
        return url;
    }

    public void addOAuthParameter(String key, String value) {
        oauthParameters.put(key, value);
    }

    public Map<String, String> getOauthParameters() {
        return oauthParameters;
    }
}
