/*
 * Wraps the XDADs advertising SDK. It initializes that SDK from the ad section of the XD config
 * and forwards purchase, register/login and server-queued custom events to it. For the queued
 * events, checkNeedReportEvents fetches the list on an IO thread and hands it on the main thread
 * to logNeedReportEvents, which logs each event and then calls reportEventComplete to tell the
 * backend. State shared across calls is the atomic flag that allows one pending-event fetch at a
 * time, plus the SharedPreferences store of unique IDs already reported, which decides whether a
 * login also counts as a registration.
 */
package com.xd.intl.common.tracker.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xd.ads.subpkg.XDADs;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.XDGError;
import com.xd.intl.common.bean.ADNeedReportEventData;
import com.xd.intl.common.bean.ADReportCompleteParams;
import com.xd.intl.common.bean.ADReportCompleteResult;
import com.xd.intl.common.bean.ADReportEvent;
import com.xd.intl.common.bean.CheckADReportStatus;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.ADConfig;
import com.xd.intl.common.entities.ADsPurchaseBean;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.net.Api;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.core.utils.SP;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ADs 广告上报 封装工具类
 */
public final class ADsSdkHelper {

    private static final String TAG = "ADsSdkHelper";

    private static final String ADS_TYPE_TT = "TT";
    private static final String ADS_TYPE_GDT = "GDT";

    /**
     * Set by compareAndSet before a pending-event fetch and cleared in both network callbacks, so
     * overlapping checkNeedReportEvents calls do not fetch twice.
     */
    private static final AtomicBoolean isCheckingReportLoading = new AtomicBoolean(false);
    /**
     * 保存已上报唯一ID使用的 SP 名称
     */
    private static final String SP_NAME_UNIQUE_ID = "uniqueId";

    /**
     * Activity 生命周期事件
     */
    public static final int EVENT_ON_RESUME = 25;
    public static final int EVENT_ON_PAUSE = 26;

    private ADsSdkHelper() {
    }

    /**
     * 检测配置文件是否可用
     * <p>
     * TT appID 与 GDT userActionSetID 在 XDConfig 配置文件中可用一项即可
     *
     * @return 是否可用
     */
    private static boolean checkADConfigEnable() {
        // Returns false when there is no XDConfig or no adConfig; otherwise true if either ad
        // network has its key set.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            ADConfig adConfig = xdConfig.adConfig;
            if (adConfig == null) {
                return false;
            }
            ADConfig.TTConfig ttConfig = adConfig.ttConfig;
            // The TT app ID alone is enough; the GDT check runs only when TT is absent or has no
            // app ID. For example, a TT config without an appID plus a GDT config with a
            // userActionSetID still counts as enabled.
            if (ttConfig != null && !TextUtils.isEmpty(ttConfig.appID)) {
                return true;
            }

            ADConfig.GDTConfig gdtConfig = adConfig.gdtConfig;
            return gdtConfig != null && !TextUtils.isEmpty(gdtConfig.userActionSetID);
        }
        return false;
    }

    /**
     * 检测待上报事件 再逐一上报
     */
    public static void checkNeedReportEvents() {
        if (!checkADConfigEnable()) {
            TDSLogger.w("ADs SDK checkNeedReportEvents error: ADs SDK config is not enable, can be ignored if not use.");
            return;
        }

        // Only the caller that flips the flag from false to true sends the request; calls made
        // while a fetch is in flight return without doing anything.
        if (isCheckingReportLoading.compareAndSet(false, true)) {
            // With no logged-in user the request is sent with an empty user ID; clientId stays
            // null when the TapSDK config is missing.
            String userID = "";
            XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
            if (user != null) {
                userID = user.getId();
            }

            String clientId = null;
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            if (xdConfig != null) {
                TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
                if (tapSdkConfig != null) {
                    clientId = tapSdkConfig.clientId;
                }
            }

            // The request runs on the IO scheduler and its callbacks on the main thread, so
            // logNeedReportEvents and the flag reset happen on the main thread.
            Api.getInstance().getDBApiService().getNeedReportEvents(userID, clientId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<ADNeedReportEventData>() {
                        @Override
                        public void onFailure(int code, @NonNull XDGError error) {
                            TDSLogger.w("ADs SDK checkNeedReportEvents error: " + error.getMessage());
                            // Clearing the flag on failure lets a later call try the fetch again.
                            isCheckingReportLoading.set(false);
                        }

                        @Override
                        public void onSuccess(ADNeedReportEventData data) {
                            logNeedReportEvents(data);
                            // The flag is cleared only after logNeedReportEvents returns, so a new
                            // fetch cannot start while this batch is still being logged.
                            isCheckingReportLoading.set(false);
                        }
                    }));
        }
    }

    /**
     * 获取渠道名
     *
     * @param context Context
     * @return 渠道名
     */
    public static String getChannelName(Context context) {
        String channelName = null;
        try {
            // Any Throwable is caught, so an SDK error makes this method return null instead of
            // propagating.
            channelName = XDADs.getChannelName(context);
        } catch (Throwable e) {
            e.printStackTrace();
            TDSLogger.w("ADs SDK getChannelName error: " + e.getMessage() + ", can be ignored if not use.");
        }
        return channelName;
    }

    /**
     * XDADs 接入 初始化配置
     *
     * @param context Context
     */
    public static void initADsSDK(Context context) {
        // Builds one JSON object with keys from each ad config that is present. When adConfig
        // exists but both sub-configs are null, init is still called with an empty object.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            ADConfig adConfig = xdConfig.adConfig;
            if (adConfig != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    ADConfig.TTConfig ttConfig = adConfig.ttConfig;
                    if (ttConfig != null) {
                        jsonObject.put("appID", ttConfig.appID);
                        jsonObject.put("appName", ttConfig.appName);
                    }

                    ADConfig.GDTConfig gdtConfig = adConfig.gdtConfig;
                    if (gdtConfig != null) {
                        jsonObject.put("userActionSetID", gdtConfig.userActionSetID);
                        jsonObject.put("appSecretKey", gdtConfig.appSecretKey);
                    }
                    // A JSONException is only logged as a stack trace; other Throwables also get
                    // an error log entry.
                    XDADs.init(context, jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                    e.printStackTrace();
                    TDSLogger.e("init ADs SDK error, can be ignored if not use.");
                }
            } else {
                TDSLogger.w("init ADs SDK error, adConfig in XDConfig.json file is null, can be ignored if not use.");
            }
        }
        // Runs even when the config is missing; registerActivityLifecycleCallbacks then re-checks
        // the config and registers nothing if ads are not enabled.
        registerActivityLifecycleCallbacks();
    }

    /**
     * A null result or an empty event list does nothing, and no completion is reported in that
     * case.
     */
    private static void logNeedReportEvents(ADNeedReportEventData data) {
        if (data != null) {
            List<ADReportEvent> events = data.getEvents();
            if (events != null && !events.isEmpty()) {
                for (ADReportEvent event : events) {
                    String eventName = event.getEventName();
                    // Events without a name are skipped with a warning; the remaining events in
                    // the list are still processed.
                    if (!TextUtils.isEmpty(eventName)) {
                        JSONObject jsonObject = new JSONObject();
                        Map<String, Object> paramsMap = event.getParamsMap();
                        if (paramsMap != null && !paramsMap.isEmpty()) {
                            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                                try {
                                    // A parameter that JSONObject rejects is dropped on its own,
                                    // and the other parameters of the event are kept.
                                    jsonObject.put(entry.getKey(), entry.getValue());
                                } catch (JSONException ignored) {
                                }
                            }
                        }

                        try {
                            // An SDK failure for one event is logged, and the loop goes on to the
                            // next event.
                            XDADs.logCustomAction(eventName, jsonObject.toString());
                        } catch (Throwable e) {
                            TDSLogger.w("ADs SDK logNeedReportEvents error: " + e.getMessage());
                        }
                    } else {
                        TDSLogger.w("ADs SDK logNeedReportEvents ignore: eventName is empty");
                    }
                }

                // Called once after the whole list, whether or not individual events were skipped
                // or failed.
                reportEventComplete();
            }
        }
    }

    /**
     * 记录自定义付費事件
     *
     * @param purchaseBean 自定义付费事件参数
     */
    public static void logPurchaseEvent(ADsPurchaseBean purchaseBean) {
        // Asks the backend whether the "charge" event still needs reporting for this user and
        // client, and logs the purchase to XDADs only when the answer says so.
        if (!checkADConfigEnable()) {
            TDSLogger.w("ADs SDK logPurchaseEvent error: ADs SDK config is not enable, can be ignored if not use.");
            return;
        }

        String userID = "";
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (user != null) {
            userID = user.getId();
        }

        String clientId = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
            if (tapSdkConfig != null) {
                clientId = tapSdkConfig.clientId;
            }
        }

        Api.getInstance().getDBApiService().checkClientReportEvent(userID, "charge", clientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<CheckADReportStatus>() {
                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        TDSLogger.w("ADs SDK logPurchaseEvent error: " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(CheckADReportStatus result) {
                        if (result != null && result.getNeedReport()) {
                            try {
                                // The bean is serialized with Gson and then parsed back into a
                                // JSONObject; a parse failure is logged and the purchase is not
                                // sent.
                                JSONObject jsonObject = new JSONObject(GsonUtils.obj2Json(purchaseBean));
                                XDADs.logPredefinedAction(XDADsActionType.PURCHASE, jsonObject.toString());
                            } catch (JSONException e) {
                                TDSLogger.w("ADs SDK logPurchaseEvent error: " + e.getMessage());
                            }
                        }
                    }
                }));
    }

    /**
     * 注册&登录事件上报
     *
     * @param userUniqueID 账号ID
     * @param method       注册登录方式
     */
    public static void logRegisterLoginEventWithUniqueID(String userUniqueID, String method) {
        // Runs without the ad-config check and uses the local ID list to decide whether this login
        // is also a registration.
        boolean isNewUser = false;
        /*
         * 本地保存已上报的 UniqueId 列表，登录成功时校验 UniqueId 是否已存在，
         * 如果存在，就不用上报注册事件，如果不存在，就需要上报注册事件
         */
        SP intance = SP.getSP(SP_NAME_UNIQUE_ID);
        // Reported IDs are stored comma-joined under the key "id". For example, with "a,b" stored,
        // user "c" is new and the value becomes "a,b,c", while user "b" is not new and the value
        // is unchanged.
        String id = intance.getString("id", null);
        if (id == null) {
            isNewUser = true;
            // The ID is saved before any SDK call, so it stays recorded even if the logging below
            // throws.
            intance.putString("id", userUniqueID);
        } else {
            List<String> oldIdList = Arrays.asList(id.split(","));
            if (!oldIdList.contains(userUniqueID)) {
                isNewUser = true;
                intance.putString("id", id + "," + userUniqueID);
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            jsonObject.put("isSuccess", true);
            // REGISTER goes out only for a new ID, while LOGIN is sent every time; both use the
            // same method/isSuccess payload.
            if (isNewUser) {
                // 注册事件、登录事件
                XDADs.logPredefinedAction(XDADsActionType.REGISTER, jsonObject.toString());
            }
            XDADs.logPredefinedAction(XDADsActionType.LOGIN, jsonObject.toString());
            // The unique-ID action gets its own payload containing only the account ID.
            JSONObject jsonObjectUniqueID = new JSONObject();
            jsonObjectUniqueID.put("userUniqueID", userUniqueID);
            // 设置唯一标识
            XDADs.logPredefinedAction(XDADsActionType.USER_UNIQUE_ID, jsonObjectUniqueID.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
            TDSLogger.e("ADs SDK logRegisterLoginEventWithUniqueID error, can be ignored if not use.");
        }
    }

    /**
     * Registers the lifecycle handler only when one of the ad networks is configured.
     */
    private static void registerActivityLifecycleCallbacks() {
        if (checkADConfigEnable()) {
            LifeUtil.getApp().registerActivityLifecycleCallbacks(new ADsLifecycleImpl());
        }
    }

    /**
     * Sends the current user ID (empty when nobody is logged in), the XD clientId as the app ID
     * and the TapSDK clientId, the last two being null when the config is missing.
     */
    private static void reportEventComplete() {
        String currentUserID = "";
        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (xdgUser != null) {
            currentUserID = xdgUser.getId();
        }

        String appId = null;
        String tapSdkClientID = null;
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            appId = xdConfig.clientId;
            TapSdkConfig tapSdkConfig = xdConfig.tapSdkConfig;
            if (tapSdkConfig != null) {
                tapSdkClientID = tapSdkConfig.clientId;
            }
        }

        Api.getInstance().getDBApiService().reportEventComplete(new ADReportCompleteParams(currentUserID, appId, tapSdkClientID))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<>(new OnNetReqResultListener<ADReportCompleteResult>() {
                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        TDSLogger.w("ADs SDK reportEventComplete error: " + error.getMessage());
                    }

                    @Override
                    public void onSuccess(ADReportCompleteResult result) {
                        TDSLogger.i("ADs SDK reportEventComplete success: " + result.toString());
                    }
                }));
    }
}
