// Stand-in for com.github.scribejava.core.model.OAuth1AccessToken (scribejava), written for this
// build: the Twitter sign-in can't be had here, so scribejava's Twitter flow is replaced by a local
// one (see com.github.scribejava.apis.TwitterApi).
package com.github.scribejava.core.model;

/** The token and secret that sign requests made for the signed-in user. */
public class OAuth1AccessToken {

    private final String token;
    private final String tokenSecret;

    public OAuth1AccessToken(String token, String tokenSecret) {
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
