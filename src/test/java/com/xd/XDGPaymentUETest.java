package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.epicgames.ue4.NativeCalls;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.payment.entities.XDGProductInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Jobs 13-14 through XDGPaymentUE as the engine calls it on Google Play; the billing stand-in never pays. */
@RunWith(RobolectricTestRunner.class)
public class XDGPaymentUETest {

    private static Object[] await(String method) throws InterruptedException {
        for (int i = 0; i < 400 && NativeCalls.last("XDGPaymentUE", method) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        return NativeCalls.last("XDGPaymentUE", method);
    }

    @Test
    public void queryThenPayReachTheNatives() throws Exception {
        Activity activity = XDGCommonUETest.startFreshSdk();
        XDGCommonUE.initSDK(activity, "", "Android-GooglePlay", Lang.EN, "", null, 1);
        XDGCommonUETest.awaitNative("XDGCommonUE", "onInitSDKCompleted");
        XDGAccountUE.loginByType(activity, 0, 2);
        XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess");

        XDGPaymentUE.queryWithProductIds(new String[]{"gem_6", "gem_60"}, 7);
        Object[] query = await("onQueryWithProductIdsCompleted");
        assertNotNull(query);
        assertEquals(true, query[0]);
        assertEquals("gem_60", ((XDGProductInfo) ((List<?>) query[1]).get(1)).getProductId());
        assertEquals(7, query[2]);

        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // a call right after another is ignored
        XDGPaymentUE.payWithParams(activity, "g1", "gem_6", "s1", "r1", "x", 8);
        Object[] pay = await("onPayWithParamsCompleted");
        assertNotNull(pay);
        assertEquals(false, pay[0]);
        assertEquals(60010, ((XDGError) pay[1]).getCode());
        assertEquals(8, pay[2]);
    }
}
