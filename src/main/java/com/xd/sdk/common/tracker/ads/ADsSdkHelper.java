/*
 * Bridges the SDK to the XDADs ad-tracking library. It initialises XDADs from the ad section of
 * XDConfig, resolves channel and click ids, and forwards purchase, register, login and
 * server-listed custom events. Server-driven reporting runs as a loop: checkNeedReportEvents
 * fetches pending events through DBApiService, logs each one to XDADs, reports completion, and
 * re-arms itself after the interval the server returns. Two static AtomicBooleans are shared
 * across calls. They let only one such round run at a time, and a timer tick that lands mid-round
 * is carried over to that round's end.
 */
package com.xd.sdk.common.tracker.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xd.ads.subpkg.XDADs;
import com.xd.ads.subpkg.constant.XDADsActionType;
import com.xd.intl.common.XDConfig;
import com.xd.intl.common.base.NetRespObserver;
import com.xd.intl.common.base.RegionType;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.ADNeedReportEventData;
import com.xd.sdk.common.bean.ADReportCompleteParams;
import com.xd.sdk.common.bean.ADReportCompleteResult;
import com.xd.sdk.common.bean.ADReportEvent;
import com.xd.sdk.common.bean.CheckADReportStatus;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.callback.OnNetReqResultListener;
import com.xd.intl.common.entities.ADConfig;
import com.xd.sdk.common.entities.ADsPurchaseBean;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.sdk.common.net.Api;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.sdk.common.utils.XDGBHelper;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.GsonUtils;
import com.xd.sdk.core.utils.SP;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * XDADs 广告 SDK 的调用封装
 */
public final class ADsSdkHelper {

    private static final String ADS_TYPE_TT = "TT";
    private static final String ADS_TYPE_GDT = "GDT";
    public static final int EVENT_ON_RESUME = 25; //on_resume为25
    public static final int EVENT_ON_PAUSE = 26; //on_pause为26
    private static final String TAG = "ADsSdkHelper"; //打印日志的TAG
    private static final String SP_NAME_UNIQUE_ID = "uniqueId";  //存储uniqueId的缓存名
    /**
     * Set while a fetch-log-complete round is in flight. Outside calls that arrive while it is set
     * are dropped rather than queued. Only the final success or failure callback clears it.
     */
    private static final AtomicBoolean isCheckingReportLoading = new AtomicBoolean(false);
    /**
     * True when a scheduled check fired while a round was still in flight; that round runs the
     * check again once it ends.
     */
    private static final AtomicBoolean isTimerCheckPending = new AtomicBoolean(false);

    private ADsSdkHelper() {
    }

    //判断是否启用了广告配置，
    private static boolean checkADConfigEnable() {
        // True only when a config exists, the region is CN, adConfig is present, and either the TT
        // config is enabled or the GDT config has a non-empty userActionSetID. The purchase and
        // server-event paths both bail out otherwise.
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config == null
                || config.getRegionType() != RegionType.CN
                || config.adConfig == null
                || !((config.adConfig.ttConfig != null && config.adConfig.ttConfig.isEnable())
                || (config.adConfig.gdtConfig != null && !TextUtils.isEmpty(config.adConfig.gdtConfig.userActionSetID)))
        ) {
            return false;
        }
        return true;
    }

    /**
     * Runs one reporting round: fetch pending events, log them, then mark them complete. It
     * re-arms itself through a timer while the server keeps returning a positive interval. The
     * warning is printed only in the CN region, where a missing config is worth noticing.
     */
    public static void checkNeedReportEvents() {
        if (!checkADConfigEnable()) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK checkNeedReportEvents error: ADs SDK config is not enable, can be ignored if not use.");
            }
            return;
        }
        //防止一口气被调了多次
        if (isCheckingReportLoading.compareAndSet(false, true)) {
            XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
            // A missing user is queried with an empty id rather than skipping the request.
            String accountId = xdgUser != null ? xdgUser.getId() : "";


            XDConfig config = XDConfigManager.getInstance().getXdConfig();
            String tdsClientId = null;
            if (config != null && config.tapSdkConfig != null) {
                tdsClientId = config.tapSdkConfig.clientId;
            }

            // The fetch and the flatMap logging run on the io scheduler. The final callbacks run
            // on the main thread, which is also where the timer callback below runs.
            Api.getInstance().getDBApiService().getNeedReportEvents(accountId, tdsClientId)
                    .flatMap(new Function<ADNeedReportEventData, ObservableSource<ADReportCompleteResult>>() {

                        @Override
                        public ObservableSource<ADReportCompleteResult> apply(ADNeedReportEventData adNeedReportEventData) {
                            //每xxs轮询一次
                            if (adNeedReportEventData != null) {
                                // The timer is started before the events are checked, so polling
                                // continues even when the list is empty. If this round is still in
                                // flight when the timer fires, the check is marked pending and
                                // runs once the round ends.
                                if (adNeedReportEventData.getInterval() > 0) {
                                    // A one-shot timer set for interval seconds. It is started
                                    // before the events are looked at, so polling continues even
                                    // with an empty list. An interval of 0 or less arms nothing,
                                    // and the loop stops after this round.
                                    Single.timer(adNeedReportEventData.getInterval(), TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Long>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onSuccess(Long aLong) {
                                            // Both this callback and the round's end callbacks run
                                            // on the main thread, so this check and the flag reset
                                            // there cannot interleave. A tick seen mid-round is
                                            // stored, not lost.
                                            if (isCheckingReportLoading.get()) {
                                                isTimerCheckPending.set(true);
                                            } else {
                                                checkNeedReportEvents();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }
                                    });
                                }
                                List<ADReportEvent> events = adNeedReportEventData.getEvents();
                                if (events != null && !events.isEmpty()) {
                                    for (ADReportEvent event : events) {
                                        String eventName = event.getEventName();
                                        if (!TextUtils.isEmpty(eventName)) {
                                            JSONObject jsonObject = new JSONObject();
                                            Map<String, Object> paramsMap = event.getParamsMap();
                                            // Each entry is put separately, so one entry that
                                            // JSONObject rejects is dropped while the rest of the
                                            // event is still sent.
                                            if (paramsMap != null && !paramsMap.isEmpty()) {
                                                Set<Map.Entry<String, Object>> entries = paramsMap.entrySet();
                                                for (Map.Entry<String, Object> entrie : entries) {
                                                    try {
                                                        jsonObject.put(entrie.getKey(), entrie.getValue());
                                                    } catch (JSONException e) {
                                                        // ignored
                                                    }
                                                }
                                            }

                                            // A failure from XDADs is caught per event, so one bad
                                            // event does not stop the others or the completion
                                            // call.
                                            try {
                                                XDADs.logCustomAction(eventName, jsonObject.toString());
                                            } catch (Throwable e) {
                                                XDLogger.w("ADs SDK logNeedReportEvents error: " + e.getMessage());
                                            }
                                        } else {
                                            XDLogger.w("ADs SDK logNeedReportEvents ignore: eventName is empty");
                                        }
                                    }
                                    //上报完成
                                    return reportEventComplete();
                                }

                            }
                            // Null data or an empty list ends the stream with an error instead of
                            // calling reportEventComplete, so the round finishes through the
                            // failure path and still clears the busy flag. A list whose names are
                            // all empty still reaches completion.
                            return Observable.error(new XDGError(60040, "need report events is null or empty, ignore it."));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new NetRespObserver<>(new OnNetReqResultListener<ADReportCompleteResult>() {
                        @Override
                        public void onSuccess(ADReportCompleteResult result) {
                            XDLogger.i("ADs SDK reportEventComplete success: " + result.toString());
                            // The busy flag is cleared before the pending tick is consumed, so the
                            // re-entrant checkNeedReportEvents call can win compareAndSet and
                            // start the next round.
                            isCheckingReportLoading.set(false);
                            if (isTimerCheckPending.getAndSet(false)) {
                                checkNeedReportEvents();
                            }
                        }

                        @Override
                        public void onFailure(int code, @NonNull XDGError error) {
                            XDLogger.w("ADs SDK checkNeedReportEvents error: " + error.getMessage());
                            isCheckingReportLoading.set(false);
                            if (isTimerCheckPending.getAndSet(false)) {
                                checkNeedReportEvents();
                            }
                        }

                    }));
        }

    }

    /**
     * Reads the user and config at call time, inside the flatMap on the io thread. An empty
     * account id is sent when no user is logged in, and null client ids are sent when config is
     * missing.
     */
    private static Observable<ADReportCompleteResult> reportEventComplete() {
        String accountId;
        String clientId = null;
        String tdsClientId = null;
        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        accountId = xdgUser != null ? xdgUser.getId() : "";
        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        if (config != null) {
            clientId = config.clientId;
            if (config.tapSdkConfig != null) {
                tdsClientId = config.tapSdkConfig.clientId;
            }
        }
        return Api.getInstance().getDBApiService().reportEventComplete(new ADReportCompleteParams(accountId, clientId, tdsClientId));
    }

    /**
     * Returns null when XDADs throws. The warning appears only in the CN region.
     */
    public static String getADChannelName(Context context) {
        try {
            return XDADs.getChannelName(context);
        } catch (Throwable e) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK getChannelName error: " + e.getMessage() + ", can be ignored if not use.");
            }
            return null;
        }
    }


    /**
     * 获取
     * 优先AdSdk
     *
     * @param context the context
     * @return 获取此次下载的channel值
     */
    @NonNull
    public static String getChannelName(@NonNull Context context) {

        // Falls back in order: ad SDK channel, then the init channel, then the TapDB channel from
        // config. For example, a null ad channel with an empty init channel yields
        // tapDBConfig.channel. The result is never null, and it is empty when all three are
        // missing.
        String channelName = getADChannelName(context);
        if (TextUtils.isEmpty(channelName)) {
            channelName = XDConfigManager.getInstance().getInitChannel();
        }
        if (TextUtils.isEmpty(channelName)) {
            XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
            TapSdkConfig tapSdkConfig = xdConfig != null ? xdConfig.tapSdkConfig : null;
            if (tapSdkConfig != null) {
                TapDBConfig tapDBConfig = tapSdkConfig.tapDBConfig;
                if (tapDBConfig != null) {
                    channelName = tapDBConfig.channel;
                }
            }
        }
        return channelName == null ? "" : channelName;

    }

    /**
     * 获取clickID
     *
     * @param context the context
     * @return 返回获取到的clickID
     */
    public static String getClickId(Context context) {
        // Unlike getADChannelName, this returns an empty string on failure and logs in every
        // region.
        try {
            return XDADs.getClickId(context);
        } catch (Throwable e) {
            //不检查当前是否为CN，直接捕捉错误
            XDLogger.w("ADs SDK getClickId error: " + e.getMessage() + ", can be ignored if not use.");
            return "";
        }
    }

    /**
     * 广告sdk init
     *
     * @param context the context
     */
    public static void initADsSDK(Context context, String xdAppId) {

        // No region or enable check here, unlike the reporting methods. A null XDConfig returns
        // silently. tdid is added only for an enabled TT config, while the GDT keys are added
        // whenever gdtConfig exists, even with an empty userActionSetID.
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        if (xdConfig != null) {
            if (xdConfig.adConfig != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    if (xdConfig.adConfig.ttConfig != null && xdConfig.adConfig.ttConfig.isEnable()) {
                        jsonObject.put("tdid", xdAppId);
                    }
                    if (xdConfig.adConfig.gdtConfig != null) {
                        jsonObject.put("userActionSetID", xdConfig.adConfig.gdtConfig.userActionSetID);
                        jsonObject.put("appSecretKey", xdConfig.adConfig.gdtConfig.appSecretKey);
                    }
                    XDADs.init(context, jsonObject);
                } catch (JSONException e) {
                    XDLogger.e("init ADs SDK error: " + e);
                } catch (Throwable e) {
                    XDLogger.w("init ADs SDK error: " + e + ",can be ignored if not use.");
                }
            } else {
                XDLogger.w("init ADs SDK error, adConfig in XDConfig.json file is null, can be ignored if not use.");
            }
        }
    }

    /**
     * 充值成功事件
     */
    public static void logPurchaseEvent(ADsPurchaseBean aDsPurchaseBean) {
        // Purchases are only forwarded after the server confirms that a "charge" event needs
        // reporting. The check, and the gating below, are skipped entirely when
        // checkADConfigEnable fails.
        if (!checkADConfigEnable()) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK logPurchaseEvent error: ADs SDK config is not enable, can be ignored if not use.");
            }
            return;
        }
        XDGUser xdgUser = GlobalUserStore.INSTANCE.getCurrentXDUser();
        String accountId = xdgUser != null ? xdgUser.getId() : "";

        XDConfig config = XDConfigManager.getInstance().getXdConfig();
        String tdsClientId = null;
        if (config != null && config.tapSdkConfig != null) {
            tdsClientId = config.tapSdkConfig.clientId;
        }

        Api.getInstance().getDBApiService().checkClientReportEvent(accountId, "charge", tdsClientId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetRespObserver<CheckADReportStatus>(new OnNetReqResultListener<CheckADReportStatus>() {
                    @Override
                    public void onSuccess(CheckADReportStatus result) {
                        if (result != null && result.getNeedReport()) {
                            try {
                                // The bean is serialised with Gson and then parsed into a
                                // JSONObject before it is passed as a string. Only a JSONException
                                // is caught around this XDADs call.
                                JSONObject paramJson = new JSONObject(GsonUtils.obj2Json(aDsPurchaseBean));
                                XDADs.logPredefinedAction(XDADsActionType.PURCHASE, paramJson.toString());
                            } catch (JSONException e) {
                                XDLogger.w("ADs SDK logPurchaseEvent error: " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, @NonNull XDGError error) {
                        XDLogger.w("ADs SDK logPurchaseEvent error: " + error.getMessage());
                    }

                }));


    }



    /**
     * Logs REGISTER only the first time a uniqueID is seen on this device, and logs LOGIN and
     * USER_UNIQUE_ID on every call. Seen ids are kept as one comma-joined string under key "id".
     * For example, stored "a,b" with uniqueID "c" logs a register and stores "a,b,c", while
     * uniqueID "b" logs only login. There is no checkADConfigEnable gate here.
     */
    public static void logRegisterLoginEventWithUniqueID(String uniqueID, String method) {
        // 如果已经记录过了该 uniqueID, 就不再打点 register
        SP sp = SP.getSP(SP_NAME_UNIQUE_ID);
        // The id is saved before any logging runs, so if a later XDADs call throws, the register
        // event for that id is not retried on the next call.
        String ids = sp.getString("id", null);
        boolean needLogRegister = false;
        if (ids == null) {
            needLogRegister = true;
            sp.putString("id", uniqueID);
        } else {
            List<String> uniqueIdList = Arrays.asList(ids.split(","));
            if (!uniqueIdList.contains(uniqueID)) {
                needLogRegister = true;
                sp.putString("id", ids + "," + uniqueID);
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("method", method);
            jsonObject.put("isSuccess", true);
            if (needLogRegister) {
                XDADs.logPredefinedAction(XDADsActionType.REGISTER, jsonObject.toString());
                XDGBHelper.Companion.getInstance().onRegister(uniqueID);
            }
            // Both the login and the register events are also passed to XDGBHelper with the same
            // uniqueID, right after the matching XDADs call.
            XDADs.logPredefinedAction(XDADsActionType.LOGIN, jsonObject.toString());
            XDGBHelper.Companion.getInstance().onLogin(uniqueID);
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("userUniqueID", uniqueID);
            XDADs.logPredefinedAction(XDADsActionType.USER_UNIQUE_ID, jsonObject2.toString());

        } catch (JSONException e) {
            XDLogger.e("ADs SDK logRegisterLoginEventWithUniqueID error: " + e.getMessage());
        } catch (Throwable e) {
            if (XDConfigManager.getInstance().isRegionTypeCN()) {
                XDLogger.w("ADs SDK logRegisterLoginEventWithUniqueID error: " + e.getMessage() + ", can be ignored if not use.");
            }
        }
    }



    /**
     * Any failure, for example XDADs being absent at runtime, is swallowed without logging.
     */
    public static void setLoggable(boolean loggable) {
        try {
            XDADs.setDebuggable(loggable);
        } catch (Throwable e) {
            // ignored
        }
    }



}
