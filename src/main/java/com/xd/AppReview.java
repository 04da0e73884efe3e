/*
 * Shows a Google Play in-app review: requestReview asks for review info asynchronously and, once
 * that request succeeds, launches the review flow on the same activity. A failed request or an
 * exception in the callback ends the attempt with nothing shown.
 */
package com.xd;

import android.app.Activity;

import androidx.annotation.Keep;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

@Keep
public class AppReview
{
    @Keep
    public static void requestReview(Activity activity) {
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            try {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    // Launching here, inside the callback, guarantees the ReviewInfo exists before
                    // the flow starts.
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(task2 -> {
                        // The flow has finished; the result is not used.
                    });
                }
            } catch (Exception e) {
                // Review errors are ignored.
            }
        });
    }
}
