/*
 * Exercises XDGCommonUE the way the engine would, and supplies the shared helpers the other
 * engine-bridge tests call. startFreshSdk builds the game activity and points the SDK hosts at a
 * freshly started BackendServer. It also empties the request log and the recorded native calls,
 * and uses reflection to reset the process-wide flags that would otherwise make a later init look
 * already done. idleUntil and awaitNative then pump the main looper until a native callback is
 * recorded, because the SDK posts its work and answers asynchronously. Each test checks both the
 * native arguments and the HTTP requests the backend received.
 */
package com.xd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.epicgames.ue4.ExampleHost;
import com.epicgames.ue4.GameActivity;
import com.epicgames.ue4.NativeCalls;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.common.R;
import com.xd.sdk.common.XDCommonCore;
import com.xd.sdk.common.bean.XDAccessToken;
import com.xd.sdk.common.data.model.PackageType;
import com.xd.sdk.core.analytics.EventTrackerManager;
import com.xd.sdk.core.utils.CheckClickHelper;
import com.xd.sdk.payment.PaymentFeatureFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.tds.tapdb.sdk.TapDB;

import standin.backend.BackendServer;

/** The jobs of XDGCommonUE, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class XDGCommonUETest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = startFreshSdk();
    }

    /** The game's activity and a fresh, not yet initialised SDK whose hosts point at the backend stand-in. */
    public static Activity startFreshSdk() throws Exception {
        Activity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        ExampleHost.pointHostsAt(BackendServer.start());
        // Clearing after start drops requests an earlier test left in the log, so requestedPaths
        // sees only this test's requests.
        BackendServer.clear();
        // Without this, a stale onInitSDKCompleted from an earlier test would satisfy awaitNative
        // at once.
        NativeCalls.clear();
        // The SDK initialises once a process; each test starts from a fresh SDK.
        Field initialized = XDCommonCore.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.setBoolean(XDCommonCore.Companion.getInstance(), false);
        // The tracker list is static, so trackers added by an earlier init would otherwise still
        // be registered here.
        Field trackers = EventTrackerManager.class.getDeclaredField("dataTrackers");
        trackers.setAccessible(true);
        ((List<?>) trackers.get(null)).clear();
        // Payment keeps its own static once-only flag, separate from the core one, and it is reset
        // the same way.
        Field payment = PaymentFeatureFactory.class.getDeclaredField("initialized");
        payment.setAccessible(true);
        ((AtomicBoolean) payment.get(null)).set(false);
        // Robolectric's clock starts again with each test; the last click of an earlier one is from its time.
        Field click = CheckClickHelper.class.getDeclaredField("lastClickTime");
        click.setAccessible(true);
        click.setLong(null, 0L);
        // Tests may switch the config file, the target region or the agreement UI; these three
        // calls restore the defaults the other tests assume, with the agreement dialog off so init
        // completes without a click.
        XDGCommonUE.updateConfigFileName("XDConfig.json");
        XDGCommonUE.setTargetCountryOrRegion("");
        XDGCommonUE.setAgreementUIEnable(false);
        return activity;
    }

    /** A fresh SDK initialised as the engine does it, on the given package type. */
    public static Activity startInitializedSdk(String packageType) throws Exception {
        Activity activity = startFreshSdk();
        XDGCommonUE.initSDK(activity, "", packageType, Lang.EN, "", null, 1);
        // Returning only after the completion callback lets callers sign in or share straight
        // away.
        awaitNative("XDGCommonUE", "onInitSDKCompleted");
        return activity;
    }

    /**
     * Pumps the main looper until done holds, giving background work 25 ms between passes. After
     * 400 passes (about 10 s of sleeping) it stops without failing, so callers must check the
     * outcome themselves.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One more pass runs whatever the work that satisfied done had just posted; it also runs
        // after a timeout.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Waits for the latest recorded call of owner.method and fails with a message naming it if
     * none arrives; the returned array holds that call's arguments in order.
     */
    public static Object[] awaitNative(String owner, String method) throws InterruptedException {
        idleUntil(() -> NativeCalls.last(owner, method) != null);
        Object[] args = NativeCalls.last(owner, method);
        assertNotNull(owner + "." + method + " was not called", args);
        return args;
    }

    /**
     * Each entry reads as method, a space, then path, for example GET /api/init/v1/config.
     */
    private static List<String> requestedPaths() {
        return BackendServer.requests().stream().map(r -> r.method + " " + r.path).collect(Collectors.toList());
    }

    /**
     * Used by tests that need an initialised SDK: it expects success, an empty message and the
     * callback id 1 echoed back.
     */
    private void initSDK() throws InterruptedException {
        XDGCommonUE.initSDK(activity, "", "Android-Normal", Lang.EN, "", null, 1);
        assertArrayEquals(new Object[]{true, "", 1}, awaitNative("XDGCommonUE", "onInitSDKCompleted"));
    }

    @Test
    public void initSDK_readsConfigFetchesServerConfigAndCallsBack() throws Exception {
        Map<String, Object> dbProperties = new HashMap<>();
        dbProperties.put("level", 3);
        // The arguments are activity, channel, package type, language, a string this test does not
        // check, the properties map and callback id 7, which comes back as the third argument.
        XDGCommonUE.initSDK(activity, "channel-a", "Android-GooglePlay", Lang.EN, "beta", dbProperties, 7);
        // initSDK only posts the work; nothing has happened when it returns.
        assertNull(NativeCalls.last("XDGCommonUE", "onInitSDKCompleted"));

        assertArrayEquals(new Object[]{true, "", 7}, awaitNative("XDGCommonUE", "onInitSDKCompleted"));
        assertTrue(XDGCommonUE.isInitialized());
        // The server config request shows that init went over HTTP before completing.
        assertTrue(requestedPaths().contains("GET /api/init/v1/config"));
        // The package type string Android-GooglePlay maps to PackageType.GooglePlay, while the
        // channel is kept exactly as given.
        assertEquals(PackageType.GooglePlay, XDConfigManager.getInstance().getInitPackageType());
        assertEquals("channel-a", XDConfigManager.getInstance().getInitChannel());
        assertTrue(XDGCommonUE.getXDConfigJsonStr(activity).contains("\"client_id\""));
        assertEquals("7.7.0 ( 7070000 )", XDGCommonUE.getSDKVersionName());

        // A second init is refused.
        NativeCalls.clear();
        XDGCommonUE.initSDK(activity, "", "", Lang.EN, "", null, 8);
        assertEquals(false, awaitNative("XDGCommonUE", "onInitSDKCompleted")[0]);
    }

    @Test
    public void initSDK_waitsForTheAgreementDialog() throws Exception {
        XDGCommonUE.setAgreementUIEnable(true);
        XDGCommonUE.initSDK(activity, "", "", Lang.EN, "", null, 5);
        // The dialog appears only once it is in the fragment manager; until then, and while it
        // shows, init has not completed.
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("AgreementNativeDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("AgreementNativeDialogFragment");
        assertTrue(requestedPaths().contains("GET /api/init/v2/agreement"));
        assertNull(NativeCalls.last("XDGCommonUE", "onInitSDKCompleted"));

        // Agreeing lets init go on to complete, with the same callback id given before the dialog.
        dialog.getDialog().findViewById(R.id.btn_agreement_agree).performClick();
        assertArrayEquals(new Object[]{true, "", 5}, awaitNative("XDGCommonUE", "onInitSDKCompleted"));
    }

    /** The activity is recreated (e.g. rotated) while the agreement is shown: agreeing still completes the init. */
    @Test
    public void initSDK_agreementAnsweredAfterTheActivityIsRecreated() throws Exception {
        XDGCommonUE.setAgreementUIEnable(true);
        XDGCommonUE.initSDK(activity, "", "", Lang.EN, "", null, 6);
        idleUntil(() -> activity.getFragmentManager().findFragmentByTag("AgreementNativeDialogFragment") != null);
        // After recreation the dialog lives in the new activity, so it is looked up through
        // GameActivity.Get rather than the old reference.
        activity.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) GameActivity.Get().getFragmentManager().findFragmentByTag("AgreementNativeDialogFragment");
        dialog.getDialog().findViewById(R.id.btn_agreement_agree).performClick();
        assertArrayEquals(new Object[]{true, "", 6}, awaitNative("XDGCommonUE", "onInitSDKCompleted"));
    }

    @Test
    public void initSDK_withoutClientIdFails() throws Exception {
        // With a config file that does not exist, init fails before any request: the message names
        // the file, callback id 3 is still returned and the SDK stays uninitialised.
        XDGCommonUE.updateConfigFileName("NoSuchConfig.json");
        XDGCommonUE.initSDK(activity, "", "", Lang.EN, "", null, 3);
        Object[] args = awaitNative("XDGCommonUE", "onInitSDKCompleted");
        assertEquals(false, args[0]);
        assertTrue((String) args[1], ((String) args[1]).contains("NoSuchConfig.json"));
        assertEquals(3, args[2]);
        assertFalse(XDGCommonUE.isInitialized());
        assertTrue(requestedPaths().isEmpty());
    }

    @Test
    public void trackEventAndRole_reachTapDB() throws Exception {
        initSDK();
        // Init records its own TapDB init entry first; clearing it leaves only what the two calls
        // below record.
        assertTrue(TapDB.RECORD.get(0), TapDB.RECORD.get(0).startsWith("init tlglobal-tap-client default"));
        TapDB.RECORD.clear();
        Map<String, Object> properties = new HashMap<>();
        properties.put("level", 2);
        XDGCommonUE.trackEvent("level_up", properties);
        // trackRole records server, name and level in that order; the first argument and the role
        // id do not appear in the record.
        XDGCommonUE.trackRole("login", "role-1", "Hero", 12, "server-3");
        assertEquals(List.of("trackEvent level_up {\"level\":2}", "setServer server-3", "setName Hero", "setLevel 12"),
                TapDB.RECORD);
        assertFalse(XDGCommonUE.logCommonEvent(properties).isEmpty());
    }

    @Test
    public void setLanguage_isReadBackByGetLanguage() {
        XDGCommonUE.setLanguage(Lang.JP);
        assertEquals(Lang.JP, XDGCommonUE.getLanguage());
        XDGCommonUE.setLanguage(Lang.ZH_TW);
        assertEquals(Lang.ZH_TW, XDGCommonUE.getLanguage());
        // An id the SDK does not know falls back to English.
        XDGCommonUE.setLanguage(99);
        assertEquals(Lang.EN, XDGCommonUE.getLanguage());
    }

    @Test
    public void getAuthorization_signsWithTheUsersMacKey() throws Exception {
        initSDK();
        // Before anyone signs in there is no access token, so no header is built.
        assertNull(XDGCommonUE.getAuthorization("https://game.example/api/items?page=2", "GET", 1700000000000L));

        XDGAccountUE.loginByType(activity, 0, 2);
        awaitNative("XDGAccountUE", "onLoginSuccess");
        // The signed-in user's token holds the key id and MAC key the header must use.
        XDAccessToken token = GlobalUserStore.INSTANCE.getCurrentAccessToken();
        String header = XDGCommonUE.getAuthorization("https://game.example/api/items?page=2", "GET", 1700000000000L);
        Map<String, String> fields = new HashMap<>();
        // The header is MAC followed by comma-separated key=value pairs with quoted values;
        // splitting at the first '=' only keeps base64 padding inside the value.
        for (String part : header.substring("MAC ".length()).split(",")) {
            String[] kv = part.trim().split("=", 2);
            fields.put(kv[0], kv[1].replace("\"", ""));
        }
        assertEquals(token.getKid(), fields.get("id"));
        // The millisecond time 1700000000000 becomes the seconds value 1700000000.
        assertEquals("1700000000", fields.get("ts"));
        // The test rebuilds the signed string: seconds, nonce, method, path with query, host and
        // port 443 for https, each followed by a newline. The header's mac must be its base64
        // HMAC-SHA1 under the user's MAC key.
        String normalized = "1700000000\n" + fields.get("nonce") + "\nGET\n/api/items?page=2\ngame.example\n443\n";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(token.getMacKey().getBytes(), "HmacSHA1"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(mac.doFinal(normalized.getBytes())), fields.get("mac"));
        // Signing out keeps this user from carrying into later tests, since startFreshSdk does not
        // clear the user store.
        XDGAccountUE.logout(activity);
    }

    @Test
    public void getCommonQueryString_addsTheCommonParameters() throws Exception {
        initSDK();
        // Unlike the signature, time stays in milliseconds here, the existing page parameter is
        // kept, and sdkLang en_US matches the Lang.EN given at init.
        Uri uri = Uri.parse(XDGCommonUE.getCommonQueryString("https://game.example/api/items?page=2", 1700000000000L));
        assertEquals("2", uri.getQueryParameter("page"));
        assertEquals("1700000000000", uri.getQueryParameter("time"));
        assertEquals("tlglobal-client", uri.getQueryParameter("clientId"));
        assertEquals("en_US", uri.getQueryParameter("sdkLang"));
        assertNotNull(uri.getQueryParameter("did"));
    }

    @Test
    public void mapToJsonAndBack() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "a");
        map.put("nested", Map.of("k", "v"));
        // The nested value must come back as a Map, not as a string.
        Map<?, ?> back = XDGCommonUE.jsonToMap(XDGCommonUE.mapToJson(map));
        assertEquals("a", back.get("name"));
        assertEquals("v", ((Map<?, ?>) back.get("nested")).get("k"));
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land")
    public void onResume_appliesTheLandscapeSizeFromOnCreate() {
        XDGCommonUE.onCreate(activity);
        View view = new View(activity);
        // Starting from 1 by 1 means any size seen afterwards was set by onResume.
        view.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        XDGCommonUE.onResume(view, activity);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        assertTrue(params.width > params.height);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, params.width);
    }
}
