/*
 * Public static entry point for game code. Every method except getVersionName forwards its
 * arguments to the single AbstractTDS instance and returns its result unchanged. The two
 * exceptions to plain forwarding are trackRole, which reorders arguments, and report, which
 * supplies an empty content argument. No method holds state of its own, so whatever init or
 * initWithConfig sets up in the shared instance is what every later call here works against, and
 * isInitialized reads that state back.
 */
package com.xd.intl.common;

import android.app.Activity;

import com.xd.intl.common.bean.XDGAgreement;
import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.intl.common.callback.Callback;
import com.xd.intl.common.callback.IExitCallback;
import com.xd.intl.common.callback.XDGInitCallback;

import java.util.List;
import java.util.Map;

/**
 * SDK 代理对外接口
 *
 */
public class XDGSDK {

    /**
     * With the shown BuildConfig values this returns "6.17.3 ( 6017003 )", spaces inside the
     * parentheses included.
     */
    public static String getVersionName() {
        return BuildConfig.SDK_VERSION_NAME + " ( " + BuildConfig.SDK_VERSION_CODE + " )";
    }

    public static void init(Activity activity, final XDGInitCallback initCallback) {
        AbstractTDS.instance().init(activity, initCallback);
    }

    public static void initWithConfig(Activity activity, XDConfig config, XDGInitCallback initCallback) {
        AbstractTDS.instance().initWithConfig(activity, config, initCallback);
    }

    public static boolean isInitialized() {
        return AbstractTDS.instance().isInitialized();
    }

    public static void getRegionInfo(Callback<XDGRegionInfo> callback) {
        AbstractTDS.instance().getRegionInfo(callback);
    }

    public static void setExitHandler(IExitCallback exitCallback) {
        AbstractTDS.instance().setExitHandler(exitCallback);
    }

    public static void setLanguage(int lang) {
        AbstractTDS.instance().setLanguage(lang);
    }

    public static void trackUser() {
        AbstractTDS.instance().trackUser();
    }

    public static void trackUser(String userId) {
        AbstractTDS.instance().trackUser(userId);
    }

    public static void trackEvent(String event) {
        AbstractTDS.instance().trackEvent(event);
    }

    public static void trackEvent(String event, Map<String, Object> properties) {
        AbstractTDS.instance().trackEvent(event, properties);
    }

    public static void trackAchievement() {
        AbstractTDS.instance().trackAchievement();
    }

    /***
     * 给统计层使用
     * @param userId 角色ID
     * @param userRoleName 角色名称
     * @param serverId 服务器ID
     * @param roleLevel 角色等级
     */
    public static void trackRole(String userId, String userRoleName, String serverId, int roleLevel) {
        // The public order is (userId, userRoleName, serverId, roleLevel) but
        // AbstractTDS.trackRole expects (roleId, serverId, roleName, roleLevel), so the second and
        // third arguments swap here; passing them straight through would send the role name as the
        // server id.
        AbstractTDS.instance().trackRole(userId, serverId, userRoleName, roleLevel);
    }

    public static void report(String sceneName, String requestId, String gameUserId) {
        // Callers cannot pass content; the fourth argument given to the shared instance is always
        // the empty string.
        AbstractTDS.instance().report(sceneName, requestId, gameUserId, "");
    }

    public static void storeReview() {
        AbstractTDS.instance().storeReview();
    }

    /***
     * 创建角色
     *
     */
    public static void eventCreateRole() {
        AbstractTDS.instance().eventCreateRole();
    }

    /***
     * 完成新手引导
     *
     */
    public static void eventCompletedTutorial() {
        AbstractTDS.instance().eventCompletedTutorial();
    }

    /**
     * The three push getters and three setters map one-to-one onto the shared instance, so the
     * overall switch and its day and night variants are all read and written there.
     */
    public static boolean isCurrentUserPushServiceEnable() {
        return AbstractTDS.instance().isCurrentUserPushServiceEnable();
    }

    public static boolean isCurrentUserDayPushServiceEnable() {
        return AbstractTDS.instance().isCurrentUserDayPushServiceEnable();
    }

    public static boolean isCurrentUserNightPushServiceEnable() {
        return AbstractTDS.instance().isCurrentUserNightPushServiceEnable();
    }

    public static void setCurrentUserPushServiceEnable(boolean enable) {
        AbstractTDS.instance().setCurrentUserPushServiceEnable(enable);
    }

    public static void setCurrentUserDayPushServiceEnable(boolean enable) {
        AbstractTDS.instance().setCurrentUserDayPushServiceEnable(enable);
    }

    public static void setCurrentUserNightPushServiceEnable(boolean enable) {
        AbstractTDS.instance().setCurrentUserNightPushServiceEnable(enable);
    }

    public static void setAFCustomerId(String customerUserId) {
        AbstractTDS.instance().setAFCustomerId(customerUserId);
    }

    /**
     * The list comes straight from the shared instance; this wrapper neither copies nor filters
     * it.
     */
    public static List<XDGAgreement> getAgreementList() {
        return AbstractTDS.instance().getAgreementList();
    }

    public static void showDetailAgreement(String agreementId) {
        AbstractTDS.instance().showDetailAgreement(agreementId);
    }
}
