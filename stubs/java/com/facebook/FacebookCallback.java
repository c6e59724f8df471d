// Stand-in for com.facebook.FacebookCallback (Facebook Android SDK), written for this build: the
// sign-in service can't be had here, so the SDK is replaced by stand-ins that sign in a local user.
package com.facebook;

/** Told how a login or share ended. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
