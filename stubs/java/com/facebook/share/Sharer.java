// Stand-in for com.facebook.share.Sharer (Facebook Android SDK), written for this build: the share
// service can't be had here, so ShareDialog completes shares locally (see ShareDialog).
package com.facebook.share;

public interface Sharer {

    /** A finished share and the id of the post it made. */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
