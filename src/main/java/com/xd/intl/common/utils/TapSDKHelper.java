/*
 * Starts TapSDK side services for an activity: initTapSDKOther first subscribes a listener that
 * forwards authorization events from the RxBus to LoginTrackerHelper, then validates the
 * TapConfig, fills in a default TapDBConfig, sets up GUID and localization, and registers one or
 * two trackers chosen by config.regionType. Exceptions in this chain are caught and logged, so the
 * caller gets no failure signal. The class also has standalone checks for a TDSUser class on the
 * classpath, for components enabled through manifest metadata, and for cloud or sandbox
 * environments.
 */
package com.xd.intl.common.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.tapsdk.bootstrap.tracker.LoginTrackerHelper;
import com.taptap.sdk.tracker.event.AuthorizationBackEvent;
import com.taptap.sdk.tracker.event.AuthorizationOpenEvent;
import com.taptap.sdk.tracker.event.AuthorizationProfileEvent;
import com.taptap.sdk.tracker.event.AuthorizationTokenEvent;
import com.tds.common.entities.TapConfig;
import com.tds.common.entities.TapDBConfig;
import com.tds.common.localize.LocalizeManager;
import com.tds.common.reactor.RxBus;
import com.tds.common.reactor.functions.Action1;
import com.tds.common.tracker.TdsTrackerConfig;
import com.tds.common.tracker.TdsTrackerManager;
import com.tds.common.utils.GUIDHelper;
import com.tds.common.utils.Preconditions;
import com.tds.common.utils.SP;

public class TapSDKHelper {
    public static final String TRACKER_ENDPOINT_DOMESTIC = "openlog.taptap.com";
    public static final String TRACKER_ENDPOINT_IO = "openlog.tap.io";

    private static final String FRIENDS_COMPONENT = "friends_model";
    private static final String TAPDB_COMPONENT = "tapdb_model";
    private static final String FRIENDS_UI_COMPONENT = "friends_ui_model";
    private static final String ACHIEVEMENT_COMPONENT = "achievement_model";
    private static final String MOMENT_COMPONENT = "moment_model";


    /**
     * Probes the classpath by name; any Throwable, such as a class-not-found or linkage error, is
     * logged as a warning and reported as false.
     */
    public static boolean hasTDSUserClz() {
        try {
            return Class.forName("com.tapsdk.bootstrap.account.TDSUser") != null;
        } catch (Throwable throwable) {
            TDSLogger.w("find tds user clz error: " + throwable);
            return false;
        }
    }

    /**
     * If one of these checks throws, initTapSDKOther catches and logs it, and none of the later
     * setup steps run.
     */
    private static void initOtherComponent(Activity activity, TapConfig config) {
        Preconditions.checkNotNull(activity.getApplicationContext(), "context cannot be null");
        Preconditions.checkNotNull(config, "TapConfig cannot be null");
        Preconditions.checkStringNotEmpty(config.clientId, "TapConfig \"clientId\" filed cannot be empty");
        Preconditions.checkStringNotEmpty(config.clientToken, "TapConfig \"clientToken\" filed cannot be empty");

        // An existing tapDBConfig is kept, and an empty channel or gameVersion only produces an
        // info log; a missing one is replaced on the caller's own config object.
        if (config.tapDBConfig != null) {
            if (TextUtils.isEmpty(config.tapDBConfig.getChannel())) {
                TDSLogger.i("TapConfig channel is empty");
            }
            if (TextUtils.isEmpty(config.tapDBConfig.getGameVersion())) {
                TDSLogger.i("TapConfig gameVersion is empty");
            }
        } else {
            config.tapDBConfig = new TapDBConfig();
        }
        GUIDHelper.INSTANCE.init(activity.getApplicationContext());

        // The last argument is true only for regionType 0, the same value that picks the domestic
        // tracker endpoint.
        LocalizeManager.configSDKLocalize("TapSDK", activity, "bootstrap_lang.json", config.regionType == 0);
        initTrackerManager(activity, config);
    }

    /**
     * Subscribes the listener before the rest of the setup; any Exception from either step is
     * logged by message and not rethrown.
     */
    public static void initTapSDKOther(Activity activity, TapConfig config) {
        try {
            initTrackerListener();
            initOtherComponent(activity, config);
        } catch (Exception e) {
            TDSLogger.e("init TapSDK error: " + e.getMessage());
        }
    }

    /**
     * Open and back events are passed on to LoginTrackerHelper, token and profile events trigger
     * calls without the event, and other types are ignored. Handler failures are caught and logged
     * per event; the error callback does nothing.
     */
    private static void initTrackerListener() {
        try {
            RxBus.getInstance().toObservable()
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object event) {
                            try {
                                if (event instanceof AuthorizationOpenEvent) {
                                    LoginTrackerHelper.authorizationOpen((AuthorizationOpenEvent) event);
                                } else if (event instanceof AuthorizationBackEvent) {
                                    LoginTrackerHelper.authorizationBack((AuthorizationBackEvent) event);
                                } else if (event instanceof AuthorizationTokenEvent) {
                                    LoginTrackerHelper.authorizationToken();
                                } else if (event instanceof AuthorizationProfileEvent) {
                                    LoginTrackerHelper.authorizationProfile();
                                }
                            } catch (Throwable e) {
                                TDSLogger.e(e.getMessage());
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        } catch (Throwable e) {
            TDSLogger.e(e.getMessage());
        }

    }

    /**
     * SP is initialized with the activity only when not already done, before any tracker is built.
     */
    private static void initTrackerManager(Activity activity, TapConfig config) {
        if (!SP.inited()) {
            SP.initialize(activity);
        }
        try {
            // initNetWork
            if (config.regionType == 1) {
                TDSLogger.i("begin init networkTrackerManager");
                TdsTrackerManager.registerTracker(
                        new TdsTrackerConfig.Builder()
                                .withTrackerType(3)
                                .withAccessKeyId(config.clientId)
                                .withAccessKeySecret(config.clientToken)
                                .withEndPoint(TRACKER_ENDPOINT_IO)
                                .withProjectName("tds")
                                .withLogStore("sdk-network")
                                .withSdkVersion(32701001)
                                .withSdkVersionName("3.27.1")
                                .build(activity.getApplicationContext())
                );
            }

            TDSLogger.i("begin init userEventTrackerManager");
            // Registered for every region: regionType 0 uses the domestic host, and any other
            // value, such as 1 or 2, uses the io host.
            TdsTrackerManager.registerTracker(
                    new TdsTrackerConfig.Builder()
                            .withTrackerType(0)
                            .withAccessKeyId(config.clientId)
                            .withAccessKeySecret(config.clientToken)
                            .withEndPoint(config.regionType == 0 ? TRACKER_ENDPOINT_DOMESTIC : TRACKER_ENDPOINT_IO)
                            .withProjectName("tds")
                            .withLogStore("sdk-user-event")
                            .withSdkVersion(32701001)
                            .withSdkVersionName("3.27.1")
                            .build(activity.getApplicationContext())
            );

            TDSLogger.i("initTrackerManager completed");
        } catch (Exception e) {
            TDSLogger.e("initTrackerManager:" + e.getMessage());
        }
    }


    /**
     * Maps a component key to a manifest meta-data name and reads that boolean; unknown keys
     * return false. A missing key gives false through getBoolean's default, and a null metaData
     * bundle throws NullPointerException, which the catch also turns into false.
     */
    private static boolean isComponentLoaded(Activity activity, String component) {
        String componentName;
        if (component.equals(MOMENT_COMPONENT)) {
            componentName = "com.tapsdk.moment.loader";
        } else if (component.equals(FRIENDS_COMPONENT)) {
            componentName = "com.tapsdk.friends.loader";
        } else if (component.equals(TAPDB_COMPONENT)) {
            componentName = "com.tapsdk.tapdb.loader";
        } else if (component.equals(FRIENDS_UI_COMPONENT)) {
            componentName = "com.tapsdk.friends.ui.loader";
        } else if (component.equals(ACHIEVEMENT_COMPONENT)) {
            componentName = "com.tapsdk.achievement.loader";
        } else {
            return false;
        }

        try {
            return activity.getApplication()
                    .getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData
                    .getBoolean(componentName);
        } catch (Exception e) {
            TDSLogger.e("isComponentLoaded getMetaData error:" + e.getClass().getSimpleName());
            return false;
        }
    }

    /**
     * Case-insensitive match on the device model, e.g. "TapTap Cloud" lowercases to contain
     * "taptap" and gives true; an empty or null model gives false.
     */
    public static boolean isRunInCloud() {
        TDSLogger.i("isRunInCloud result: " + Build.MODEL);
        if (!TextUtils.isEmpty(Build.MODEL)) {
            return Build.MODEL.toLowerCase().contains("taptap");
        } else {
            return false;
        }
    }

    /**
     * True when the system properties hold any value under the flag key; the value itself is only
     * logged.
     */
    public static boolean isRunInSandbox() {
        Object o = System.getProperties().get("flag_running_in_sandbox");
        TDSLogger.i("isRunInSandbox result: " + o);
        return o != null;
    }
}
