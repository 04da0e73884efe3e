/*
 * Drives XDGPaymentUE product queries and purchases under Robolectric, from a freshly initialised
 * SDK with a guest signed in. Each purchase is followed through the activities, custom tab or
 * dialogs the SDK opens. The test starts or clicks each step by hand, because Robolectric runs no
 * started activity on its own and delivers no activity result unless told to. The query succeeds,
 * but every purchase expects a failure callback carrying its own callback id: error code 60010, or
 * 60001 when the cashier reports the order unpaid.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.payment.ui.SchemeCCTActivity;
import com.xd.intl.payment.ui.XDWebPayCCTMainActivity;
import com.xd.sdk.core.scheme.SchemeDispatcherActivity;
import com.xd.sdk.payment.PaymentResources;
import com.xd.sdk.payment.entities.XDGProductInfo;
import com.xd.sdk.payment.impl.alipay.AlipayTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Products and purchases through XDGPaymentUE as the engine calls it; the billing, Alipay stand-ins and the backend never pay. */
@RunWith(RobolectricTestRunner.class)
public class XDGPaymentUETest {

    /** A fresh SDK started as the game does on the given package type and config, with a guest signed in. */
    private static Activity startAndSignIn(String packageType, String configFile) throws Exception {
        Activity activity = XDGCommonUETest.startFreshSdk();
        // The config file is set after the fresh start, which resets it, so the CN tests can load
        // their regional config.
        XDGCommonUE.updateConfigFileName(configFile);
        XDGCommonUE.initSDK(activity, "", packageType, Lang.EN, "", null, 1);
        XDGCommonUETest.awaitNative("XDGCommonUE", "onInitSDKCompleted");
        XDGAccountUE.loginByType(activity, 0, 2);
        XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // a call right after another is ignored
        return activity;
    }

    @Test
    public void queryThenPayReachTheNatives() throws Exception {
        Activity activity = startAndSignIn("Android-GooglePlay", "XDConfig.json");

        // Callback id 7 comes back as the third argument, after the success flag and the product
        // list.
        XDGPaymentUE.queryWithProductIds(new String[]{"gem_6", "gem_60"}, 7);
        Object[] query = XDGCommonUETest.awaitNative("XDGPaymentUE", "onQueryWithProductIdsCompleted");
        assertEquals(true, query[0]);
        // Products come back in the requested order, so index 1 is gem_60.
        assertEquals("gem_60", ((XDGProductInfo) ((List<?>) query[1]).get(1)).getProductId());
        assertEquals(7, query[2]);

        // The clock is moved on again so the pay call is not ignored for following the query too
        // closely.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        XDGPaymentUE.payWithParams(activity, "g1", "gem_6", "s1", "r1", "x", 8);
        Object[] pay = XDGCommonUETest.awaitNative("XDGPaymentUE", "onPayWithParamsCompleted");
        assertEquals(false, pay[0]);
        assertEquals(60010, ((XDGError) pay[1]).getCode());
        assertEquals(8, pay[2]);
    }

    /** Package type Normal: the cashier opens in a custom tab and its redirect comes back through the game's scheme. */
    @Test
    public void webPay_redirectFromTheCashierReachesTheNative() throws Exception {
        Activity activity = startAndSignIn("Android-Normal", "XDConfig.json");
        // One idle pass lets the SDK start the cashier page for result from the game activity.
        XDGPaymentUE.payWithParams(activity, "g2", "gem_6", "s1", "r1", "x", 9);
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(XDWebPayCCTMainActivity.class.getName(), started.intent.getComponent().getClassName());
        // The cashier page is built from the captured intent; on setup it opens the custom tab as
        // an ACTION_VIEW intent.
        ActivityController<XDWebPayCCTMainActivity> page =
                Robolectric.buildActivity(XDWebPayCCTMainActivity.class, started.intent).setup();
        Intent tab = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());

        // The browser loads the cashier, which sends it back to the game's scheme.
        HttpURLConnection cashier = (HttpURLConnection) new URL(tab.getDataString()).openConnection();
        cashier.setInstanceFollowRedirects(false);
        assertEquals(302, cashier.getResponseCode());
        Uri back = Uri.parse(cashier.getHeaderField("Location"));
        // The Location URI is handed to the scheme dispatcher as a browser would deliver it, and
        // the dispatcher forwards to SchemeCCTActivity.
        SchemeDispatcherActivity dispatcher = Robolectric.buildActivity(SchemeDispatcherActivity.class,
                new Intent(Intent.ACTION_VIEW, back)).setup().get();
        Intent landing = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(SchemeCCTActivity.class.getName(), landing.getComponent().getClassName());
        SchemeCCTActivity scheme = Robolectric.buildActivity(SchemeCCTActivity.class, landing).setup().get();
        // SchemeCCTActivity passes its intent back to the still-open cashier page as a new intent,
        // which makes the page finish.
        page.newIntent(shadowOf(scheme).getNextStartedActivityForResult().intent);
        assertTrue(page.get().isFinishing());
        // The page's result code and data are handed to the game activity under the original
        // request intent, just as the system would return them.
        shadowOf(activity).receiveResult(started.intent, shadowOf(page.get()).getResultCode(),
                shadowOf(page.get()).getResultIntent());

        Object[] pay = XDGCommonUETest.awaitNative("XDGPaymentUE", "onPayWithParamsCompleted");
        assertEquals(false, pay[0]);
        assertEquals(60001, ((XDGError) pay[1]).getCode());
        assertEquals("payment error result is unpaid", ((XDGError) pay[1]).getMessage());
        assertEquals(9, pay[2]);
    }

    /** The game's activity is recreated (e.g. rotated) while the cashier is open: the cashier is not opened again and its answer still arrives. */
    @Test
    public void webPay_answersAfterTheActivityIsRecreated() throws Exception {
        Activity activity = startAndSignIn("Android-Normal", "XDConfig.json");
        XDGPaymentUE.payWithParams(activity, "g3", "gem_6", "s1", "r1", "x", 13);
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The new GameActivity must not start a second cashier page; the assertion below checks
        // that its started-for-result queue is empty.
        activity.recreate();
        ShadowLooper.idleMainLooper();
        Activity recreated = GameActivity.Get();
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());

        // The cancelled result goes to the recreated activity, yet it still reaches the native
        // with callback id 13 from before the recreation.
        shadowOf(recreated).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        Object[] pay = XDGCommonUETest.awaitNative("XDGPaymentUE", "onPayWithParamsCompleted");
        assertEquals(60010, ((XDGError) pay[1]).getCode());
        assertEquals(13, pay[2]);
    }

    /** With the pay app installed (none: null), a purchase opens the CN checkout dialog. */
    private static Dialog openCheckout(Activity activity, String payApp, int callbackId) throws Exception {
        // Installing the package in the shadow package manager is what makes the pay app present
        // on the device.
        if (payApp != null) {
            PackageInfo app = new PackageInfo();
            app.packageName = payApp;
            shadowOf(activity.getPackageManager()).installPackage(app);
        }
        // The order id is built from the callback id, so each test's order differs.
        XDGPaymentUE.payWithParams(activity, "g" + callbackId, "gem_6", "s1", "r1", "x", callbackId);
        // The checkout is a fragment tagged CheckoutDialog; its Dialog is returned so its views
        // can be clicked.
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("CheckoutDialog") != null);
        DialogFragment checkout = (DialogFragment) activity.getFragmentManager().findFragmentByTag("CheckoutDialog");
        assertNotNull(checkout);
        return checkout.getDialog();
    }

    /** Region CN with Alipay on the device: the checkout dialog's Alipay goes to the Alipay app, which is left unpaid. */
    @Test
    public void cnCheckout_alipayAnsweredNotPaid() throws Exception {
        Activity activity = startAndSignIn("Android-Normal", "XDConfig-cn.json");
        openCheckout(activity, "com.eg.android.AlipayGphone", 10).findViewById(PaymentResources.id.btn_pay_confirm).performClick();
        // Confirming starts AlipayTaskActivity from the game activity, and the test runs it by
        // hand like every other started activity.
        XDGCommonUETest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent task = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlipayTaskActivity.class.getName(), task.getComponent().getClassName());
        // Setting up the task activity produces the payment answer awaited below.
        Robolectric.buildActivity(AlipayTaskActivity.class, task).setup();
        // A run outside the sandbox declares no sandbox payment environment to the channel pre-check.
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.path.equals("/payment/config/v1/channel/preCheck")
                && r.field("urlParams").contains("\"env\":\"\"")));

        Object[] pay = XDGCommonUETest.awaitNative("XDGPaymentUE", "onPayWithParamsCompleted");
        assertEquals(false, pay[0]);
        assertEquals(60010, ((XDGError) pay[1]).getCode());
        assertEquals(10, pay[2]);
    }

    /** Region CN with WeChat on the device: WeChat pay answers to the app's wxapi pay entry; the user backed out. */
    @Test
    public void cnCheckout_weChatPayAnsweredNotPaid() throws Exception {
        Activity activity = startAndSignIn("Android-Normal", "XDConfig-cn.json");
        Dialog checkout = openCheckout(activity, "com.tencent.mm", 11);
        // The container holds one row per channel; only the row whose name text matches is
        // clicked, which selects it before confirming.
        ViewGroup channels = checkout.findViewById(PaymentResources.id.ll_pay_channel_container);
        for (int i = 0; i < channels.getChildCount(); i++) {
            TextView name = channels.getChildAt(i).findViewById(PaymentResources.id.tv_pay_channel_name);
            if (name != null && "\u5fae\u4fe1\u652f\u4ed8".equals(name.getText().toString())) { // WeChat pay
                channels.getChildAt(i).performClick();
            }
        }
        checkout.findViewById(PaymentResources.id.btn_pay_confirm).performClick();
        XDGCommonUETest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        // The started component is a manifest alias; its targetActivity names the class to run.
        ActivityInfo entry = activity.getPackageManager().getActivityInfo(answer.getComponent(), 0);
        Robolectric.buildActivity(Class.forName(entry.targetActivity).asSubclass(Activity.class), answer).setup();

        Object[] pay = XDGCommonUETest.awaitNative("XDGPaymentUE", "onPayWithParamsCompleted");
        assertEquals(false, pay[0]);
        assertEquals(60010, ((XDGError) pay[1]).getCode());
        assertEquals(11, pay[2]);
    }

    /** Region CN with no pay app: the checkout's first channel pays by QR code; closing its dialog cancels. */
    @Test
    public void cnCheckout_qrCodeClosedIsCancelled() throws Exception {
        Activity activity = startAndSignIn("Android-Normal", "XDConfig-cn.json");
        // Confirm is clicked with the default selection; the QR dialog then appears under the tag
        // DialogCNScanQRCodePay.
        openCheckout(activity, null, 12).findViewById(PaymentResources.id.btn_pay_confirm).performClick();
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("DialogCNScanQRCodePay") != null);
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("DialogCNScanQRCodePay")).getDialog()
                .findViewById(com.xd.sdk.payment.R.id.iv_close).performClick();

        Object[] pay = XDGCommonUETest.awaitNative("XDGPaymentUE", "onPayWithParamsCompleted");
        assertEquals(false, pay[0]);
        assertEquals(60010, ((XDGError) pay[1]).getCode());
        assertEquals(12, pay[2]);
    }
}
