/*
 * Starts the initialized SDK and checks that the tracking service is registered. It sets an
 * AppsFlyer customer id and sends one revenue event through the service by name. It then checks
 * what each tracking library recorded: the customer id and an af_purchase in AppsFlyer, a purchase
 * in Firebase, and an order with amount and currency in Adjust.
 */
package com.xd.thrid.track;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.XDGCommonUETest;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.core.isc.IscServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The third-party tracking module, started by the SDK's init and reached through its service. */
@RunWith(RobolectricTestRunner.class)
public class ThirdTrackTest {
    @Test
    public void eventsReachAppsFlyerFirebaseAndAdjust() throws Exception {
        // The game's config asset turns the three trackers on; the module reads it at init.
        Activity activity = XDGCommonUETest.startInitializedSdk("Android-Normal");
        assertTrue(IscServiceManager.hasService("XDThirdTrack"));

        XDGCommon.setAFCustomerId("role-7");
        Map<String, Object> params = new HashMap<>();
        params.put("xdg_key_order_id", "order-1");
        params.put("xdg_key_revenue", "4.99");
        params.put("xdg_key_currency", "USD");
        IscServiceManager.getService("XDThirdTrack").getMethod("trackThirdEvent").call("TDSG_ADJ_REVENUE", params);

        assertTrue(AppsFlyerLib.RECORD.contains("setCustomerUserId role-7"));
        // The purchase must be AppsFlyer's last recorded call, so nothing may be logged after the
        // event.
        String purchase = AppsFlyerLib.RECORD.get(AppsFlyerLib.RECORD.size() - 1);
        assertTrue(purchase, purchase.startsWith("logEvent af_purchase {") && purchase.contains("af_order_id=order-1")
                && purchase.contains("af_revenue=4.99") && purchase.contains("af_currency=USD"));
        // Only the first Firebase call is checked, so the purchase must be the first event
        // Firebase logs.
        assertTrue(FirebaseAnalytics.RECORD.get(0), FirebaseAnalytics.RECORD.get(0).startsWith("logEvent purchase"));
        // The Adjust event prints as token, orderId, revenue and currency, so the string "4.99"
        // must arrive as the Double 4.99, which prints back as 4.99.
        assertTrue(Adjust.RECORD.contains("trackEvent tlglobal-adjust-revenue orderId=order-1 revenue=4.99 USD"));
    }
}
