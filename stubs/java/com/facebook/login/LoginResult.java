// Stand-in for com.facebook.login.LoginResult (Facebook Android SDK), written for this build: the
// sign-in service can't be had here, so the SDK is replaced by stand-ins that sign in a local user.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/** A successful login: the new token and the permissions granted and declined this time. */
public class LoginResult {

    private final AccessToken accessToken;
    private final Set<String> recentlyGrantedPermissions;
    private final Set<String> recentlyDeniedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> recentlyGrantedPermissions,
            Set<String> recentlyDeniedPermissions) {
        this.accessToken = accessToken;
        this.recentlyGrantedPermissions = recentlyGrantedPermissions;
        this.recentlyDeniedPermissions = recentlyDeniedPermissions;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override public String toString() {
        return "LoginResult{accessToken=" + accessToken + ", granted=" + recentlyGrantedPermissions
                + ", denied=" + recentlyDeniedPermissions + "}";
    }
}
