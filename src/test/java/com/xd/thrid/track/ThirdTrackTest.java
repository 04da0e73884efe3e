package com.xd.thrid.track;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.appsflyer.AppsFlyerLib;
import com.epicgames.ue4.ExampleHost;
import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.XDGCommonUE;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.entities.AdjustConfig;
import com.xd.intl.common.entities.AdjustEvent;
import com.xd.intl.common.entities.AppsFlyerConfig;
import com.xd.intl.common.entities.FirebaseConfig;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.core.isc.IscServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import standin.backend.BackendServer;

/** The third-party tracking module, started by the SDK's init and reached through its service. */
@RunWith(RobolectricTestRunner.class)
public class ThirdTrackTest {
    @Test
    public void eventsReachAppsFlyerFirebaseAndAdjust() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ExampleHost.pointHostsAt(BackendServer.start());
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(activity, "", "Android-Normal", Lang.EN, "", null, 1);
        for (int i = 0; i < 400 && NativeCalls.last("XDGCommonUE", "onInitSDKCompleted") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(IscServiceManager.hasService("XDThirdTrack"));

        // The game's config turns the three trackers on; the module reads it at init.
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        config.appsFlyerConfig = new AppsFlyerConfig();
        config.appsFlyerConfig.devKey = "af-dev-key";
        config.firebaseConfig = new FirebaseConfig();
        config.firebaseConfig.enableTrack = true;
        config.adjustConfig = new AdjustConfig();
        config.adjustConfig.appToken = "adjust-app";
        AdjustEvent revenue = new AdjustEvent();
        revenue.eventName = "TDSG_ADJ_REVENUE";
        revenue.token = "rev-token";
        config.adjustConfig.adjustEventList = Collections.singletonList(revenue);
        IscServiceManager.getService("XDThirdTrack").getMethod("init").call(activity);

        XDGCommon.setAFCustomerId("role-7");
        Map<String, Object> params = new HashMap<>();
        params.put("xdg_key_order_id", "order-1");
        params.put("xdg_key_revenue", "4.99");
        params.put("xdg_key_currency", "USD");
        IscServiceManager.getService("XDThirdTrack").getMethod("trackThirdEvent").call("TDSG_ADJ_REVENUE", params);

        assertTrue(AppsFlyerLib.RECORD.contains("setCustomerUserId role-7"));
        String purchase = AppsFlyerLib.RECORD.get(AppsFlyerLib.RECORD.size() - 1);
        assertTrue(purchase, purchase.startsWith("logEvent af_purchase {") && purchase.contains("af_order_id=order-1")
                && purchase.contains("af_revenue=4.99") && purchase.contains("af_currency=USD"));
        assertTrue(FirebaseAnalytics.RECORD.get(0), FirebaseAnalytics.RECORD.get(0).startsWith("logEvent purchase"));
        assertTrue(Adjust.RECORD.contains("trackEvent rev-token orderId=order-1 revenue=4.99 USD"));
    }
}
