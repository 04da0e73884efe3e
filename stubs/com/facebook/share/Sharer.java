package com.facebook.share;

/** Stand-in for the Facebook share SDK's share result: the id of the post. */
public interface Sharer {
    class Result {
        public final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
