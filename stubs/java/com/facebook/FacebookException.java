// Stand-in for com.facebook.FacebookException (Facebook Android SDK), written for this build: the
// sign-in service can't be had here, so the SDK is replaced by stand-ins that sign in a local user.
package com.facebook;

/** An error from the Facebook SDK. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(Throwable cause) {
        super(cause);
    }
}
