// Stand-in for com.facebook.login.LoginManager (Facebook Android SDK), written for this build: the
// sign-in service can't be had here. A login signs in this install's local user at once
// (com.facebook.internal.LocalUser) and its result goes back through the caller's
// onActivityResult and CallbackManager, as the login screen's result would.
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.LocalUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Unlike the Facebook SDK, whose login opens a login screen for the user, logIn signs in this
 * install's LocalUser at once with no screen, grants every asked-for permission, declines none and
 * does not reject publish permissions. The result reaches the host's onActivityResult on a later
 * main-loop turn, and the registered callback then makes the token current and reports success.
 */
public class LoginManager {

    private static final String EXTRA_TOKEN = "com.facebook.stand_in.token";
    private static final String EXTRA_USER_ID = "com.facebook.stand_in.user_id";
    private static final String EXTRA_PERMISSIONS = "com.facebook.stand_in.permissions";

    private static LoginManager instance;

    LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The callback hears of logins whose result is handed to this callback manager. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                new CallbackManagerImpl.Callback() {
                    @Override public boolean onActivityResult(int resultCode, Intent data) {
                        return LoginManager.this.onActivityResult(resultCode, data, callback);
                    }
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        logIn(fragment, fragment.requireContext(), permissions);
    }

    public void logInWithReadPermissions(android.app.Fragment fragment, Collection<String> permissions) {
        logIn(fragment, fragment.getActivity(), permissions);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, activity, permissions);
    }

    /** The local user grants the asked-for permissions; the result goes back to the host. */
    private void logIn(Object host, Context context, Collection<String> permissions) {
        LocalUser user = LocalUser.signIn(context);
        Intent data = new Intent()
                .putExtra(EXTRA_TOKEN, user.token)
                .putExtra(EXTRA_USER_ID, user.id)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        CallbackManagerImpl.deliverResult(host, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (token == null) {
            callback.onError(new FacebookException("Unexpected call to LoginManager.onActivityResult"));
            return true;
        }
        HashSet<String> granted = new HashSet<>(data.getStringArrayListExtra(EXTRA_PERMISSIONS));
        AccessToken accessToken = new AccessToken(token, data.getStringExtra(EXTRA_USER_ID), granted);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, granted, new HashSet<String>()));
        return true;
    }
}
