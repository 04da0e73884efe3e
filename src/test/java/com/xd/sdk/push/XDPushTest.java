/*
 * Initialises the SDK on a game activity, with hosts pointed at a local backend. It then polls
 * until the backend has received a POST to the device-set endpoint whose body contains the
 * Firebase messaging token.
 */
package com.xd.sdk.push;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.epicgames.ue4.ExampleHost;
import com.epicgames.ue4.GameActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.xd.XDGCommonUE;
import com.xd.intl.common.base.Lang;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.backend.BackendServer;

/** The push module started by init: the FCM token becomes the device's push id on the server. */
@RunWith(RobolectricTestRunner.class)
public class XDPushTest {
    @Test
    public void initSDK_registersTheFcmTokenAsPushId() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ExampleHost.pointHostsAt(BackendServer.start());
        // Dropping earlier requests means only requests made by this init can match.
        BackendServer.clear();
        XDGCommonUE.setAgreementUIEnable(false);
        XDGCommonUE.initSDK(activity, "", "Android-Normal", Lang.EN, "", null, 1);
        // getResult reads the token task directly; it throws IllegalStateException if the task has
        // not completed.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        boolean sent = false;
        // Up to 400 rounds of 25 ms, about 10 seconds.
        for (int i = 0; i < 400 && !sent; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
            // Method and path are joined as "POST /path", and the body must contain the token.
            sent = BackendServer.requests().stream().anyMatch(r ->
                    (r.method + " " + r.path).equals("POST /api/config/v1/device/set") && r.body.contains(token));
        }
        assertTrue(sent);
    }
}
