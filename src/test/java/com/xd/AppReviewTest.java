/*
 * Checks that AppReview.requestReview on a GameActivity launches the review flow once, recorded in
 * ReviewManager.LAUNCHED as the package name together with the launching activity class.
 */
package com.xd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.epicgames.ue4.GameActivity;
import com.google.android.play.core.review.ReviewManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Store review: the engine asks for the in-app review flow over the game's activity. */
@RunWith(RobolectricTestRunner.class)
public class AppReviewTest {
    @Test
    public void requestReview_launchesTheReviewFlow() {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Clears launches left by earlier tests so the list holds only this call.
        ReviewManager.LAUNCHED.clear();
        AppReview.requestReview(activity);
        assertEquals(Collections.singletonList(activity.getPackageName() + " from GameActivity"), ReviewManager.LAUNCHED);
    }
}
