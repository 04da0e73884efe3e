package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's signed-in user session: the user's id and name. */
public class TwitterSession {
    public final long userId;
    public final String userName;

    public TwitterSession(long userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
