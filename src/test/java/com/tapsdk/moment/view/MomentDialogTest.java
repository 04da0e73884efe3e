/*
 * Drives the moment dialog on a Robolectric activity: it shows the dialog with a client id and a
 * URL suffix, checks the page address, then plays the page's side of the JavaScript bridge.
 * Messages go in through the web view's registered bridge interface. Answers come back as the last
 * JavaScript the web view evaluated, which pageAnswer polls for and unwraps. Closing from the page
 * must remove the dialog and fire two local broadcasts in a set order.
 */
package com.tapsdk.moment.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;

import com.tapsdk.bootstrap.account.TDSUser;
import com.tapsdk.moment.R;
import com.taptap.sdk.AccessToken;
import com.tds.tapdb.sdk.TapDB;
import com.xd.sdk.core.utils.SimpleLocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The moment page on an activity, its JS bridge, and closing it. */
@RunWith(RobolectricTestRunner.class)
public class MomentDialogTest {
    /** Sends a page's message through the bridge and waits for the answer with that callback id. */
    private JSONObject pageAnswer(JavaScriptBridgeWebView webView, String handler, String callbackId) throws Exception {
        ((JavaScriptBridgeWebView) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge"))
                .send("{\"handlerName\":\"" + handler + "\",\"callbackId\":\"" + callbackId + "\"}");
        // Starts empty so the loop runs at least once; up to 100 rounds of 20 ms give the answer
        // about two seconds to appear when it arrives after a delay.
        String js = "";
        for (int i = 0; i < 100 && !js.contains(callbackId); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            js = shadowOf(webView).getLastEvaluatedJavascript();
        }
        assertTrue(js, js.startsWith("WebViewJavascriptBridge._handleMessageFromNative("));
        // The evaluated script passes the message as its one argument, a JSON string literal.
        // Placing that literal as the value of key m and reading it back with getString unescapes
        // it into the message's JSON text, which is then parsed into the answer object.
        JSONObject answer = new JSONObject(new JSONObject("{\"m\":" + js.substring(js.indexOf('(') + 1, js.length() - 1) + "}").getString("m"));
        // A matching responseId ties this answer to the callback id just sent, not to the answer
        // of an earlier message.
        assertEquals(callbackId, answer.getString("responseId"));
        return answer;
    }

    @Test
    public void pageLoadsAnswersThroughTheBridgeAndCloses() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The device-info handler reads this sticky battery intent: level 40 on a scale of 100
        // gives the BATTERY_LEVEL of 40 asserted below.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Starts with nobody signed in, so the token answered to loginByTap later must come from a
        // sign-in made after this point.
        TDSUser.logOut();
        MomentDialog dialog = new MomentDialog();
        Bundle args = new Bundle();
        args.putString("client_id", "client-1");
        args.putString("url_extra", "feed");
        dialog.setArguments(args);
        List<String> closed = new ArrayList<>();
        List<Object> messages = new ArrayList<>();
        // Each action gets a receiver that records its own name; when the broadcast carries data,
        // its message is added too.
        for (String action : new String[]{"publish_success.moment.taptap.action", "disappear.moment.taptap.action"}) {
            SimpleLocalBroadcastManager.getBroadCastManager(action).registerReceiver((code, data) -> {
                closed.add(action);
                if (data != null) messages.add(data.get("message"));
            });
        }
        dialog.show(activity.getFragmentManager(), "moment");
        shadowOf(Looper.getMainLooper()).idle();

        JavaScriptBridgeWebView webView = dialog.getView().findViewById(R.id.webview);
        assertEquals("https://tds-moment.tap.io/client-1/feed", shadowOf(webView).getLastLoadedUrl());

        JSONObject info = new JSONObject(pageAnswer(webView, "getDeviceInfo", "cb_1").getString("responseData"));
        assertEquals("Android", info.getString("PLT"));
        assertEquals(40, info.getInt("BATTERY_LEVEL"));
        assertEquals(TapDB.getDeviceId(activity), info.getString("TAPDB_DEVICE_ID"));

        JSONObject token = new JSONObject(pageAnswer(webView, "loginByTap", "cb_2").getString("responseData"));
        assertEquals(AccessToken.getCurrentAccessToken().access_token, token.getString("access_token"));

        ((JavaScriptBridgeWebView) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge"))
                .send("{\"handlerName\":\"closeMoment\",\"data\":{\"state\":1,\"message\":\"posted\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        // The close with state 1 sends the publish-success broadcast before the disappear one.
        // Only one of the two carries data, so the message list holds a single entry.
        assertEquals(Arrays.asList("publish_success.moment.taptap.action", "disappear.moment.taptap.action"), closed);
        assertEquals(Arrays.asList("posted"), messages);
    }
}
