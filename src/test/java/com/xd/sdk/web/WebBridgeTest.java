/*
 * Each test opens the SDK's web page through XDGCommonUE.openWebPage with type 3, then pulls out
 * the XDBridgeWebView and its xd_jsbridge interface. Tests call bridge.handler(name, json,
 * callbackId) as page script would and read replies from the last JavaScript the web view
 * evaluated. call numbers its callback ids cb_1, cb_2 and so on. awaitReply waits until the
 * evaluated script carries that id, so an earlier reply is not taken for the current one. What
 * reaches the game is checked through NativeCalls records.
 */
package com.xd.sdk.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;

import com.epicgames.ue4.NativeCalls;
import com.xd.XDGCommonUE;
import com.xd.XDGCommonUETest;
import com.xd.sdk.common.R;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.enginebridge.BridgeExtension;
import com.xd.sdk.web.bridge.WebBridgeJavascriptImpl;
import com.xd.sdk.web.function.ThirdLoginWebFunction;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.backend.BackendServer;

/** The SDK's web page and its JS bridge: pages are not rendered; the bridge is called as a page would. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    private static final String URL = "https://web.example/page?xdNav=0";
    private Activity activity;
    private XDBridgeWebView webView;
    private WebBridgeJavascriptImpl bridge;
    /**
     * JUnit builds a new instance for each test, so numbering restarts: the first call gets cb_1.
     */
    private int calls;

    @Before
    public void openPage() throws Exception {
        activity = XDGCommonUETest.startInitializedSdk("");
        // A fresh SDK has seen no earlier open (the anti-shake guard keeps the last one per process).
        Field lastClick = CheckClickHelper.class.getDeclaredField("lastClickTime");
        // The field is static, hence the null target for setLong; zero places the last open far in
        // the past.
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0L);
        // The 3 comes back as the last argument of onOpenWebPageCompleted.
        XDGCommonUE.openWebPage(activity, URL, 3);
        shadowOf(Looper.getMainLooper()).idle();
        XDWebBridgeFragment fragment = (XDWebBridgeFragment) activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        webView = (XDBridgeWebView) ((ViewGroup) fragment.getView().findViewById(R.id.xd_web_container)).getChildAt(0);
        bridge = (WebBridgeJavascriptImpl) shadowOf(webView).getJavascriptInterface("xd_jsbridge");
    }

    /** Calls a bridge function as the page does and answers the reply the page receives. */
    private JSONObject call(String name, String json) throws Exception {
        String callbackId = "cb_" + ++calls;
        bridge.handler(name, json, callbackId);
        return awaitReply(callbackId);
    }

    private JSONObject awaitReply(String callbackId) throws Exception {
        String[] reply = new String[1];
        XDGCommonUETest.idleUntil(() -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            // Nothing has been evaluated yet, so keep waiting.
            if (js == null) return false;
            reply[0] = new String(Base64.getDecoder().decode(js.split("'")[1]), StandardCharsets.UTF_8);
            // The last script may still be an earlier reply, so only a reply for this callback id
            // ends the wait.
            return reply[0].contains("\"responseId\":\"" + callbackId + "\"");
        });
        // If waiting ended without a match, this fails and shows the last reply text.
        assertTrue(reply[0], reply[0] != null && reply[0].contains(callbackId));
        // Only responseData is returned; the envelope carrying responseId is dropped.
        return new JSONObject(reply[0]).getJSONObject("responseData");
    }

    @Test
    public void openWebPageLoadsUrlAndClosePageReportsAction() throws Exception {
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // The reply to cb_0 is never awaited; closing destroys the web view.
        bridge.handler("closePage", "{\"state\":\"success\"}", "cb_0");
        shadowOf(Looper.getMainLooper()).idle();
        // The arguments are 0, the state JSON as sent, and the 3 given to openWebPage.
        assertArrayEquals(new Object[]{0, "{\"state\":\"success\"}", 3}, NativeCalls.last("XDGCommonUE", "onOpenWebPageCompleted"));
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertNull(activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment"));
    }

    @Test
    public void unknownFunctionIsNotFound() throws Exception {
        assertEquals("METHOD_NOT_FOUND", call("noSuchFunction", "{}").getString("code"));
    }

    @Test
    public void putThenGetAnswersTheStoredValue() throws Exception {
        // put is sent with an empty callback id and no reply is awaited; the get that follows
        // shows the stored value.
        bridge.handler("put", "{\"key\":\"level\",\"value\":\"7\"}", "");
        JSONObject reply = call("get", "{\"key\":\"level\",\"defaultValue\":\"0\"}");
        assertEquals("7", reply.getJSONObject("data").getString("value"));
        // A missing key answers its defaultValue.
        assertEquals("0", call("get", "{\"key\":\"other\",\"defaultValue\":\"0\"}").getJSONObject("data").getString("value"));
    }

    @Test
    public void httpRequestAnswersTheBackendsBody() throws Exception {
        // The relative url goes to the backend, and the reply data is the backend's body, here
        // echoing deviceName.
        JSONObject reply = call("httpRequest",
                "{\"requestType\":\"post\",\"url\":\"/api/config/v1/device/set\",\"params\":{\"deviceName\":\"pixel\"}}");
        assertEquals("METHOD_INVOKE_SUCCESS", reply.getString("code"));
        assertEquals("pixel", reply.getJSONObject("data").getString("deviceName"));
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.path.equals("/api/config/v1/device/set")));

        // requestType "put" answers METHOD_INVOKE_FAILED.
        assertEquals("METHOD_INVOKE_FAILED", call("httpRequest", "{\"requestType\":\"put\",\"url\":\"/x\"}").getString("code"));
    }

    @Test
    public void deviceAndScreenInfoAnswerTheDevicesFields() throws Exception {
        JSONObject device = call("getDeviceInfo", "{}").getJSONObject("data");
        assertEquals("7.7.0", device.getString("sdkVer"));
        assertEquals("en_US", device.getString("sdkLang"));
        assertEquals("tlglobal-client", device.getString("clientId"));

        JSONObject screen = call("getScreenInfo", "{}").getJSONObject("data");
        assertEquals(0, screen.getInt("orientation"));
        assertTrue(screen.has("top") && screen.has("bottom"));
    }

    @Test
    public void authLogsInAndGetUserInfoAnswersTheUser() throws Exception {
        // auth is served by ThirdLoginWebFunction, registered here on this web view.
        webView.registerHandler(new ThirdLoginWebFunction());
        JSONObject reply = call("auth", "{\"loginEntryType\":\"Google\"}");
        // The Google login fails with error code 62001 inside an error object, while TapTap below
        // succeeds.
        assertEquals("METHOD_INVOKE_FAILED", reply.getString("code"));
        assertEquals(62001, reply.getJSONObject("error").getInt("code"));

        JSONObject user = call("auth", "{\"loginEntryType\":\"TapTap\"}").getJSONObject("data");
        assertEquals("TapTap", user.getString("loginTypeName"));
        // getUserInfo answers the same id the auth call returned.
        assertEquals(user.getString("id"), call("getUserInfo", "{}").getJSONObject("data").getString("id"));
    }

    @Test
    public void clipboardCopyWritesTheText() throws Exception {
        assertEquals("METHOD_INVOKE_SUCCESS", call("clipboard", "{\"type\":\"copy\",\"text\":\"invite-42\"}").getString("code"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // paste reads the system clipboard back.
        assertEquals("invite-42", call("clipboard", "{\"type\":\"paste\"}").getJSONObject("data").getString("text"));
    }

    @Test
    public void gameMessageReachesTheGame() throws Exception {
        assertEquals("METHOD_INVOKE_SUCCESS", call("gameMessage", "{\"reward\":\"gold\"}").getString("code"));
        // A game message reaches the game as onOpenWebPageCompleted with 1 first, the page's JSON
        // unchanged, and the same 3.
        assertArrayEquals(new Object[]{1, "{\"reward\":\"gold\"}", 3}, NativeCalls.last("XDGCommonUE", "onOpenWebPageCompleted"));
    }

    @Test
    public void interceptorHandsTheCallToTheGame() throws Exception {
        String json = "{\"functionName\":\"onPageCall\",\"data\":{\"a\":1}}";
        // Without the engine's handler the page hears that nothing answered.
        assertEquals("METHOD_INVOKE_FAILED", call("interceptor", json).getString("code"));

        BridgeExtension.registerUEEngineFunction(42L);
        // handler is called directly rather than through call(), because no reply comes until the
        // engine answers.
        bridge.handler("interceptor", json, "cb_game");
        shadowOf(Looper.getMainLooper()).idle();
        Object[] args = NativeCalls.last("BridgeExtension", "callUEFunction");
        assertEquals("onPageCall", args[1]);
        assertEquals("{\"a\":1}", args[2]);
        // args[3] is the key the engine hands back through invokeEngineCallback; the string it
        // passes becomes the reply's data.
        BridgeExtension.invokeEngineCallback((String) args[3], "accepted");
        JSONObject reply = awaitReply("cb_game");
        assertEquals("METHOD_INVOKE_SUCCESS", reply.getString("code"));
        assertEquals("accepted", reply.getString("data"));
    }
}
