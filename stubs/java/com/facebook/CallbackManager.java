// Stand-in for com.facebook.CallbackManager (Facebook Android SDK), written for this build: the
// sign-in service can't be had here, so the SDK is replaced by stand-ins that sign in a local user.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * Routes activity results to the login and share callbacks registered with it. The host's
 * onActivityResult must hand every result to it.
 */
public interface CallbackManager {

    /** True if the result belonged to a registered callback and was handled. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
