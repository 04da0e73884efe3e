/*
 * Sends shares through XDGShareUE on an SDK initialised as Android-Normal and checks that each one
 * reports nativeOnSuccess with its callback id. A share starts ShareActivity from the game
 * activity, and startShareActivity waits for that intent and runs it. Where the target answers
 * through another activity, the test runs that step too: the WeChat entry alias, or the Line
 * chooser whose result it delivers by hand.
 */
package com.xd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.xd.sdk.sharing.base.SharePlatformType;
import com.xd.sdk.sharing.impl.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's shares through XDGShareUE, each answered by the platform's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class XDGShareUETest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = XDGCommonUETest.startInitializedSdk("Android-Normal");
    }

    /** Runs the ShareActivity that the share started, as the system would. */
    private ActivityController<ShareActivity> startShareActivity() throws InterruptedException {
        // The share is posted rather than started at once, so the looper is pumped until an
        // activity start is queued.
        XDGCommonUETest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    @Test
    public void shareQQLink_isSent() throws Exception {
        // 5 is the callback id that nativeOnSuccess must report back.
        XDGShareUE.share_QQ(activity, 5, 0, null, null, null, null,
                "https://game.example/news", "News", "Read it", null, null);
        startShareActivity();
        assertArrayEquals(new Object[]{5}, XDGCommonUETest.awaitNative("XDGShareUE", "nativeOnSuccess"));
    }

    @Test
    public void shareWeChatLink_isAnsweredThroughTheEntryActivity() throws Exception {
        XDGShareUE.share_WeChat(activity, 8, 0, null, null, null,
                "https://game.example/news", "News", "Read it", null, null);
        ShareActivity share = startShareActivity().get();
        // WeChat answers to the app's wxapi entry, which the manifest aliases to the sharing module's.
        XDGCommonUETest.idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent answer = shadowOf(share).getNextStartedActivity();
        // The component is the manifest alias; its targetActivity names the class that handles the
        // answer.
        ActivityInfo entry = activity.getPackageManager().getActivityInfo(answer.getComponent(), 0);
        Robolectric.buildActivity(Class.forName(entry.targetActivity).asSubclass(Activity.class), answer).setup();
        assertArrayEquals(new Object[]{8}, XDGCommonUETest.awaitNative("XDGShareUE", "nativeOnSuccess"));
    }

    @Test
    public void shareFacebookImageData_isCachedThenSent() throws Exception {
        // Only raw image bytes are given here, and 6 is the callback id.
        XDGShareUE.share_Facebook(activity, 6, null, new byte[]{1, 2, 3}, null, null, null);
        startShareActivity();
        assertArrayEquals(new Object[]{6}, XDGCommonUETest.awaitNative("XDGShareUE", "nativeOnSuccess"));
    }

    @Test
    public void shareLine_reportsWhenLineReturns() throws Exception {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // Line is installed first so that the share can reach it.
        shadowOf(activity.getPackageManager()).installPackage(line);
        XDGShareUE.share_Line(activity, 7, "Hi", null, null, "https://game.example");
        ShareActivity share = startShareActivity().get();
        XDGCommonUETest.idleUntil(() -> shadowOf(share).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(share).getNextStartedActivityForResult().intent;
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text sent is the message, a space, then the link.
        assertEquals("Hi https://game.example", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The share completes only when the OK result is sent back to ShareActivity.
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        assertArrayEquals(new Object[]{7}, XDGCommonUETest.awaitNative("XDGShareUE", "nativeOnSuccess"));
    }

    @Test
    public void isAppInstalled_answersByPlatformType() {
        // QQ reports installed without any package installed here, while Instagram and the unknown
        // type 99 both report not installed.
        assertTrue(XDGShareUE.isAppInstalled(activity, SharePlatformType.QQ.getType()));
        assertFalse(XDGShareUE.isAppInstalled(activity, SharePlatformType.Instagram.getType()));
        assertFalse(XDGShareUE.isAppInstalled(activity, 99));
    }
}
