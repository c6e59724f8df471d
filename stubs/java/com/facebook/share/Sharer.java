// Stand-in for com.facebook.share.Sharer (Facebook Android SDK), written for this build: the share
// service can't be had here, so ShareDialog completes shares locally (see ShareDialog).
package com.facebook.share;

public interface Sharer {

    /** A finished share. */
    class Result {

        public Result() {
        }
    }
}
