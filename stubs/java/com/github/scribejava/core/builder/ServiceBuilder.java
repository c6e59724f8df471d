// Stand-in for com.github.scribejava.core.builder.ServiceBuilder (scribejava), written for this
// build: the Twitter sign-in can't be had here, so scribejava's Twitter flow is replaced by a local
// one (see com.github.scribejava.apis.TwitterApi).
package com.github.scribejava.core.builder;

import com.github.scribejava.apis.TwitterApi;
import com.github.scribejava.core.oauth.OAuth10aService;

/** Collects the app's consumer key, secret and callback URL for an OAuth 1.0a service. */
public class ServiceBuilder {

    private final String apiKey;
    private String apiSecret;
    private String callback;

    public ServiceBuilder(String apiKey) {
        if (apiKey == null || apiKey.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Api key");
        }
        this.apiKey = apiKey;
    }

    public ServiceBuilder apiSecret(String apiSecret) {
        if (apiSecret == null || apiSecret.trim().isEmpty()) {
            throw new IllegalArgumentException("Invalid Api secret");
        }
        this.apiSecret = apiSecret;
        return this;
    }

    /** The URL the user is sent back to once they have authorized the app. */
    public ServiceBuilder callback(String callback) {
        this.callback = callback;
        return this;
    }

    public OAuth10aService build(TwitterApi api) {
        return new OAuth10aService(api, apiKey, apiSecret, callback);
    }
}
