package com.xd.sdk.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.xd.sdk.common.R;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.web.bean.WebParams;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/** Jobs 3 (SDK web page) and 24 (its JS bridge): pages are not rendered; the bridge is called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String URL = "https://web.example/page?xdNav=0";
    private final List<Object[]> actions = new ArrayList<>();
    private Activity activity;

    private XDBridgeWebView openPage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LifeUtil.init(activity);
        WebRequest.INSTANCE.openWebPage(WebParams.newBuilder().activity(activity).url(URL).build(),
                (code, map) -> actions.add(new Object[]{code, map}));
        shadowOf(Looper.getMainLooper()).idle();
        XDWebBridgeFragment fragment = (XDWebBridgeFragment) activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        return (XDBridgeWebView) ((ViewGroup) fragment.getView().findViewById(R.id.xd_web_container)).getChildAt(0);
    }

    @Test
    public void openWebPageLoadsUrl() {
        assertEquals(URL, shadowOf(openPage()).getLastLoadedUrl());
    }

    @Test
    public void jsBridgeAnswersAndClosePageReportsAction() {
        XDBridgeWebView webView = openPage();
        WebBridgeJavascriptImpl bridge = (WebBridgeJavascriptImpl) shadowOf(webView).getJavascriptInterface("xd_jsbridge");

        bridge.handler("noSuchFunction", "{}", "cb_1");
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:WebViewJavascriptBridge._handleMessageFromNative('"));
        String reply = new String(Base64.getDecoder().decode(js.split("'")[1]), StandardCharsets.UTF_8);
        assertTrue(reply, reply.contains("\"responseId\":\"cb_1\"") && reply.contains("METHOD_NOT_FOUND"));

        bridge.handler("closePage", "{\"state\":\"success\"}", "cb_2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, actions.size());
        assertEquals(0, actions.get(0)[0]);
        assertEquals("success", ((java.util.Map<?, ?>) actions.get(0)[1]).get("state"));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment"));
    }
}
