// Stand-in for com.facebook.AccessToken (Facebook Android SDK), written for this build: the
// sign-in service can't be had here, so the SDK is replaced by stand-ins that sign in a local user.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/** The token of the signed-in user; LoginManager makes it current when a login succeeds. */
public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    /** The token of the last successful login in this process, or null. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    @Override public String toString() {
        // The token itself is kept out of logs.
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + " permissions:" + permissions + "}";
    }
}
