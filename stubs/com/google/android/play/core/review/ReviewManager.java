package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Play in-app review's ReviewManager: only the members the tree calls. The Play Store
 * is present: a review flow is granted, and each flow launched is recorded in {@link #LAUNCHED}
 * (as "package from Activity"); as on a device, the caller never learns whether a review was left.
 */
public class ReviewManager {
    public static final List<String> LAUNCHED = new CopyOnWriteArrayList<>();
    private final Context context;

    ReviewManager(Context context) {
        this.context = context;
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo(context.getPackageName()), null);
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        LAUNCHED.add(reviewInfo.packageName + " from " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
