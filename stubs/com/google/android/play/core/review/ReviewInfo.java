package com.google.android.play.core.review;

/**
 * Stand-in for Play in-app review's ReviewInfo: the ticket for one review flow, for the package
 * that asked for it.
 */
public class ReviewInfo {
    final String packageName;

    ReviewInfo(String packageName) {
        this.packageName = packageName;
    }
}
