package com.xd.intl.common.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tds.common.bridge.BridgeCallback;
import com.tds.common.bridge.utils.BridgeJsonHelper;
import com.xd.intl.common.XDGSDK;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.intl.common.tracker.ads.ADsSdkHelper;
import com.xd.intl.common.tracker.aliyun.LoginLogger;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.GsonUtils;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;
import com.xd.intl.common.widget.TDSToastManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XDGCoreServiceImpl implements XDGCoreService {

    private static final String TAG = XDGCoreService.class.getSimpleName();

    private String constructorShareCallbackForBridge(String errorMsg, boolean cancel) {
        Map<String, Object> resultInfo = new HashMap<>();
        Map errorInfo;
        // The "error" map is added only for a non-empty message, while "cancel" is put in every
        // result.
        if (!TextUtils.isEmpty(errorMsg)) {
            errorInfo = new HashMap();
            errorInfo.put("error_msg", errorMsg);
            resultInfo.put("error", errorInfo);
        }
        resultInfo.put("cancel", cancel);
        return BridgeJsonHelper.object2JsonString(resultInfo);
    }

    @Override
    public String getDid() {
        return CurrentSessionDataManager.getInstance().getGuestUniqueID();
    }

    /**
     * 将 JSONArray 递归转换为 List，嵌套的数组和对象也一并转换
     */
    private List<Object> parse2List(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            Object obj = jsonArray.get(i);
            if (obj instanceof JSONArray) {
                obj = parse2List((JSONArray) obj);
            } else if (obj instanceof JSONObject) {
                obj = parse2Map((JSONObject) obj);
            }
            list.add(obj);
        }
        return list;
    }

    /**
     * Nested arrays and objects are converted recursively, to any depth. JSONObject.NULL values
     * are kept as they are and are not turned into null.
     */
    private Map<String, Object> parse2Map(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONArray) {
                value = parse2List((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = parse2Map((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    @Override
    public void initSDK(final Activity activity, final BridgeCallback tempCallback) {
        // Builds the init result for the bridge from the current config at the moment the SDK
        // reports back, then hands the JSON to tempCallback.
        XDGInitCallback startupCallback = new XDGInitCallback() {
            @Override
            public void initCallback(boolean result, String message) {
                Map<String, Object> resultInfo = new HashMap<>();

                resultInfo.put("success", result);
                Map<String, Object> configInfo = new HashMap<>();
                TapSdkConfig sdkConfig = XDConfigManager.getInstance().getXdConfig().tapSdkConfig;
                // Region is sent as a string flag: "0" when the region type is CN and "1" for
                // everything else.
                configInfo.put("region", XDConfigManager.getInstance().isRegionTypeCN() ? "0" : "1");
                // Without tapSdkConfig, configInfo holds only "region". With tapSdkConfig but no
                // tapDBConfig, "dbConfig" is still sent as an empty map.
                if (sdkConfig != null) {
                    // Null config strings are sent as "" so the bridge side never sees a null for
                    // these keys.
                    configInfo.put("clientId", sdkConfig.clientId == null ? "" : sdkConfig.clientId);
                    configInfo.put("clientToken", sdkConfig.clientToken == null ? "" : sdkConfig.clientToken);
                    configInfo.put("serverURL", sdkConfig.serverUrl == null ? "" : sdkConfig.serverUrl);
                    Map dbConfig = new HashMap();
                    TapDBConfig tapDBConfig = sdkConfig.tapDBConfig;
                    if (tapDBConfig != null) {
                        String channel = tapDBConfig.channel;
                        // A non-empty channel name from ADsSdkHelper overrides the configured one.
                        // Otherwise the configured channel is used, with null or empty turned into
                        // "". For example, configured "store" with ad channel "" gives "store",
                        // while ad channel "promo" gives "promo".
                        String conf = ADsSdkHelper.getChannelName(activity);
                        if (TextUtils.isEmpty(conf)) {
                            channel = TextUtils.isEmpty(channel) ? "" : channel;
                        } else {
                            channel = conf;
                        }
                        dbConfig.put("enableTapDB", tapDBConfig.enable);
                        dbConfig.put("channel", channel);
                        dbConfig.put("gameVersion", tapDBConfig.gameVersion == null ? "" : tapDBConfig.gameVersion);
                    }
                    configInfo.put("dbConfig", dbConfig);
                }
                resultInfo.put("configInfo", configInfo);

                // "message" is included only on failure, so success results have no "message" key.
                if (!result) {
                    resultInfo.put("message", message);
                }

                tempCallback.onResult(BridgeJsonHelper.object2JsonString(resultInfo));
            }
        };
        Log.i(TAG, "initTDSGlobalSDK");

        XDGSDK.init(activity, startupCallback);
    }

    @Override
    public void showLoading(final Activity activity) {
        TDSToastManager.instance().showLoading(activity);
    }

    @Override
    public void hideLoading() {
        TDSToastManager.instance().dismiss();
    }

    @Override
    public void setLogDebuggable(int enable) {
        // Only the value 1 enables debug logging; 0 and every other value disable it.
        EnvHelper.setLogDebuggable(enable == 1);
    }

    @Override
    public void updateConfigFileName(String filename) {
        EnvHelper.updateConfigFileName(filename);
    }

    @Override
    public void disableAgreementUI() {
        EnvHelper.setAgreementUIEnable(false);
    }

    @Override
    public void setCurrentUserPushServiceEnable(boolean enable) {
        XDGSDK.setCurrentUserPushServiceEnable(enable);
    }

    @Override
    public boolean isInitialized() {
        return XDGSDK.isInitialized();
    }

    @Override
    public String getSDKVersionName() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        return XDGSDK.getVersionName();
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        return XDGSDK.isCurrentUserPushServiceEnable();
    }

    @Override
    public void setTargetCountryOrRegion(String targetCountryOrRegion) {
        EnvHelper.setTargetCountryOrRegion(targetCountryOrRegion);
    }

    @Override
    public void getRegionInfo(final BridgeCallback callback) {
        XDGSDK.getRegionInfo(new Callback<XDGRegionInfo>() {

            @Override
            public void onCallback(XDGRegionInfo data, XDGError err) {
                Map<String, Object> resultInfo = new HashMap<>();
                // The error argument is ignored, so the bridge gets only "info", which holds
                // whatever data the SDK passed, possibly null.
                resultInfo.put("info", data);
                callback.onResult(BridgeJsonHelper.object2JsonString(resultInfo));
            }
        });

    }

    @Override
    public void customerId(String cId) {
        Log.i(TAG, "设置AF customer id: " + cId);
        XDGSDK.setAFCustomerId(cId);
    }

    @Override
    public void report(String localEvent, String roleId, String roleName) {
        Log.i(TAG, "report:" + localEvent + " roleId:" + roleId + " roleName:" + roleName);
        XDGSDK.report(localEvent, roleId, roleName);
    }

    @Override
    public void setLanguage(int language) {
        Log.i(TAG, "setLanguage:" + language);
        XDGSDK.setLanguage(language);
    }

    @Override
    public void setExitHandler(final BridgeCallback callback) {
        XDGSDK.setExitHandler(new IExitCallback() {
            @Override
            public void onExit() {
                // Exit is reported to the bridge as the fixed JSON object {"exit":"yes"}.
                String resultJson = BridgeJsonHelper.object2JsonString(Collections.singletonMap("exit", "yes"));
                callback.onResult(resultJson);
            }
        });
    }

    @Override
    public void trackUser(String userId) {
        Log.i(TAG, "trackUser:" + userId);
        XDGSDK.trackUser(userId);
    }

    @Override
    public void trackRole(String serverId, String roleId, String roleName, int roleLevel) {
        Log.i(TAG, "trackUser:" + serverId + " roleId:" + roleId + " roleName:" + roleName + " level:" + roleLevel);
        XDGSDK.trackRole(serverId, roleId, roleName, roleLevel);
    }

    @Override
    public void loginSuccessEvent() {
        LoginLogger.getInstance().loginSuccess();
    }

    @Override
    public void loginFailEvent(String reason) {
        LoginLogger.getInstance().loginFailed(reason);
    }

    @Override
    public void storeReview() {
        Log.i(TAG, "storeReview");
        XDGSDK.storeReview();
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");
        XDGSDK.eventCreateRole();
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");
        XDGSDK.trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");
        XDGSDK.eventCompletedTutorial();
    }

    @Override
    public void getAgreementList(BridgeCallback callback) {
        // The agreement list is wrapped under a single "list" key before serializing.
        String resultJson = BridgeJsonHelper.object2JsonString(Collections.singletonMap("list", XDGSDK.getAgreementList()));
        callback.onResult(resultJson);
    }

    @Override
    public void showDetailAgreement(String agreementName) {
        XDGSDK.showDetailAgreement(agreementName);
    }

    @Override
    public void trackEvent(String eventName, String eventParams) {
        TDSLogger.i(TAG, "eventName:" + eventName + ", properties: " + eventParams);
        // Null or empty params send the event through the overload without properties.
        if (TextUtils.isEmpty(eventParams)) {
            XDGSDK.trackEvent(eventName);
            return;
        }
        Map<String, Object> inner = null;

        // A parse failure is only logged; the event is still sent, with null properties, rather
        // than dropped.
        try {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            inner = GsonUtils.getGson().fromJson(eventParams, type);
        } catch (Exception e) {
            TDSLogger.w("trackEventWithProperties no properties send due to error: " + e.getMessage());
        }

        XDGSDK.trackEvent(eventName, inner);
    }

}
