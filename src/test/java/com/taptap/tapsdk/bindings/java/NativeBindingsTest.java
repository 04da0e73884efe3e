/*
 * Exercises the Java wrappers over the native SDK. Config objects keep what is set; static
 * current-object slots hold the game, user and device; some calls reach the native side, which
 * NativeCalls records by class and method so that last returns the latest arguments. NativeCalls
 * is loaded and cleared first so that calls from earlier tests do not show up. The subclasses
 * override getters to supply the Java implementation that the native side calls up to.
 */
package com.taptap.tapsdk.bindings.java;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.NativeCalls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The wrappers over the native SDK stand-in: fields kept, current objects, calls up to Java. */
@RunWith(RobolectricTestRunner.class)
public class NativeBindingsTest {
    /**
     * Game subclass whose overridden GetGameID is what GetCurrent must return once it is set;
     * GetPackageName is not overridden here and yields null.
     */
    static class PhoneGame extends Game {
        @Override
        public String GetGameID() {
            return "game-7";
        }
    }

    static class PhoneDevice extends Device {
        @Override
        public String GetDeviceID() {
            return "dev-1";
        }

        @Override
        public DeviceInfo GetDeviceInfo() {
            DeviceInfo info = new DeviceInfo();
            info.setModel("Pixel");
            return info;
        }
    }

    @Test
    public void wrappers_keepWhatIsSetAndReachNative() {
        NativeCalls.load();
        NativeCalls.clear();
        TapSdkConfig2 config = new TapSdkConfig2();
        config.setSdkVersion("4.0.0");
        config.setRegion(Region.Global);
        config.setEnableDurationStatistics(true);
        assertEquals(Region.Global, config.getRegion());
        assertTrue(config.isEnableDurationStatistics());
        assertTrue(TapSdk.init(config));
        // Init passes the version and then the region's numeric value, in that order.
        assertArrayEquals(new Object[]{"4.0.0", Region.Global.getValue()}, NativeCalls.last("TapSDK", "Init"));
        config.release();
        // A null config makes init return false.
        assertFalse(TapSdk.init(null));

        PhoneGame game = new PhoneGame();
        Game.SetCurrent(game);
        Game current = Game.GetCurrent();
        assertEquals("game-7", current.GetGameID());
        assertNull(current.GetPackageName());
        current.delete();

        User user = new User("u-42");
        assertEquals("u-42", user.GetUserId());
        assertFalse(user.ContainTapInfo());
        User.SetCurrent(user);
        // Deleting the wrapper after SetCurrent leaves the current user in place: GetCurrent still
        // returns its id, and only SetCurrent(null) empties the slot.
        user.delete();
        assertEquals("u-42", User.GetCurrent().GetUserId());
        User.SetCurrent(null);
        assertNull(User.GetCurrent());

        PhoneDevice phone = new PhoneDevice();
        Device.SetCurrent(phone);
        Device device = Device.GetCurrent();
        // PlatformJNI.deviceId reaches the Java override through the device, giving dev-1.
        assertEquals("dev-1", PlatformJNI.deviceId(device));
        assertEquals("Pixel", device.GetDeviceInfo().getModel());
        // GetDeviceType is not overridden, so Local is what a Java device reports by default.
        assertEquals(DeviceType.Local, device.GetDeviceType());

        BridgeConfig bridge = new BridgeConfig();
        bridge.setSdkVersion("3.2");
        bridge.setRegion(SdkConstants.REGION_CN);
        bridge.setDeviceType(SdkConstants.DEV_TYPE_CLOUD);
        assertEquals(SdkConstants.DEV_TYPE_CLOUD, bridge.getDeviceType());
        SdkBridge.initSdk(bridge);
        assertArrayEquals(new Object[]{"3.2", SdkConstants.REGION_CN}, NativeCalls.last("TapSDK", "InitSDK"));
        BridgeUser bridgeUser = new BridgeUser();
        bridgeUser.setUserId("b-1");
        SdkBridge.setCurrentUser(bridgeUser);
        assertEquals("b-1", NativeCalls.last("TapSDK", "SetCurrentUser")[0]);
        SdkBridge.onWindowBackground();
        // onWindowBackground passes two null arguments.
        assertArrayEquals(new Object[]{null, null}, NativeCalls.last("TapSDK", "OnBackground"));
    }
}
