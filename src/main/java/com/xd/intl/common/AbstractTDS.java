/*
 * Defines the full set of operations the SDK exposes as abstract methods: initialisation, region
 * lookup, exit handling, language, analytics tracking, reporting, store review, push-notification
 * switches and agreements. instance() hands out one shared implementation, an XDCommonCore built
 * inside the nested Holder class, so every caller works on the same object and its state.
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
 * SDK 代理
 *
 */
abstract class AbstractTDS {

    /**
     * Reading Holder.sInstance triggers initialisation of Holder on first use, and later calls
     * return that same object.
     */
    public static AbstractTDS instance() {
        return Holder.sInstance;
    }

    public abstract void init(Activity activity, final XDGInitCallback initCallback);

    public abstract void initWithConfig(Activity activity, XDConfig config, XDGInitCallback initCallback);

    public abstract boolean isInitialized();

    public abstract void getRegionInfo(Callback<XDGRegionInfo> callback);

    public abstract void setExitHandler(IExitCallback exitCallback);

    public abstract void setLanguage(int lang);

    public abstract void trackUser();

    public abstract void trackUser(String userId);

    public abstract void trackEvent(String event);

    public abstract void trackEvent(String event, Map<String, Object> properties);

    public abstract void trackAchievement();

    /**
     * Parameter order here is roleId, serverId, roleName, roleLevel; the public wrapper takes the
     * name before the server and reorders them.
     */
    public abstract void trackRole(String roleId, String serverId, String roleName, int roleLevel);

    public abstract void report(String sceneName, String requestId, String gameUserId, String content);

    public abstract void storeReview();

    public abstract void eventCreateRole();

    public abstract void eventCompletedTutorial();

    public abstract boolean isCurrentUserPushServiceEnable();

    public abstract boolean isCurrentUserDayPushServiceEnable();

    public abstract boolean isCurrentUserNightPushServiceEnable();

    public abstract void setCurrentUserPushServiceEnable(boolean enable);

    public abstract void setCurrentUserDayPushServiceEnable(boolean enable);

    public abstract void setCurrentUserNightPushServiceEnable(boolean enable);

    public abstract void setAFCustomerId(String customerUserId);

    public abstract List<XDGAgreement> getAgreementList();

    public abstract void showDetailAgreement(String agreementId);

    static class Holder {
        /**
         * Built once, by the JVM's static initialisation of Holder, not when AbstractTDS itself is
         * loaded.
         */
        private static AbstractTDS sInstance = new XDCommonCore();
    }
}
