/*
 * Calls the account entry points of XDGAccountUE as the engine does, each with a login type and a
 * callback id, starting from an SDK that setUp initialized. Answers are read from calls that reach
 * the native side, through XDGCommonUETest.awaitNative, and from the requests BackendServer
 * recorded. Flows that open a dialog or a page are finished by typing into the dialog's views, or
 * by building the started activity and driving its web view. The callback id given at login must
 * come back as the second argument of onLoginSuccess or onLoginFail.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;

import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;

import com.xd.third.login.ui.AppleAuthActivity;
import com.xd.third.login.ui.SteamAuthActivity;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;

/** The account jobs of XDGAccountUE, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class XDGAccountUETest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = XDGCommonUETest.startInitializedSdk("");
    }

    @Test
    public void guestLogin_getUser_statusCallback_logout() throws Exception {
        // Type 0 is the guest login; 11 is the callback id, which comes back as the second
        // argument.
        XDGAccountUE.loginByType(activity, 0, 11);
        Object[] args = XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess");
        XDGUser user = (XDGUser) args[0];
        assertEquals(11, args[1]);
        assertTrue(user.getId().startsWith("u"));
        assertEquals(user.getId(), XDGAccountUE.getUser().getId());
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.path.equals("/api/account/v1/info")));

        // The same device signs in as the same guest again.
        NativeCalls.clear();
        // With the earlier calls cleared, awaitNative waits for this second login's answer instead
        // of returning the first one.
        XDGAccountUE.loginByType(activity, 0, 12);
        assertEquals(user.getId(), ((XDGUser) XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess")[0]).getId());

        // The status callback is registered before logout, so logout reports status 0 through
        // onUserStatusChange.
        XDGAccountUE.addUserStatusChangeCallback();
        XDGAccountUE.logout(activity);
        args = XDGCommonUETest.awaitNative("XDGAccountUE", "onUserStatusChange");
        assertEquals(0, args[0]);
        assertNull(XDGAccountUE.getUser());

        // With nobody signed in, the default login (resume) fails.
        XDGAccountUE.loginByType(activity, -1, 13);
        args = XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginFail");
        assertEquals(13, args[1]);
        assertEquals(9999, ((XDGError) args[0]).getCode());
    }

    @Test
    public void tapTapBind_thenTapTapLogin() throws Exception {
        XDGAccountUE.loginByType(activity, 0, 21);
        String guestId = ((XDGUser) XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess")[0]).getId();
        // Type 5 binds to the signed-in guest: onBindComplete answers true with no error, and the
        // backend gets a bind request with type 5.
        XDGAccountUE.bindByType(activity, 5, 22);
        Object[] args = XDGCommonUETest.awaitNative("XDGAccountUE", "onBindComplete");
        assertEquals(true, args[0]);
        assertNull(args[1]);
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.path.equals("/api/account/v1/bind") && r.field("type").equals("5")));

        NativeCalls.clear();
        // After the clear, this answer belongs to the type 5 login, which yields a user other than
        // the guest that did the binding.
        XDGAccountUE.loginByType(activity, 5, 23);
        XDGUser user = (XDGUser) XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess")[0];
        assertFalse(user.getId().equals(guestId));
        assertTrue(user.getBoundAccounts().contains("taptap"));
        assertEquals("TapTap", user.getLoginTypeEntryName());
    }

    @Test
    public void emailLogin_withTheCodeTypedIntoTheDialog() throws Exception {
        XDGAccountUE.loginByType(activity, 12, 31);
        // Type 12 opens a code dialog instead of answering at once, so the test fills in the
        // account, asks for a code, and types in the code the backend recorded as sent.
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("EmailOtpDialogFragment") != null);
        View dialog = activity.getFragmentManager().findFragmentByTag("EmailOtpDialogFragment").getView();
        ((EditText) dialog.findViewById(com.xd.sdk.account.R.id.et_account)).setText("player@mail.example");
        dialog.findViewById(com.xd.sdk.account.R.id.tv_send_code).performClick();
        // Waits until the backend has sent a code; reading it earlier would type null.
        XDGCommonUETest.idleUntil(() -> BackendServer.sentCode("player@mail.example") != null);
        ((EditText) dialog.findViewById(com.xd.sdk.account.R.id.et_code)).setText(BackendServer.sentCode("player@mail.example"));
        dialog.findViewById(com.xd.sdk.account.R.id.tv_confirm).performClick();
        Object[] args = XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess");
        assertEquals(31, args[1]);
        assertTrue(((XDGUser) args[0]).getBoundAccounts().contains("email"));
    }

    /** The activity is recreated (e.g. rotated) while the phone-code dialog is open: it stays a phone dialog and still answers. */
    @Test
    public void phoneLoginDialog_answersAfterTheActivityIsRecreated() throws Exception {
        XDGAccountUE.loginByType(activity, 11, 32);
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("EmailOtpDialogFragment") != null);
        // Recreation rebuilds the activity and restores the dialog fragment; afterwards
        // GameActivity.Get returns the new activity, and the visible area-code field shows the
        // restored dialog is still in phone mode.
        activity.recreate();
        ShadowLooper.idleMainLooper();
        Activity recreated = GameActivity.Get();
        View dialog = recreated.getFragmentManager().findFragmentByTag("EmailOtpDialogFragment").getView();
        assertEquals(View.VISIBLE, dialog.findViewById(com.xd.sdk.account.R.id.et_area_code).getVisibility());
        // Closing the dialog fails the login with the callback id given before the recreation.
        dialog.findViewById(com.xd.sdk.account.R.id.iv_close).performClick();
        Object[] args = XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginFail");
        assertEquals(32, args[1]);
    }

    @Test
    public void steamLogin_throughItsPage_andAppleCancelled() throws Exception {
        // steamLogin drives type 10 through its page, and the union login request must carry type
        // 10 and the ticket that the redirect gave.
        steamLogin(41);
        XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess");
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.path.equals("/api/login/v1/union")
                && r.field("type").equals("10") && r.field("token").equals("steam-ticket-7")));

        XDGAccountUE.loginByType(activity, 2, 42);
        // Type 2 starts a separate auth activity, which is built from the started intent and
        // closed with its close button, failing the login with code 60001.
        XDGCommonUETest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        AppleAuthActivity apple = Robolectric.buildActivity(AppleAuthActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        apple.findViewById(com.xd.third.login.R.id.iv_close).performClick();
        Object[] args = XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginFail");
        assertEquals(42, args[1]);
        assertEquals(60001, ((XDGError) args[0]).getCode());
    }

    @Test
    public void refundedPurchase_showsTheRepayPanelUntilRepaid() throws Exception {
        steamLogin(61);
        String userId = ((XDGUser) XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess")[0]).getId();
        // Marks a purchase by this user as refunded; the next type 10 login then stops at the
        // repay dialog instead of answering.
        String tradeNo = BackendServer.refund(userId, "gem60");
        NativeCalls.clear();
        steamLogin(62);
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("RepayOrderDialogFragment") != null);
        // No success has been reported yet, because the login waits while the repay dialog is
        // open.
        assertNull(NativeCalls.last("XDGAccountUE", "onLoginSuccess"));

        // The order is paid again (on another device); the panel's next poll finds none and the login ends.
        String body = "{\"tradeNo\":\"" + tradeNo + "\",\"productId\":\"gem60\",\"purchaseToken\":\"repaid-1\"}";
        // Posting the pay notification straight to the backend with the refunded trade number
        // marks the order as paid.
        new OkHttpClient().newCall(new Request.Builder().url(BackendServer.start() + "/callback/v1/client/pay/notify")
                .post(RequestBody.create(body, MediaType.get("application/json"))).build()).execute().close();
        assertEquals(62, XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess")[1]);
        // The repay dialog is gone once the login has answered.
        assertNull(activity.getFragmentManager().findFragmentByTag("RepayOrderDialogFragment"));
    }

    @Test
    public void phoneLoginInCn_isUnsupported() throws Exception {
        // Starts a fresh SDK with the cn config file and language, under which a type 11 login
        // fails with code 62001.
        activity = XDGCommonUETest.startFreshSdk();
        XDGCommonUE.updateConfigFileName("XDConfig-cn.json");
        XDGCommonUE.initSDK(activity, "", "", Lang.ZH_CN, "", null, 1);
        // The login is only tried after init reports completion.
        XDGCommonUETest.awaitNative("XDGCommonUE", "onInitSDKCompleted");
        XDGAccountUE.loginByType(activity, 11, 51);
        Object[] args = XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginFail");
        assertEquals(62001, ((XDGError) args[0]).getCode());
    }

    /** Steam sign-in through its page, which ends at the callback with the state it was given. */
    private void steamLogin(int callbackId) throws Exception {
        XDGAccountUE.loginByType(activity, 10, callbackId);
        XDGCommonUETest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The state is read from the page URL in the extra_bundle_url extra so that the callback
        // URL can carry it back unchanged.
        String state = Uri.parse(started.getStringExtra("extra_bundle_url")).getQueryParameter("state");
        SteamAuthActivity steam = Robolectric.buildActivity(SteamAuthActivity.class, started).setup().get();
        redirect(steam.findViewById(com.xd.third.login.R.id.wv_auth_container),
                SteamAuthActivity.STEAM_AUTH_CALLBACK_URL + "?state=" + state + "&token=steam-ticket-7&grantType=ticket");
    }

    /** The page's web view navigating to url, as the page does when its sign-in ends. */
    private static void redirect(WebView webView, String url) {
        // Calls the page client's override hook directly with a main-frame GET redirect, so the
        // page handles the callback URL without the web view loading anything.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }
}
