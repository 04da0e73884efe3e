package com.xd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.xd.share.bridge.TwitterShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The old share module's shares through XDShareUEIO, each answered by the target's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XDShareUEIOTest {

    @Test
    public void sharesToFacebookLineAndTwitter_areSent() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Clearing before each share makes awaitNative wait for that share's own onSuccess.
        NativeCalls.clear();

        XDShareUEIO.shareUrl(activity, 0, "https://game.example/news", 11);
        assertArrayEquals(new Object[]{11}, XDGCommonUETest.awaitNative("XDShareUEIO", "onSuccess"));

        NativeCalls.clear();
        XDShareUEIO.shareImage(activity, 1, new byte[]{1, 2, 3}, 12);
        assertArrayEquals(new Object[]{12}, XDGCommonUETest.awaitNative("XDShareUEIO", "onSuccess"));
        String line = shadowOf(activity).getNextStartedActivity().getDataString();
        assertTrue(line, line.startsWith("line://msg/image/") && line.endsWith(".png"));

        NativeCalls.clear();
        XDShareUEIO.shareUrlWithMessage(activity, 2, "https://game.example/news", "Hi", 13);
        // The Twitter share is posted, so the looper is pumped until its activity start is queued.
        XDGCommonUETest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        TwitterShareActivity twitter = Robolectric.buildActivity(TwitterShareActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult composer = shadowOf(twitter).getNextStartedActivityForResult();
        assertEquals("Hi https://game.example/news", composer.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The OK result reaches TwitterShareActivity only when delivered here, and onSuccess 13 is
        // awaited after it.
        shadowOf(twitter).receiveResult(composer.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Object[]{13}, XDGCommonUETest.awaitNative("XDShareUEIO", "onSuccess"));
    }
}
