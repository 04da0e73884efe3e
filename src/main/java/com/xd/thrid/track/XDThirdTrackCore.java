/*
 * Forwards game analytics events to up to three tracking SDKs: AppsFlyer, Firebase Analytics and
 * Adjust. Each one is switched on by the shared XDConfig that is read when init runs. One lazily
 * created instance holds a weak reference to the Activity passed to init, and every send path
 * reads that reference, so init must run before events are tracked. trackThirdEvent sends each
 * event to the three trackers in turn. Each tracker checks its own enable flag, renames some known
 * event names to that SDK's standard events with mapped keys, and passes other events through
 * unchanged.
 */
package com.xd.thrid.track;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.entities.AdjustEvent;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.Utils;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.thrid.track.lifecycle.AdjustLifecycleCallbacks;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEventFailure;
import com.adjust.sdk.AdjustEventSuccess;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnEventTrackingFailedListener;
import com.adjust.sdk.OnEventTrackingSucceededListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDThirdTrackCore extends AbsThirdTrackLib {
    /**
     * Set by init. Once the Activity is collected, get() returns null and the send paths pass that
     * null straight to the SDK calls.
     */
    private WeakReference<Activity> mWeakRefAty;
    /**
     * Set by initAppsFlyer and again by setAFCustomerId. It stays false until one of them runs, so
     * trackAFEvent sends nothing before then.
     */
    private boolean enableAFTrack = false;
    /**
     * Set only by initFirebase, so Firebase events are skipped until init has run with a Firebase
     * config whose enableTrack is true.
     */
    private boolean enableFirebaseTrack = false;
    /**
     * True only when the Adjust config holds at least one event mapping, which also means
     * adjustEventList is non-null while this is true.
     */
    private boolean enableAdjustTrack = false;
    /**
     * Written asynchronously by the success listener in fetchFirebaseAppInstanceId, and null until
     * that listener has fired.
     */
    private String firebaseAppInstanceId;
    /**
     * Maps event names to Adjust event tokens. An event whose name has no entry here is never sent
     * to Adjust.
     */
    private List<AdjustEvent> adjustEventList;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile XDThirdTrackCore instance;

    public static XDThirdTrackCore getInstance() {
        // The first check avoids locking once the instance exists. The second check, under the
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (XDThirdTrackCore.class) {
                if (instance == null) {
                    instance = new XDThirdTrackCore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once without waiting for the id. Only a success listener is attached, so a failed
     * task leaves firebaseAppInstanceId as it was, and the catch covers only exceptions thrown
     * while starting the request.
     */
    private void fetchFirebaseAppInstanceId(Context context){
        try {
            FirebaseAnalytics.getInstance(context)
                    .getAppInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String appInstanceId) {
                            firebaseAppInstanceId = appInstanceId;
                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adjust starts only when at least one event mapping exists. For example, an adjustConfig with
     * an empty event list leaves the flag false, and the SDK is never created.
     */
    private void initAdjust(Activity activity, XDConfig xdConfig) {
        if (xdConfig.adjustConfig != null) {
            adjustEventList = xdConfig.adjustConfig.adjustEventList;
            enableAdjustTrack = (adjustEventList != null && adjustEventList.size() > 0)? true : false;
            if (enableAdjustTrack) {
                String appToken = xdConfig.adjustConfig.appToken;
                // The environment is fixed to "production" and logging is verbose, whatever the
                // build type.
                AdjustConfig config = new AdjustConfig(activity, appToken, "production");
                config.setLogLevel(LogLevel.VERBOSE);
                // Both listeners only log the SDK's result. Tracking outcomes are not passed back
                // to callers of trackThirdEvent.
                config.setOnEventTrackingSucceededListener(new OnEventTrackingSucceededListener() {
                    @Override
                    public void onFinishedEventTrackingSucceeded(AdjustEventSuccess succData) {
                        TDSLogger.i(succData.toString(), "Adjust");
                    }
                });
                config.setOnEventTrackingFailedListener(new OnEventTrackingFailedListener() {

                    @Override
                    public void onFinishedEventTrackingFailed(AdjustEventFailure failData) {
                        TDSLogger.w("Adjust: --->"+failData.toString());
                    }
                });
                Adjust.onCreate(config);
                // The lifecycle callbacks go on the whole Application so they see every Activity,
                // not just the one passed in. If LifeUtil has no Application, this registration is
                // skipped.
                Application application = LifeUtil.getApp();
                if (application != null) {
                    application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
                }
            }
        }
    }

    private void initAppsFlyer(Activity activity, XDConfig xdConfig) {
        // The flag depends only on the config being present. With an empty devKey, the flag is
        // still true but the SDK init below is skipped.
        enableAFTrack = (xdConfig.appsFlyerConfig != null) ? true : false;
        if (enableAFTrack) {
            String appsFlyerDevKey = xdConfig.appsFlyerConfig.devKey;
            if (!TextUtils.isEmpty(appsFlyerDevKey)) {
                AppsFlyerLib.getInstance().setDebugLog(true);
                // AppsFlyer 详细回调
                AppsFlyerConversionListener conversionListener = null;
                // The detailed conversion listener is built only when log debugging is on.
                // Otherwise null is passed to init, and no conversion callbacks are logged.
                if (EnvHelper.isLogDebuggable()) {
                    conversionListener = new AppsFlyerConversionListener() {
                        @Override
                        public void onConversionDataSuccess(Map<String, Object> map) {
                            for (String attrName : map.keySet())
                                TDSLogger.d("AppsFlyer---> onConversionDataSuccess attribute: " + attrName + " = " + map.get(attrName));

                        }

                        @Override
                        public void onConversionDataFail(String errorMessage) {
                            TDSLogger.d("AppsFlyer---> error getting conversion data: " + errorMessage);
                        }

                        @Override
                        public void onAppOpenAttribution(Map<String, String> map) {
                            for (String attrName : map.keySet()) {
                                String attrValue = map.get(attrName);
                                TDSLogger.d("AppsFlyer---> onAppOpenAttribution attribute: " + attrName + " = " + attrValue);
                            }
                        }

                        @Override
                        public void onAttributionFailure(String errorMessage) {
                            TDSLogger.d("AppsFlyer---> error onAttributeFailure: " + errorMessage);
                        }
                    };
                }
                // init must precede start. After starting, an "install" event is logged on every
                // run of this method, not only on first install.
                AppsFlyerLib.getInstance().init(appsFlyerDevKey, conversionListener, activity.getApplicationContext());
                AppsFlyerLib.getInstance().start(activity);
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("install", "install");
                AppsFlyerLib.getInstance().logEvent(activity, "install", eventValue);
            }
        }
    }

    private void initFirebase(XDConfig xdConfig) {
        enableFirebaseTrack = (xdConfig.firebaseConfig != null && xdConfig.firebaseConfig.enableTrack == true);
        if (enableFirebaseTrack) {
            // Relies on init having set mWeakRefAty before calling this method. The id fetch needs
            // a live Context.
            if (mWeakRefAty.get() != null) {
                Activity aty = mWeakRefAty.get();
                fetchFirebaseAppInstanceId(aty);
            }
        }
    }

    /**
     * Translates the SDK's own event names into AppsFlyer events. Any exception from a branch
     * lands in the outer catch and is only logged, so callers never see a tracking failure.
     */
    private void trackAFEvent(String eventName, Map<String, Object> map) {
        if (enableAFTrack) {
            try {
                if (eventName.equals("tds_user")) {
                    // A missing or non-Integer tds_key_level leaves level at 0. For example,
                    // {tds_key_level: 5} becomes af_level_achieved with {af_level: 5}, while
                    // {tds_key_level: "5"} fails the cast and sends af_level 0.
                    int level = 0;
                    Map<String, Object> eventValue = new HashMap<>();
                    if (map.containsKey("tds_key_level")) {
                        try {
                            level = (Integer) map.get("tds_key_level");
                        } catch (Exception e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    eventValue.put("af_level", level);

                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(),
                            "af_level_achieved",
                            eventValue);
                } else if (eventName.equals("tds_tutorial_completion")) {
                    // The placeholder is used when the key is absent. If the key is present with a
                    // null value, tutorialId becomes null, and af_tutorial_id is left out of the
                    // event.
                    String tutorialId = "TUTORIAL_ID";
                    if (map.containsKey("tds_key_tutorial_id")) {
                        try {
                            tutorialId = (String) map.get("tds_key_tutorial_id");
                        } catch (ClassCastException e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    Map<String, Object> eventValue = new HashMap<>();
                    if (tutorialId != null)
                        eventValue.put("af_tutorial_id", tutorialId);
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(),
                            "af_tutorial_completion", eventValue);
                } else if (eventName.equals("tds_create_role")) {
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(),
                            "af_create_role", map);
                } else if (eventName.equals("tds_payment_success")) {
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(),
                            "af_purchase", map);
                } else if (eventName.equals("TDSG_ADJ_REVENUE")) {
                    Map<String, Object> eventValue = new HashMap<>();
                    if (map != null) {
                        if (map.containsKey("xdg_key_order_id")) {
                            eventValue.put("af_order_id", map.get("xdg_key_order_id"));
                        }
                        if (map.containsKey("xdg_key_product_id")) {
                            eventValue.put("af_content_id", map.get("xdg_key_product_id"));
                        }
                        if (map.containsKey("xdg_key_revenue")) {
                            eventValue.put("af_revenue", map.get("xdg_key_revenue"));
                        }
                        if (map.containsKey("xdg_key_currency")) {
                            eventValue.put("af_currency", map.get("xdg_key_currency"));
                        }
                        if (map.containsKey("xdg_key_quantity")) {
                            eventValue.put("af_quantity", map.get("xdg_key_quantity"));
                        }
                    }

                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), "af_purchase", eventValue);
                } else {
                    // Unknown events go to AppsFlyer under their original name with the caller's
                    // map as it is.
                    AppsFlyerLib.getInstance().logEvent(mWeakRefAty.get(), eventName, map);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                TDSLogger.w("track appsflyer event error: " + e.getMessage());
            }

        }
    }

    private void trackAdjustEvent(final String eventName, Map<String, Object> map) {
        if (enableAdjustTrack) {
            String eventToken = "";
            // A linear scan that takes the first matching entry. If the same name appears twice in
            // the config, the later token is never used.
            for (AdjustEvent adjustEvent : adjustEventList) {
                if (adjustEvent.eventName.equals(eventName)) {
                    eventToken = adjustEvent.token;
                    break;
                }
            }
            // An empty token means the event has no mapping, so it is dropped without any log.
            if (!TextUtils.isEmpty(eventToken)) {
                TDSLogger.i("adjust upload eventName:" + eventName + " token:" + eventToken);
                try {
                    com.adjust.sdk.AdjustEvent adjustEvent = new com.adjust.sdk.AdjustEvent(eventToken);
                    // Revenue and order id are attached only for the revenue event. Other events
                    // go out carrying just the token.
                    if (eventName.equals("TDSG_ADJ_REVENUE") && map != null) {
                        try {
                            if (map.containsKey("xdg_key_order_id")) {
                                adjustEvent.setOrderId((String) map.get("xdg_key_order_id"));
                            }

                            // Revenue is set only when both the amount and the currency are
                            // present, and the amount must be a numeric String. For example,
                            // "4.99" parses to 4.99, while a Double value or "abc" is caught
                            // below. In that case the event is still tracked, without revenue.
                            if (map.containsKey("xdg_key_revenue") && map.containsKey("xdg_key_currency")) {
                                adjustEvent.setRevenue(Double.parseDouble((String) map.get("xdg_key_revenue")), (String) map.get("xdg_key_currency"));
                            }

                        } catch (Exception e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    Adjust.trackEvent(adjustEvent);
                } catch (Throwable e) {
                    e.printStackTrace();
                    TDSLogger.w("track adjust event error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Mirrors trackAFEvent but uses Firebase's standard event constants. tds_create_role has no
     * branch here, so it falls through to the generic path under its own name.
     */
    private void trackFirebaseEvent(String eventName, Map<String, Object> map) {
        if (enableFirebaseTrack) {
            try {
                if (eventName.equals("tds_user")) {
                    int level = 0;
                    // Unlike the AppsFlyer branch, a null map is tolerated here, and level simply
                    // stays 0.
                    if (map != null && map.containsKey("tds_key_level")) {
                        try {
                            level = (Integer) map.get("tds_key_level");
                        } catch (Exception e) {
                            TDSLogger.e(e.getMessage());
                        }
                    }
                    Bundle bundle = new Bundle();
                    // The level is stored as a long under Firebase's LEVEL parameter. For example,
                    // {tds_key_level: 3} becomes LEVEL_UP with level 3.
                    bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get())
                            .logEvent(FirebaseAnalytics.Event.LEVEL_UP, bundle);
                } else if (eventName.equals("tds_tutorial_completion")) {
                    FirebaseAnalytics.getInstance(mWeakRefAty.get())
                            .logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, Utils.mapToBundle(map));
                } else if (eventName.equals("tds_payment_success")) {
                    Bundle bundle = Utils.mapToBundle(map);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get())
                            .logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                } else if (eventName.equals("TDSG_ADJ_REVENUE")) {
                    Bundle bundle = new Bundle();
                    if (map != null) {
                        // Every value is cast to String. The first value that is not a String
                        // stops the copying of the later keys, and the bundle is still logged with
                        // what was added before that point.
                        try {
                            if (map.containsKey("xdg_key_order_id")) {
                                bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, (String) map.get("xdg_key_order_id"));
                            }
                            if (map.containsKey("xdg_key_product_id")) {
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, (String) map.get("xdg_key_product_id"));
                            }
                            if (map.containsKey("xdg_key_revenue")) {
                                bundle.putString(FirebaseAnalytics.Param.PRICE, (String) map.get("xdg_key_revenue"));
                            }
                            if (map.containsKey("xdg_key_currency")) {
                                bundle.putString(FirebaseAnalytics.Param.CURRENCY, (String) map.get("xdg_key_currency"));
                            }
                            if (map.containsKey("xdg_key_quantity")) {
                                bundle.putString(FirebaseAnalytics.Param.QUANTITY, (String) map.get("xdg_key_quantity"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    FirebaseAnalytics.getInstance(mWeakRefAty.get())
                            .logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
                } else {
                    // Other events keep their original name, with the map turned into a Bundle by
                    // Utils.mapToBundle.
                    Bundle bundle = Utils.mapToBundle(map);
                    FirebaseAnalytics.getInstance(mWeakRefAty.get())
                            .logEvent(eventName, bundle);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                TDSLogger.w("track firebase event error: " + e.getMessage());
            }
        }
    }

    @Override
    public String getAppsFlyerUID(Context context) {
        // Returns an empty string instead of throwing when the AppsFlyer SDK call fails.
        String afUID = "";
        try {
            afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        } catch (Throwable e) {

        }
        return afUID;
    }

    @Override
    public String getFirebaseAppInstanceId(){
        // When the id is not cached yet, this starts a fetch but still returns null on the same
        // call. The value appears only on a later call, after the async listener has stored it.
        if (firebaseAppInstanceId == null && mWeakRefAty != null && mWeakRefAty.get() != null){
            fetchFirebaseAppInstanceId(mWeakRefAty.get());
        }

        return firebaseAppInstanceId;
    }

    @Override
    public void init(Activity activity) {
        // Set first because initFirebase and every send path read it. A null config leaves every
        // tracker disabled.
        mWeakRefAty = new WeakReference<>(activity);
        XDConfig xdgConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdgConfig != null) {
            // 初始化 AppsFlyer
            initAppsFlyer(activity, xdgConfig);
            // 初始化 Firebase
            initFirebase(xdgConfig);
            // 初始化 Adjust
            initAdjust(activity, xdgConfig);
        }
    }

    @Override
    public void setAFCustomerId(String customerId) {
        XDConfig xdgConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdgConfig != null) {
            // Recomputes the AppsFlyer flag from the current config. This can turn AppsFlyer
            // tracking on even if init never ran or ran with a different config.
            enableAFTrack = (xdgConfig.appsFlyerConfig != null) ? true : false;
            if (enableAFTrack) { // appsFlyer
                AppsFlyerLib.getInstance().setCustomerUserId(customerId);
                Log.i("AFCustomer", "AFCustomerId 设置成功: " + customerId);
            }
        }
    }

    /**
     * The same key and map go to all three trackers, in this order. Each tracker does nothing when
     * its flag is false.
     */
    @Override
    public void trackThirdEvent(final String key, final Map<String, Object> map) {
        // 向 AppsFlyer 发送事件
        trackAFEvent(key, map);
        // 发送 Firebase
        trackFirebaseEvent(key, map);
        // AdjustEvent
        trackAdjustEvent(key, map);
    }

}
