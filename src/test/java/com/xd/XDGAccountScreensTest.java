/*
 * Checks the account screens that XDGAccountUE opens on a host activity after the guest login done
 * in setUp: the user center, customer service, account cancellation and the user dashboard. Each
 * test waits with XDGCommonUETest.idleUntil for a fragment, web view or started activity, then
 * reads what it loaded and what BackendServer recorded. The helpers find fragments by tag and
 * count one as shown only while it is added and not being removed. They also read the URL of the
 * web view that the web bridge fragment puts into its container.
 */
package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.widget.XDCommonDialog;
import com.xd.sdk.account.ui.AccountSafeFragment;
import com.xd.sdk.account.v2.ui.userdashboard.UserDashboardActivity;
import com.xd.sdk.common.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.backend.BackendServer;

/** The account screens that XDGAccountUE opens, called as the engine calls it after a guest login. */
@RunWith(RobolectricTestRunner.class)
public class XDGAccountScreensTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Each test starts from an initialized SDK and a completed type 0 login. Awaiting
        // onLoginSuccess keeps the tests from running before a user exists.
        activity = XDGCommonUETest.startInitializedSdk("");
        XDGAccountUE.loginByType(activity, 0, 1);
        XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess");
    }

    /** The URL that the web page dialog over the activity loaded. */
    private String webPageUrl() throws InterruptedException {
        XDGCommonUETest.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment") != null);
        Fragment web = activity.getFragmentManager().findFragmentByTag("XDWebBridgeFragment");
        // The page's web view is the first child of the fragment's container.
        return shadowOf((WebView) ((ViewGroup) web.getView().findViewById(R.id.xd_web_container)).getChildAt(0)).getLastLoadedUrl();
    }

    private BackendServer.Request request(String path) {
        // Returns the first recorded request to the path, or null while none has come, which is
        // what the idleUntil waits check for.
        return BackendServer.requests().stream().filter(r -> r.path.equals(path)).findFirst().orElse(null);
    }

    private Fragment shown(String tag) {
        Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is still found by tag while it is being removed counts as gone, so waits
        // for a closed screen end at its removal.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving() ? fragment : null;
    }

    /** Taps the right button of the confirm dialog shown after {@code previous}; returns that dialog. */
    private Fragment confirm(Fragment previous) throws InterruptedException {
        // Waits for a dialog other than previous, because the dialog just tapped may still be
        // shown until its removal runs.
        XDGCommonUETest.idleUntil(() -> shown(XDCommonDialog.TAG) != null && shown(XDCommonDialog.TAG) != previous);
        Fragment dialog = shown(XDCommonDialog.TAG);
        dialog.getView().findViewById(R.id.tv_right_button).performClick();
        return dialog;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void userCenter_showsTheAccountAndItsBoundAccount_unbindReachesTheBackend() throws Exception {
        // Binds the guest to login type 5 so the center has a bound account to show and unbind.
        XDGAccountUE.bindByType(activity, 5, 2);
        assertEquals(true, XDGCommonUETest.awaitNative("XDGAccountUE", "onBindComplete")[0]);

        XDGAccountUE.openUserCenter(activity);
        // The center fills its bound-account rows later, so waiting only for the fragment could
        // find an empty container; two rows are expected.
        XDGCommonUETest.idleUntil(() -> shown(AccountSafeFragment.TAG) != null && ((ViewGroup) shown(AccountSafeFragment.TAG)
                .getView().findViewById(R.id.ll_bind_account_container)).getChildCount() == 2);
        View center = shown(AccountSafeFragment.TAG).getView();
        assertEquals("ID: " + XDGAccountUE.getUser().getId(), text(center, R.id.tv_account_id));
        View tapTap = ((ViewGroup) center.findViewById(R.id.ll_bind_account_container)).getChildAt(0);
        View steam = ((ViewGroup) center.findViewById(R.id.ll_bind_account_container)).getChildAt(1);
        assertEquals("TapTap", text(tapTap, R.id.tv_bind_entry_name));
        assertEquals("Unbind", text(tapTap, R.id.tv_bind_action));
        assertEquals("Bind", text(steam, R.id.tv_bind_action));

        // Unbind asks twice, then goes to the backend.
        tapTap.findViewById(R.id.tv_bind_action).performClick();
        // The inner call taps the first dialog, and the outer call waits for a different, second
        // dialog and taps that one.
        confirm(confirm(null));
        // Waits for both the request and the row reading Bind again, since the row updates only
        // after the backend answers.
        XDGCommonUETest.idleUntil(() -> request("/api/account/v1/unbind") != null && "Bind".equals(text(tapTap, R.id.tv_bind_action)));
        // The unbind request names the login type of the row, 5 for the first row.
        assertEquals("5", request("/api/account/v1/unbind").field("loginType"));
        assertEquals("Bind", text(tapTap, R.id.tv_bind_action));
        assertFalse(XDGAccountUE.getUser().getBoundAccounts().contains("taptap"));

        // Logged out from the center, it closes; with nobody signed in it does not open.
        center.findViewById(R.id.tv_logout).performClick();
        confirm(null);
        XDGCommonUETest.idleUntil(() -> shown(AccountSafeFragment.TAG) == null);
        assertNull(XDGAccountUE.getUser());
        // With no user signed in, openUserCenter shows nothing; idling the looper first ensures
        // that any posted show would already have run.
        XDGAccountUE.openUserCenter(activity);
        ShadowLooper.idleMainLooper();
        assertNull(shown(AccountSafeFragment.TAG));
    }

    @Test
    public void customerService_showsTheSupportPageAskedWithTheRolesFields() throws Exception {
        // The role and server ids, the article path and the extras map are what the support URL
        // request below must carry.
        XDGAccountUE.openCustomerService(activity, "r-1", "Hero", "s-3", "x", "article-7",
                Collections.singletonMap("orderId", "o-9"));
        String url = webPageUrl();

        BackendServer.Request request = request("/api/support/v1/url");
        // The request carries an empty anonymousId query parameter, while the ids and the order
        // map go into the params field as JSON.
        assertEquals("", request.param("anonymousId"));
        assertEquals("article-7", request.field("path"));
        JsonObject params = JsonParser.parseString(request.field("params")).getAsJsonObject();
        assertEquals("r-1", params.get("roleId").getAsString());
        assertEquals("s-3", params.get("serverId").getAsString());
        assertEquals("o-9", params.getAsJsonObject("orderInfo").get("orderId").getAsString());
        // The loaded page is the support path with the signed-in user's id, whatever host comes
        // before it.
        assertEquals("/support?user=" + XDGAccountUE.getUser().getId(), url.substring(url.indexOf("/support")));
    }

    @Test
    public void accountCancellation_loadsTheLogoutUrlWithTheUsersKid() throws Exception {
        XDGAccountUE.accountCancellation(activity);
        Uri url = Uri.parse(webPageUrl());

        assertEquals("/logout", url.getPath());
        // The kid query parameter is the key id of the current access token held in
        // GlobalUserStore.
        assertEquals(GlobalUserStore.INSTANCE.getCurrentAccessToken().getKid(), url.getQueryParameter("kid"));
        assertEquals("tlglobal-client", url.getQueryParameter("client_id"));
        assertEquals("game", url.getQueryParameter("source"));
    }

    @Test
    public void userDashboard_startsAndLoadsThePersonalInfoPage() throws Exception {
        XDGAccountUE.openUserDashboard(activity, "r-1", "Hero", "s-3", "");
        // The dashboard is a separate activity, so the test reads the intent that was started and
        // builds that activity from it.
        XDGCommonUETest.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertNotNull(intent);
        assertEquals(UserDashboardActivity.class.getName(), intent.getComponent().getClassName());

        UserDashboardActivity dashboard = Robolectric.buildActivity(UserDashboardActivity.class, intent).setup().get();
        WebView webView = dashboard.findViewById(R.id.xd_web_view);
        XDGCommonUETest.idleUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        assertEquals("/personal-info", url.getPath());
        assertEquals("r-1", url.getQueryParameter("roleId"));
        // Loading the page needs a web session code, which is requested with scope userinfo.
        assertEquals("userinfo", request("/api/account/v1/web-session-code").field("scope"));

        // A page that fails to load keeps its error view, with the retry, once loading ends.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", url.toString());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url.toString());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_error_view).getVisibility());
    }
}
