/*
 * Core bridge for native callers. It initializes the SDK, sets and reads the language, opens or
 * preloads web pages, logs and tracks events, and exposes helpers for request signing and JSON
 * conversion. Methods that start initialization or open pages post a Runnable to the main Looper's
 * Handler and return at once; their results arrive later through onInitSDKCompleted or
 * onOpenWebPageCompleted with the caller's callbackId. Most other methods call the SDK
 * synchronously on the caller's thread. onCreate and onResume share the width and height fields:
 * onCreate records the real screen size when in landscape, and onResume later resizes a view to
 * that size, so onCreate must run first for onResume to have any effect.
 */
package com.xd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.xd.sdk.common.XDGCommon;
import com.xd.intl.common.base.Lang;
import com.xd.intl.common.callback.WebActionCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.data.model.PackageType;
import com.xd.sdk.common.entities.RoleInfo;
import com.xd.intl.common.net.CommonParameterManager;
import com.xd.sdk.common.utils.Res;
import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.sdk.core.utils.FileUtils;
import com.xd.sdk.core.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 核心模块
 */
public class XDGCommonUE {

    public static Activity tmpActivity;

    /**
     * Real display size captured by onCreate in landscape. The value -1 means nothing has been
     * captured and makes onResume do nothing.
     */
    private static int width = -1;
    private static int height = -1;

    private static void print(String msg) {
        String TAG = "==XDGSDK==C";
        Log.i(TAG, msg);
    }

    /**
     * @param channel     渠道
     * @param packageType 包类型
     * @param language    语言
     * @param gamePhase   游戏测试阶段
     */
    public static void initSDK(Activity activity, String channel, String packageType, int language, String gamePhase, Map<String, Object> map, int callbackId) {
        // Posting to the main Looper makes initSDK return immediately. The outcome arrives later
        // through onInitSDKCompleted, including the failure path in the catch block.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    InitParams.Builder builder = InitParams.newBuilder();
                    builder.setLanguage(language);
                    // A null or empty channel becomes an empty string, so the builder never
                    // receives null; gamePhase below follows the same rule.
                    builder.setChannelName(TextUtils.isEmpty(channel) ? "" : channel); // 设备分渠道
                    builder.setGamePhase(!TextUtils.isEmpty(gamePhase) ? gamePhase : ""); // 游戏测试阶段
                    // A null or blank package type leaves the builder's default untouched.
                    // Otherwise, any value containing GooglePlay, for example "GooglePlayStore",
                    // selects PackageType.GooglePlay, and anything else, for example "Standard",
                    // selects Normal.
                    if (packageType != null && !packageType.trim().isEmpty()) {
                        builder.setPackageType(packageType.contains("GooglePlay") ? PackageType.GooglePlay : PackageType.Normal);
                    }
                    JSONObject json = new JSONObject();
                    // The map goes through Gson to a JSON string and then into org.json, because
                    // setDBProperties takes a JSONObject. A null or empty map leaves an empty
                    // JSONObject rather than null.
                    if (map != null && !map.isEmpty()) {
                        String jsonStr = GsonUtils.obj2Json(map);
                        json = new JSONObject(jsonStr);
                    }
                    builder.setDBProperties(json); // 游戏后台设置项
                    InitParams params = builder.build();
                    XDGCommon.initSDK(activity, params, new XDGInitCallback() {
                        @Override
                        public void initCallback(boolean success, String msg) {
                            onInitSDKCompleted(success, msg, callbackId);
                        }
                    });
                } catch (Exception e) {
                    onInitSDKCompleted(false, "Init Params Exception", callbackId);
                }
            }
        });
    }

    /**
     * 判断 XDGCommon 是否已初始化
     */
    public static boolean isInitialized() {
        return XDGCommon.isInitialized();
    }

    public static void setLanguage(int language) {
        print("点击设置语言:"+language);
        XDGCommon.setLanguage(language);
    }

    public static int getLanguage() {
        // Converts the language held by Res into an integer code through Lang.getLangType, read
        // synchronously.
        return Lang.getLangType(Res.INSTANCE.getLang());
    }

    /**
     * 打开网页
     */
    public static void openWebPage(Activity activity, String url, int callbackId) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XDGCommon.openWebPage(activity, url, new WebActionCallback() {
                    @Override
                    public void onAction(int i, Map<String, ?> map) {
                        // The action's parameter map is serialized to a JSON string before it
                        // crosses to native code, so the native side parses JSON rather than
                        // handling a Java Map.
                        onOpenWebPageCompleted(i, GsonUtils.obj2Json(map), callbackId);
                    }
                });
            }
        });
    }

    public static void storeReview(Activity activity) {
        print("点击 storeReview");
        XDGCommon.storeReview(activity);
    }

    /**
     * 埋点事件
     */
    public static String logCommonEvent(Map<String, Object> params) {
        // Returns whatever string CloudLogHelper.logEvent produces, synchronously on the calling
        // thread.
        return CloudLogHelper.logEvent(params);
    }

    public static void trackEvent(String eventId, Map<String, Object> eventProperties) {
        print("点击trackEvent"+eventId);
        XDGCommon.trackEvent(eventId, eventProperties);
    }

    public static void trackRole(String roleEvent, String roleId, String roleName, int roleLevel, String serverId) throws JSONException {
        print("点击 trackRole:" + roleEvent+" roleId:"+roleId+" roleName:"+roleName+" level:"+roleLevel);
        // roleEvent appears only in the log line above and is not passed to the SDK; unlike the
        // account bridge's RoleInfo builders, this one also sets roleLevel.
        XDGCommon.trackRole(RoleInfo.newBuilder()
                .setRoleId(roleId)
                .setRoleName(roleName)
                .setRoleLevel(roleLevel)
                .setServerId(serverId)
                .setExtra(serverId).build());
    }

    public static void preloadWebPage(Activity activity, String url) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XDGCommon.preloadWebPage(activity, url);
            }
        });
    }

    public static String getSDKVersionName() {
        String versionName = XDGCommon.getSDKVersionName();
        print("点击 getSDKVersionName: "+versionName);
        return versionName;
    }

    public static void onCreate(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics reports the full physical display size. A portrait start leaves width and
        // height untouched, so a later landscape onCreate overwrites them and a portrait one keeps
        // the earlier values.
        display.getRealMetrics(outMetrics);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            width = outMetrics.widthPixels;
            height = outMetrics.heightPixels;
        }
    }

    public static void onStop(Activity activity) { }

    public static void onResume(View view, Activity activity) {
        // The stored size is applied only when both values are positive and width >= height. For
        // example, 2400x1080 sets the view's layout params to 2400 by 1080, while the initial -1
        // values skip this step.
        if (width > 0 && height > 0) {
            if (width >= height) {
                view.getLayoutParams().width = width;
                view.getLayoutParams().height = height;
            }
        }
    }

    public static String getXDConfigJsonStr(Activity activity){
        // Reads the assets file whose name EnvHelper currently holds, so updateConfigFileName must
        // be called first for a different file to be read.
        String gameConfigFileName = EnvHelper.getConfigFileName();
        return FileUtils.getJsonFromAssetsFile(activity,gameConfigFileName);
    }

    public static void setTargetCountryOrRegion(String region) {
        EnvHelper.setTargetCountryOrRegion(region);
    }

    public static void updateConfigFileName(String fileName) {
        EnvHelper.updateConfigFileName(fileName);
    }

    public static void setAgreementUIEnable(boolean enable) {
        EnvHelper.setAgreementUIEnable(enable);
    }

    /**
     * Implemented in native code via JNI; the message and params arrive as plain strings.
     */
    public native static void onInitSDKCompleted(boolean success, String message, int callbackId);
    public native static void onOpenWebPageCompleted(int action, String params, int callbackId);

    /**
     * Both request helpers delegate to the CommonParameterManager singleton and pass the caller's
     * timeStamp through, so the time used comes from the native side rather than being read here.
     */
    public static String getAuthorization(String urlIn, String method, long timeStamp) {
        return CommonParameterManager.getInstance().getRequestAuthorizationHeaderString(urlIn, method, timeStamp);
    }

    public static String getCommonQueryString(String urlIn, long timeStamp) {
        return CommonParameterManager.getInstance().buildNewRequestUrlString(urlIn, timeStamp);
    }

    public static String mapToJson(Map map) {
        return GsonUtils.obj2Json(map);
    }

    public static Map jsonToMap(String json) {
        // Always deserializes into a HashMap through GsonUtils, whatever the JSON contains.
        return GsonUtils.json2Obj(json, HashMap.class);
    }
}
