package com.google.android.play.core.review;

import android.content.Context;

/**
 * Stand-in for Play in-app review's factory: a ReviewManager for the given context.
 */
public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager(context);
    }
}
