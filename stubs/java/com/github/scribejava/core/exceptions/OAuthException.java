// Stand-in for com.github.scribejava.core.exceptions.OAuthException (scribejava), written for this
// build: the Twitter sign-in can't be had here, so scribejava's Twitter flow is replaced by a local
// one. Thrown where the OAuth exchange is refused.
package com.github.scribejava.core.exceptions;

public class OAuthException extends RuntimeException {

    public OAuthException(String message) {
        super(message);
    }
}
