// Stand-in for com.github.scribejava.core.model.OAuth1RequestToken (scribejava), written for this
// build: the Twitter sign-in can't be had here, so scribejava's Twitter flow is replaced by a local
// one (see com.github.scribejava.apis.TwitterApi).
package com.github.scribejava.core.model;

/** The temporary token that the user authorizes before it is exchanged for an access token. */
public class OAuth1RequestToken {

    private final String token;
    private final String tokenSecret;

    public OAuth1RequestToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
}
