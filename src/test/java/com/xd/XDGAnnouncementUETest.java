/*
 * Runs the announcement flow end to end under Robolectric. The SDK is initialised against
 * BackendServer with the agreement dialog off, the unread request is made, and the test waits for
 * the web bridge fragment to appear. It then checks the URL loaded into that fragment's WebView.
 * Finally it calls the page's JavaScript bridge directly, as the page would, to close it; the flag
 * from that call and the request's callback id come back together in onUnreadSuccess.
 */
package com.xd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.epicgames.ue4.ExampleHost;
import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.xd.intl.common.base.Lang;
import com.xd.sdk.common.R;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/** Announcements: the unread check opens the announcement page, whose answer reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public class XDGAnnouncementUETest {
    @Test
    public void requestUnread_opensThePageAndReportsItsAnswer() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ExampleHost.pointHostsAt(BackendServer.start());
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(activity, "", "Android-Normal", Lang.EN, "", null, 1);
        XDGCommonUETest.idleUntil(() -> NativeCalls.last("XDGCommonUE", "onInitSDKCompleted") != null);

        // The final 9 is the callback id; it must reappear as the second argument of
        // onUnreadSuccess.
        XDGAnnouncementUE.requestUnread(activity, "s1", "c1", "{}", 9);
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment") != null);
        // The WebView is the first child of the fragment's container view, and its last loaded URL
        // should carry serverCode and channel from the request.
        WebView webView = (WebView) ((ViewGroup) activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment")
                .getView().findViewById(R.id.xd_web_container)).getChildAt(0);
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.contains("/r/xdsdk-ann-rd-") && url.contains("serverCode=s1") && url.contains("channel=c1"));

        WebBridgeJavascriptImpl bridge = (WebBridgeJavascriptImpl) shadowOf(webView).getJavascriptInterface("xd_jsbridge");
        bridge.handler("closePage", "{\"hasRedDot\":true}", "cb_1");
        XDGCommonUETest.idleUntil(() -> NativeCalls.last("XDGAnnouncementUE", "onUnreadSuccess") != null);
        assertArrayEquals(new Object[]{true, 9}, NativeCalls.last("XDGAnnouncementUE", "onUnreadSuccess"));
    }
}
