package com.xd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.epicgames.ue4.NativeCalls;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.backend.BackendServer;

/** The account jobs of XDGAccountUE, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class XDGAccountUETest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = XDGCommonUETest.startFreshSdk();
        XDGCommonUE.initSDK(activity, "", "", Lang.EN, "", null, 1);
        XDGCommonUETest.awaitNative("XDGCommonUE", "onInitSDKCompleted");
    }

    @Test
    public void guestLogin_getUser_statusCallback_logout() throws Exception {
        XDGAccountUE.loginByType(activity, 0, 11);
        Object[] args = XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess");
        XDGUser user = (XDGUser) args[0];
        assertEquals(11, args[1]);
        assertTrue(user.getId().startsWith("u"));
        assertEquals(user.getId(), XDGAccountUE.getUser().getId());
        assertTrue(BackendServer.requests().stream().anyMatch(r -> r.path.equals("/api/account/v1/info")));

        // The same device signs in as the same guest again.
        NativeCalls.clear();
        XDGAccountUE.loginByType(activity, 0, 12);
        assertEquals(user.getId(), ((XDGUser) XDGCommonUETest.awaitNative("XDGAccountUE", "onLoginSuccess")[0]).getId());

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
}
