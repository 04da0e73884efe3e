/*
 * Checks the login flow UI in two hosts: LoginFlow in one activity and WebLoginLauncher in a
 * second. The flow generates the PKCE verifier into shared SdkConfig state and stores its
 * challenge on the request. It then finishes the host with an OK result that carries the request's
 * state back. The web launcher answers only after the main looper runs, putting a code in its
 * result intent and recording an event in the tracker.
 */
package com.taptap.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.taptap.sdk.LoginRequest;
import com.taptap.sdk.SdkConfig;
import com.taptap.sdk.tracker.TapTapLoginTrackerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The login flow UI: PKCE parameters, then the vendor's app (installed here) or its web page. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Host for the flow: showFragment adds any fragment to the content view with commitNow, so the
     * fragment is attached before the call returns.
     */
    public static class HostActivity extends Activity implements LoginHost {
        @Override
        public void showFragment(Fragment fragment) {
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }

    @Test
    public void startLogin_answersWithACodeForTheRequest() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        LoginRequest request = new LoginRequest(new String[]{"public_profile"}, "state-1", "1", "info", false);
        new LoginFlow(host).startLogin(request);

        // A 128-character verifier is the longest that PKCE allows; the request's challenge must
        // be the one PkceUtils derives from it.
        assertEquals(128, SdkConfig.codeVerifier.length());
        assertEquals(PkceUtils.codeChallenge(SdkConfig.codeVerifier), request.getCodeChallenge());
        Bundle bundle = LoginBundles.requestToBundle(request);
        assertEquals("S256", bundle.getString("com.taptap.sdk.request.code_challenge_method"));
        assertEquals("tapoauth://authorize", bundle.getString("com.taptap.sdk.request.redirect_uri"));
        assertEquals("{\"preapproved\":0}", bundle.getString("com.taptap.sdk.request.extra"));
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("state-1", shadowOf(host).getResultIntent().getStringExtra("com.taptap.sdk.response.state"));

        HostActivity webHost = Robolectric.buildActivity(HostActivity.class).setup().get();
        new WebLoginLauncher(webHost).launch(request);
        // The web result is posted to the main looper, so it only appears after idling.
        ShadowLooper.idleMainLooper();
        Intent result = shadowOf(webHost).getResultIntent();
        assertNotNull(result.getStringExtra("com.taptap.sdk.response.code"));
        assertTrue(TapTapLoginTrackerHelper.RECORD.contains("authorizationOpen webview"));
    }
}
