// Stand-in for com.facebook.FacebookRequestError (Facebook Android SDK), written for this build:
// the Graph API can't be had here, so requests are answered for the local user (see GraphRequest).
package com.facebook;

/** Why a Graph request failed. */
public final class FacebookRequestError {

    private final FacebookException exception;

    FacebookRequestError(String message) {
        exception = new FacebookException(message);
    }

    public FacebookException getException() {
        return exception;
    }

    @Override public String toString() {
        return "{FacebookRequestError: " + exception.getMessage() + "}";
    }
}
