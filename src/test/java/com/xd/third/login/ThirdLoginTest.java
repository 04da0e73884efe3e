/*
 * setUp initialises the SDK against the local backend, waits for the native onInitSDKCompleted
 * call and requires the XDThirdLogin service. signIn attaches a headless HostFragment and asks
 * that service, by method name, for an ISignInTask built from the fragment and the shared
 * callback, then starts login. The callback appends one string per event to results and keeps the
 * last token, so each test checks the event sequence and then the token's fields. Google completes
 * through onActivityResult, Twitter through its auth activity, and Apple through a redirect seen
 * by its web view's client.
 */
package com.xd.third.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.epicgames.ue4.ExampleHost;
import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.xd.XDGCommonUE;
import com.xd.intl.account.base.ISignInTask;
import com.xd.intl.account.callback.AuthorizationSaveThirdTokenStub;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.entities.LoginEntryType;
import com.xd.sdk.account.entity.SignInToken;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.third.login.ui.AppleAuthActivity;
import com.xd.third.login.ui.TwitterAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.backend.BackendServer;

/** The third-party sign-in module, started by the SDK's init and reached through its service. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest {
    private Activity activity;
    /**
     * Events in order, for example ["start", "success GOOGLE"].
     */
    private final List<String> results = new ArrayList<>();
    private SignInToken token;

    /** Hosts a sign-in task and hands it its activity results, as the account module's fragment does. */
    public static class HostFragment extends Fragment {
        /**
         * Set by signIn after the fragment is attached.
         */
        ISignInTask task;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result is forwarded unchanged; any filtering by request code is left to the
            // task.
            task.onActivityResult(requestCode, resultCode, data);
        }
    }

    private final AuthorizationSaveThirdTokenStub callback = new AuthorizationSaveThirdTokenStub() {
        public void signInStart() { results.add("start"); }
        // Each success overwrites token, so it holds the latest sign-in.
        public void signInSuccess(LoginEntryType type, SignInToken t) { results.add("success " + type); token = t; }
        public void signInCancel(LoginEntryType type) { results.add("cancel " + type); }
        public void signInFailed(LoginEntryType type, String error) { results.add("failed " + type + " " + error); }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ExampleHost.pointHostsAt(BackendServer.start());
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(activity, "", "Android-Normal", Lang.EN, "", null, 1);
        // Up to 400 rounds of 25 ms, about 10 seconds, for init to report completion.
        for (int i = 0; i < 400 && NativeCalls.last("XDGCommonUE", "onInitSDKCompleted") == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(IscServiceManager.hasService("XDThirdLogin"));
    }

    private HostFragment signIn(String method) throws Exception {
        HostFragment fragment = new HostFragment();
        // commitNow attaches the fragment at once, so it is added before the task is created and
        // login starts.
        activity.getFragmentManager().beginTransaction().add(fragment, "sign-in").commitNow();
        // The service method is looked up by name and called with the fragment and callback; its
        // result is cast to ISignInTask.
        fragment.task = (ISignInTask) IscServiceManager.getService("XDThirdLogin").getMethod(method).call(fragment, callback);
        fragment.task.login();
        return fragment;
    }

    @Test
    public void google_answersWithAnIdTokenForTheClientId() throws Exception {
        HostFragment fragment = signIn("getGoogleImpl");
        // Google's sign-in screen answers with the request it was given.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent is handed back as the result data, with request code 9001 and
        // RESULT_OK.
        fragment.onActivityResult(9001, Activity.RESULT_OK, request);
        assertEquals(List.of("start", "success GOOGLE"), results);
        assertEquals(LoginEntryType.GOOGLE.getType(), token.getLoginType());
        // The assertion message shows the whole token if the prefix does not match.
        assertTrue(token.getToken(), token.getToken().startsWith("google-id-token-tlglobal-google-client-"));
    }

    @Test
    public void twitter_signsInThroughItsActivityAndTheTokenIsActive() throws Exception {
        signIn("getTwitterImpl");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Setting up the activity from the started intent runs the Twitter flow; the following
        // idle delivers the callback.
        Robolectric.buildActivity(TwitterAuthActivity.class, started).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("start", "success TWITTER"), results);
        assertTrue(token.getToken(), token.getToken().startsWith("tlglobal-twitter-key-"));
        assertEquals(true, IscServiceManager.getService("XDThirdLogin").getMethod("isTwitterTokenActive").call());
    }

    @Test
    public void apple_webPageRedirectEndsTheSignIn() throws Exception {
        signIn("getAppleImpl");
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The extra holds the authorize URL that the auth activity opens.
        assertTrue(started.getStringExtra("extra_bundle_url").startsWith("https://appleid.apple.com/auth/authorize?"));
        AppleAuthActivity apple = Robolectric.buildActivity(AppleAuthActivity.class, started).setup().get();
        WebView webView = apple.findViewById(R.id.wv_auth_container);
        final Uri redirect = Uri.parse("https://sdk.example/api/login/v1/apple/web/token?code=code-1&token=token-1");
        // shouldOverrideUrlLoading is called directly with a main-frame GET redirect to the
        // backend's token URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return redirect; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return true; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
        assertEquals(List.of("start", "success APPLE"), results);
        // The token comes from the token query parameter, and the authorization code from the code
        // parameter.
        assertEquals("token-1", token.getToken());
        assertEquals("code-1", token.getAuthorizationCode());
        // The auth activity finishes once the redirect is handled.
        assertTrue(apple.isFinishing());
    }
}
