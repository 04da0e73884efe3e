/*
 * These tests drive the engine bridge the way the native engine does. A JSON command string goes
 * into EngineBridge.callHandler, and the answer comes back as a native call to
 * BridgeExtension.callUEFunction, which NativeCalls records. Each test first starts an SDK, then
 * initialises the bridge with that activity, then registers handler id 42. After that it sends
 * commands and reads each answer through awaitResult. NativeCalls is shared between commands
 * within a test, so each answer's record must be cleared before the next command is sent.
 */
package com.xd.sdk.enginebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.epicgames.ue4.NativeCalls;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.XDGCommonUE;
import com.xd.XDGCommonUETest;
import com.xd.intl.common.global.GlobalUserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The engine sends JSON commands to the bridge entry; the answers reach its native handler. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    /**
     * Waits for the next recorded callUEFunction call, checks where it was sent, clears the record
     * and returns its JSON payload.
     */
    private static JsonObject awaitResult() throws InterruptedException {
        // Up to 400 rounds of idling the main looper and sleeping 25 ms, so an answer gets about
        // 10 seconds (400 × 25 ms) before the assertNotNull below fails.
        for (int i = 0; i < 400 && NativeCalls.last("BridgeExtension", "callUEFunction") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        Object[] args = NativeCalls.last("BridgeExtension", "callUEFunction");
        assertNotNull("callUEFunction was not called", args);
        // args[0] is the handler id passed to registerUEEngineFunction; it is recorded boxed as a
        // Long, so the expected value must be 42L rather than 42 for equals to hold.
        assertEquals(42L, args[0]);
        assertEquals(EngineBridge.RESULT_FUNCTION, args[1]);
        // Clearing the record makes the next awaitResult wait for a fresh call instead of
        // returning this same answer again.
        NativeCalls.clear();
        return JsonParser.parseString((String) args[2]).getAsJsonObject();
    }

    /** The SDK initialised, then the bridge as the engine starts it. */
    private static void initSdkAndBridge() throws Exception {
        Activity activity = XDGCommonUETest.startInitializedSdk("Android-Normal");
        EngineBridge.INSTANCE.init(activity);
        BridgeExtension.registerUEEngineFunction(42L);
    }

    @Test
    public void initSDKCommand_answersThroughTheUEHandler() throws Exception {
        // Starts from an SDK that is not yet initialised, so the isInitialized check at the end
        // shows the initSDK command itself did the init.
        Activity activity = XDGCommonUETest.startFreshSdk();

        EngineBridge.INSTANCE.init(activity);
        BridgeExtension.registerUEEngineFunction(42L);
        // init registered the push module's service too.
        assertEquals("com.xd.sdk.push.bridge.BridgePushImpl",
                BridgeHolder.INSTANCE.getBridgeService("XDGBridgePush").getValue().getClass().getName());
        // The args field is a JSON string embedded inside the command JSON, hence the double
        // escaping. callbackId and onceTime are echoed back in the result.
        EngineBridge.INSTANCE.callHandler("{\"service\":\"XDGBridgeCommon\",\"method\":\"initSDK\","
                + "\"args\":\"{\\\"lang\\\":2}\",\"callback\":true,\"callbackId\":\"cb-1\",\"onceTime\":true}");
        JsonObject result = awaitResult();
        assertEquals(BridgeResult.RESULT_SUCCESS, result.get("code").getAsInt());
        assertEquals("cb-1", result.get("callbackId").getAsString());
        assertTrue(result.get("onceTime").getAsBoolean());
        // content is itself a JSON string, not a nested object, so it is compared as text.
        assertEquals("{\"success\":true,\"message\":\"\"}", result.get("content").getAsString());
        assertTrue(XDGCommonUE.isInitialized());

        // A service no module registered is answered with an error.
        EngineBridge.INSTANCE.callHandler("{\"service\":\"NoSuchService\",\"method\":\"x\",\"callback\":true,\"callbackId\":\"cb-2\"}");
        result = awaitResult();
        assertEquals(BridgeResult.RESULT_ERROR, result.get("code").getAsInt());
        assertEquals("cb-2", result.get("callbackId").getAsString());
        // The expected message comes from a newly built ServiceError, so the test follows whatever
        // text that exception carries.
        assertEquals(new BridgeException.ServiceError().getMessage(), result.get("message").getAsString());
    }

    @Test
    public void paymentCommands_answerThroughTheUEHandler() throws Exception {
        initSdkAndBridge();
        EngineBridge.INSTANCE.callHandler("{\"service\":\"XDGBridgePayment\",\"method\":\"queryWithProductIds\","
                + "\"args\":\"{\\\"productIds\\\":[\\\"gem_6\\\"]}\",\"callback\":true,\"callbackId\":\"cb-3\"}");
        JsonObject result = awaitResult();
        assertEquals(BridgeResult.RESULT_SUCCESS, result.get("code").getAsInt());
        assertEquals("cb-3", result.get("callbackId").getAsString());
        // content is parsed a second time to reach the products array; the first entry must be the
        // single requested product.
        JsonObject product = JsonParser.parseString(result.get("content").getAsString()).getAsJsonObject()
                .getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals("gem_6", product.get("productId").getAsString());
        assertEquals("USD 6.00", product.get("price").getAsString());

        // An error answers with its code and message (package type Normal has no pending purchases).
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // a call right after another is ignored
        // Advancing the main looper's clock by two seconds first keeps this call from landing
        // right after the previous one.
        EngineBridge.INSTANCE.callHandler("{\"service\":\"XDGBridgePayment\",\"method\":\"queryPendingPurchases\","
                + "\"callback\":true,\"callbackId\":\"cb-4\"}");
        JsonObject error = JsonParser.parseString(awaitResult().get("content").getAsString()).getAsJsonObject()
                .getAsJsonObject("error");
        assertEquals(60030, error.get("code").getAsInt());
        assertEquals("queryPendingTransactions is unsupported", error.get("msg").getAsString());
    }

    @Test
    public void guestLoginCommand_answersTheSignedInUser() throws Exception {
        initSdkAndBridge();
        EngineBridge.INSTANCE.callHandler("{\"service\":\"XDGLoginService\",\"method\":\"loginByType\","
                + "\"args\":\"{\\\"loginType\\\":\\\"Guest\\\"}\",\"callback\":true,\"callbackId\":\"cb-5\"}");
        JsonObject result = awaitResult();
        assertEquals(BridgeResult.RESULT_SUCCESS, result.get("code").getAsInt());
        JsonObject user = JsonParser.parseString(result.get("content").getAsString()).getAsJsonObject()
                .getAsJsonObject("user");
        assertEquals("Guest", user.get("loginType").getAsString());
        // The answered userId equals the id now held by GlobalUserStore, so the command both
        // signed the guest in and reported that same user.
        assertEquals(GlobalUserStore.INSTANCE.getCurrentXDUser().getId(), user.get("userId").getAsString());
    }
}
