package com.twitter.sdk.android.core;

/** Stand-in for Twitter Kit's session store. Nobody signs in to Twitter Kit here, so no session is active. */
public class SessionManager<T> {
    private T activeSession;

    public T getActiveSession() {
        return activeSession;
    }
}
