/*
 * Checks that the TapBootstrap facade, once initialized with a config and a language, signs a user
 * in through the vendor login and reports that user through the callback. The callback stores its
 * outcome in one-element arrays so that the anonymous class can write to them. The main looper is
 * drained before the asserts because the answer is posted there.
 */
package com.tapsdk.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.taptap.sdk.AccessToken;
import com.tapsdk.bootstrap.account.TDSUser;
import com.tds.common.entities.TapConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

/** Start-up and the vendor login through the TapBootstrap facade. */
@RunWith(RobolectricTestRunner.class)
public class TapBootstrapTest {
    @Test
    public void loginWithTapTap_answersWithTheSignedInUser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TapBootstrap.init(activity, new TapConfig.Builder().withAppContext(activity)
                .withClientId("client-1").withClientToken("token-1").withRegionType(1).build());
        TapBootstrap.setPreferredLanguage(1);

        TDSUser[] signedIn = new TDSUser[1];
        Throwable[] failed = new Throwable[1];
        TapBootstrap.loginWithTapTap(activity, new Callback<TDSUser>() {
            @Override
            public void onSuccess(TDSUser result) {
                signedIn[0] = result;
            }

            @Override
            public void onFail(Throwable error) {
                failed[0] = error;
            }
        }, "public_profile", "user_friends");
        // Runs the posted callback; without this, both arrays would still be null when they are
        // checked.
        ShadowLooper.idleMainLooper();

        assertNull(failed[0]);
        assertEquals(new HashSet<>(Arrays.asList("public_profile", "user_friends")), signedIn[0].token.scopeSet);
        // The user's token is the same object held as the current access token, which is why
        // logging the user out must also clear the current token.
        assertSame(AccessToken.getCurrentAccessToken(), signedIn[0].token);
        TDSUser.logOut();
        assertNull(AccessToken.getCurrentAccessToken());
    }
}
