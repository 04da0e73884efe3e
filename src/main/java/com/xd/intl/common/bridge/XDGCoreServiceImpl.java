/*
 * Exposes the SDK's common features to a game engine through the XDGCoreService interface. Almost
 * every method forwards straight to XDGCommon, EnvHelper, EventTrackerManager, LoginLogger or the
 * toast manager. Methods with asynchronous results take an IBridgeCallback and hand it a JSON
 * string built from a map by GsonUtils, so the engine gets plain text rather than Java objects.
 * The class keeps no per-instance state. The only field is the logging tag.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.xd.intl.common.base.XDGError;
import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.intl.common.entities.TapDBConfig;
import com.xd.intl.common.entities.TapSdkConfig;
import com.xd.sdk.account.XDGAccount;
import com.xd.sdk.account.analytics.LoginLogger;
import com.xd.sdk.common.XDGCommon;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.entities.RoleInfo;
import com.xd.sdk.common.tracker.ads.ADsSdkHelper;
import com.xd.sdk.common.utils.CurrentSessionDataManager;
import com.xd.sdk.core.analytics.EventTrackerManager;
import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.enginebridge.IBridgeCallback;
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

    /**
     * The tag uses the interface's simple name, so log lines read "XDGCoreService" rather than the
     * implementation class name.
     */
    private static final String TAG = XDGCoreService.class.getSimpleName();

    /**
     * Builds a share result as JSON in the form {"error":{"error_msg":...},"cancel":...}. The
     * error object is left out when errorMsg is null or empty. For example, ("denied", false)
     * gives an error object plus "cancel":false, while (null, true) gives only "cancel":true.
     */
    private String constructorShareCallbackForBridge(String errorMsg, boolean cancel) {
        Map<String, Object> resultInfo = new HashMap<>();
        Map errorInfo;
        if (!TextUtils.isEmpty(errorMsg)) {
            errorInfo = new HashMap();
            errorInfo.put("error_msg", errorMsg);
            resultInfo.put("error", errorInfo);
        }
        resultInfo.put("cancel", cancel);
        return GsonUtils.obj2Json(resultInfo);
    }

    @Override
    public String getDid() {
        // The device id returned to the engine is the guest unique ID held by the current session
        // manager.
        return CurrentSessionDataManager.getInstance().getGuestUniqueID();
    }

    /**
     * 将 JSONArray 递归转换为 List，嵌套的数组和对象也一并转换
     */
    private List<Object> parse2List(JSONArray jsonArray) throws JSONException {
        // Nested arrays and objects are converted depth-first, so [1,[2],{"a":3}] becomes a List
        // holding 1, a List holding 2, and a Map with a=3. Scalars and JSONObject.NULL are added
        // unchanged, and list order follows the array index.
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
     * Converts a JSONObject into a HashMap, recursing through parse2List for arrays and parse2Map
     * for objects. Key order is not kept. A JSONException from get is not caught and reaches the
     * caller.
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
    public void initSDK(final Activity activity, final IBridgeCallback tempCallback) {
        XDGInitCallback startupCallback = new XDGInitCallback() {
            @Override
            public void initCallback(boolean result, String message) {
                // Runs once XDGCommon finishes initialising. It reports success together with the
                // TapSDK configuration, so the engine can set up its own TapSDK side from the same
                // values.
                Map<String, Object> resultInfo = new HashMap<>();

                resultInfo.put("success", result);
                Map<String, Object> configInfo = new HashMap<>();
                TapSdkConfig sdkConfig = XDConfigManager.getInstance().getXdConfig().tapSdkConfig;
                // The region is sent as a string: "0" when the configured region type is CN, "1"
                // for every other region.
                configInfo.put("region", XDConfigManager.getInstance().isRegionTypeCN() ? "0" : "1");
                // With no TapSDK config, configInfo carries only the region. Otherwise, null
                // client fields become empty strings so the engine always receives string values.
                if (sdkConfig != null) {
                    configInfo.put("clientId", sdkConfig.clientId == null ? "" : sdkConfig.clientId);
                    configInfo.put("clientToken", sdkConfig.clientToken == null ? "" : sdkConfig.clientToken);
                    configInfo.put("serverURL", sdkConfig.serverUrl == null ? "" : sdkConfig.serverUrl);
                    // dbConfig is added even when tapDBConfig is null, which sends an empty object
                    // "dbConfig":{}.
                    Map dbConfig = new HashMap();
                    TapDBConfig tapDBConfig = sdkConfig.tapDBConfig;
                    if (tapDBConfig != null) {
                        String channel = tapDBConfig.channel;
                        // A non-empty channel name from ADsSdkHelper overrides the configured
                        // channel. For example, conf "store" with config channel "web" gives
                        // "store". With conf empty and config channel null, the result is "".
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

                // The message is sent only on failure, so a successful result has no "message"
                // key.
                if (!result) {
                    resultInfo.put("message", message);
                }

                tempCallback.onResult(GsonUtils.obj2Json(resultInfo));
            }
        };
        Log.i(TAG, "initTDSGlobalSDK");

        // Initialisation uses a default InitParams. The result reaches the engine only through
        // startupCallback above.
        XDGCommon.initSDK(activity, InitParams.newBuilder().build(), startupCallback);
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
        // Only the value 1 turns debug logging on. Any other integer, including 2 or -1, turns it
        // off.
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
        XDGCommon.setCurrentUserPushServiceEnable(enable);
    }

    @Override
    public boolean isInitialized() {
        return XDGCommon.isInitialized();
    }

    @Override
    public String getSDKVersionName() {
        Log.i(TAG, "getTDSGlobalSDKVersion");
        return XDGCommon.getSDKVersionName();
    }

    @Override
    public boolean isCurrentUserPushServiceEnable() {
        return XDGCommon.isCurrentUserPushServiceEnable();
    }

    @Override
    public void setTargetCountryOrRegion(String targetCountryOrRegion) {
        EnvHelper.setTargetCountryOrRegion(targetCountryOrRegion);
    }

    @Override
    public void getRegionInfo(final IBridgeCallback callback) {
        XDGCommon.getRegionInfo(new Callback<XDGRegionInfo>() {

            @Override
            public void onCallback(XDGRegionInfo data, XDGError err) {
                // The error argument is ignored. The engine receives only the region data under
                // "info", even when the lookup failed.
                Map<String, Object> resultInfo = new HashMap<>();
                resultInfo.put("info", data);
                callback.onResult(GsonUtils.obj2Json(resultInfo));
            }
        });

    }

    @Override
    public void customerId(String cId) {
        Log.i(TAG, "设置AF customer id: " + cId);
        XDGCommon.setAFCustomerId(cId);
    }

    @Override
    public void report(String localEvent, String roleId, String roleName) {
        Log.i(TAG, "report:" + localEvent + " roleId:" + roleId + " roleName:" + roleName);
        // The value passed as localEvent is stored as the role's server ID. The customer service
        // page opens on the current top activity, with the last two arguments passed as null.
        XDGAccount.openCustomerService(LifeUtil.getTopActivity(),
                RoleInfo.newBuilder().setServerId(localEvent).setRoleId(roleId).setRoleName(roleName).build(), null, null);
    }

    @Override
    public void setLanguage(int language) {
        Log.i(TAG, "setLanguage:" + language);
        XDGCommon.setLanguage(language);
    }

    @Override
    public void setExitHandler(final IBridgeCallback callback) {
        XDGCommon.setExitHandler(new IExitCallback() {
            @Override
            public void onExit() {
                // Each exit request is reported to the engine as {"exit":"yes"}.
                String resultJson = GsonUtils.obj2Json(Collections.singletonMap("exit", "yes"));
                callback.onResult(resultJson);
            }
        });
    }

    @Override
    public void trackUser(String userId) {
        Log.i(TAG, "trackUser:" + userId);
        EventTrackerManager.INSTANCE.setUserId(userId);
    }

    @Override
    public void trackRole(String serverId, String roleId, String roleName, int roleLevel) throws JSONException {
        Log.i(TAG, "trackUser:" + serverId + " roleId:" + roleId + " roleName:" + roleName + " level:" + roleLevel);
        // Builds a RoleInfo from the four arguments and passes it to XDGCommon's role tracking.
        // The declared JSONException is not thrown by the code shown here.
        XDGCommon.trackRole(RoleInfo.newBuilder().setServerId(serverId).setRoleId(roleId).setRoleName(roleName)
                .setRoleLevel(roleLevel).build());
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
        XDGCommon.storeReview(LifeUtil.getTopActivity());
    }

    @Override
    public void eventCreateRole() {
        Log.i(TAG, "eventCreateRole");
        EventTrackerManager.INSTANCE.trackCreateRole();
    }

    @Override
    public void trackAchievement() {
        Log.i(TAG, "trackAchievement");
        EventTrackerManager.INSTANCE.trackAchievement();
    }

    @Override
    public void eventCompletedTutorial() {
        Log.i(TAG, "eventCompletedTutorial");
        EventTrackerManager.INSTANCE.trackCompletedTutorial();
    }

    @Override
    public void getAgreementList(IBridgeCallback callback) {
        // The agreement list is fetched synchronously, wrapped under "list" and returned through
        // the callback within the same call.
        String resultJson = GsonUtils.obj2Json(Collections.singletonMap("list", XDGCommon.getAgreementList()));
        callback.onResult(resultJson);
    }

    @Override
    public void showDetailAgreement(String agreementName) {
        // The agreement name is passed straight through as the page argument to
        // XDGCommon.openWebPage, opened on the top activity with a null third argument.
        XDGCommon.openWebPage(LifeUtil.getTopActivity(), agreementName, null);
    }

    @Override
    public void trackEvent(String eventName, String eventParams) {
        TDSLogger.i(TAG, "eventName:" + eventName + ", properties: " + eventParams);
        // A null or empty parameter string sends the event without properties.
        if (TextUtils.isEmpty(eventParams)) {
            XDGCommon.trackEvent(eventName);
            return;
        }
        Map<String, Object> inner = null;

        // Parses the properties JSON into a Map through a TypeToken. Malformed JSON is only logged
        // as a warning.
        try {
            Type type = new TypeToken<Map<String, Object>>() {
            }.getType();
            inner = GsonUtils.getGson().fromJson(eventParams, type);
        } catch (Exception e) {
            TDSLogger.w("trackEventWithProperties no properties send due to error: " + e.getMessage());
        }

        // After a parse failure inner is still null, so the event is still tracked, with a null
        // properties map rather than being dropped.
        XDGCommon.trackEvent(eventName, inner);
    }

}
