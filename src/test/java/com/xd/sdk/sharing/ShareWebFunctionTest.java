/*
 * Opens a web page through WebRequest on a plain activity, then finds the bridge fragment, its web
 * view and the JavaScript interface registered as xd_jsbridge. It calls isAppInstalled on that
 * interface as a page would. The reply is read from the last JavaScript the web view evaluated:
 * the Base64 text between its first two single quotes is decoded and checked.
 */
package com.xd.sdk.sharing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.xd.sdk.common.R;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.sharing.base.SharePlatformType;
import com.xd.sdk.web.WebRequest;
import com.xd.sdk.web.XDBridgeWebView;
import com.xd.sdk.web.XDWebBridgeFragment;
import com.xd.sdk.web.bean.WebParams;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Sharing's web functions: a page asks through the JS bridge whether an app is installed. */
@RunWith(RobolectricTestRunner.class)
public class ShareWebFunctionTest {
    @Test
    public void isAppInstalled_answersThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeUtil.init(activity);
        WebRequest.INSTANCE.openWebPage(WebParams.newBuilder().activity(activity).url("https://web.example/share").build(),
                (code, map) -> { });
        // Idling runs the posted fragment transaction, so the fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        XDWebBridgeFragment fragment = (XDWebBridgeFragment) activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        // The web view is the first child of the fragment's container.
        XDBridgeWebView webView = (XDBridgeWebView) ((ViewGroup) fragment.getView().findViewById(R.id.xd_web_container)).getChildAt(0);
        WebBridgeJavascriptImpl bridge = (WebBridgeJavascriptImpl) shadowOf(webView).getJavascriptInterface("xd_jsbridge");

        // The platform's numeric type goes in as JSON, and cb_1 must come back as the responseId.
        bridge.handler("isAppInstalled", "{\"type\":" + SharePlatformType.TapTap.getType() + "}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // split("'")[1] is the text between the first two single quotes, the Base64 payload of the
        // reply.
        String reply = new String(Base64.getDecoder().decode(js.split("'")[1]), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"responseId\":\"cb_1\"") && reply.contains("\"installed\":true"));
    }
}
