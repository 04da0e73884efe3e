/*
 * Drives TapSDKWrapper with a CN config and reads TapDB.RECORD, a static list holding one string
 * per TapDB call, to check init, event tracking and user ids. The tdid fetched after init must
 * appear in the init and setUser properties under the configured key. Login is answered on the
 * main looper, and logout ends the token. The second test calls TapSdk3Impl directly with the
 * ignore key.
 */
package com.xd.sdk.taptap.wrapper

import android.app.Activity
import android.os.Looper
import com.tds.tapdb.sdk.TapDB
import com.xd.sdk.taptap.wrapper.impl.TapSdk3Impl
import com.xd.sdk.taptap.wrapper.model.Config
import com.xd.sdk.taptap.wrapper.model.LanguageWrapper
import com.xd.sdk.taptap.wrapper.model.LoginOptions
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The vendor SDK wrapper's init, events, device ids and login, on the SDK 3 stand-ins. */
@RunWith(RobolectricTestRunner::class)
class TapSDKWrapperTest {
    /**
     * themisOAIDKey "oaid" is the property name in the recorded JSON, for example
     * {"oaid":"<tdid>"}. The game channel, version and dbEnable show in the init record as "store
     * 1.0 true".
     */
    private val config = Config(
        isCn = true, clientId = "client", clientToken = "token", serverUrl = "https://api.example",
        xdClientId = "xd-client", languageWrapper = LanguageWrapper.ZH_CN, enableLog = false,
        themisOAIDKey = "oaid", tdidTimeout = 1000L, oAIDCert = null, dbEnable = true,
        dbGameChannel = "store", dbGameVersion = "1.0", deviceLoginProperties = null,
        antiEnable = false, antiShowSwitchAccount = false, antiUseAgeRange = false
    )

    @Test
    fun initTrackAndLogin() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // RECORD is static, so it is cleared so that indices 0, 1 and 2 refer to this test's
        // calls.
        TapDB.RECORD.clear()
        TapSDKWrapper.init(activity, config)
        // blockingGet waits for the tdid within the given 1000 ms; the !! asserts it is not null.
        val tdid = TapSDKWrapper.fetchTdid(1000L).blockingGet()!!
        assertEquals("init client store 1.0 true {\"oaid\":\"$tdid\"}", TapDB.RECORD[0])
        // The device id is the same on repeated calls.
        assertEquals(TapSDKWrapper.getTapDBDeviceId(activity), TapSDKWrapper.getTapDBDeviceId(activity))
        // The SDK 3 stand-in reports the vendor's app installed, so sign-in goes through the app.
        assertFalse(TapSDKWrapper.isWebLogin(activity))

        TapSDKWrapper.trackEvent("level_up", JSONObject().put("level", 2))
        TapSDKWrapper.trackUserId("u1")
        // The record order is init, then trackEvent, then setUser; setUser carries the same
        // properties as init.
        assertEquals("trackEvent level_up {\"level\":2}", TapDB.RECORD[1])
        assertEquals("setUser u1 {\"oaid\":\"$tdid\"}", TapDB.RECORD[2])

        var result: LoginResult? = null
        // The scope array comes back in the token joined by commas, as
        // "public_profile,user_friends".
        TapSDKWrapper.login(activity, arrayOf("public_profile", "user_friends"), LoginOptions()) { result = it }
        // The login callback is delivered by idling the main looper; the cast below throws if the
        // answer is anything other than Success.
        shadowOf(Looper.getMainLooper()).idle()
        val token = (result as LoginResult.Success).tokenJson
        assertEquals("public_profile,user_friends", token.getString("scope"))
        assertTrue(token.getString("kid").isNotEmpty() && token.getString("macKey").isNotEmpty())
        assertTrue(TapSDKWrapper.isTokenActive())
        TapSDKWrapper.logout()
        assertFalse(TapSDKWrapper.isTokenActive())
    }

    /** In CN with the ignore key, no tdid is given out, yet TapDB still starts, without one. */
    @Test
    fun cnInitWithTheIgnoreKey_startsTapDbWithoutTheTdid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        TapDB.RECORD.clear()
        val impl = TapSdk3Impl()
        // copy changes only the key, so the rest of the config matches the first test.
        impl.init(activity, config.copy(themisOAIDKey = TapSDKWrapper.IGNORE_KEY))
        // The properties are an empty "{}", and init is the only recorded call.
        assertEquals(listOf("init client store 1.0 true {}"), TapDB.RECORD)
        assertNull(impl.getCurrentTdid())
    }
}
