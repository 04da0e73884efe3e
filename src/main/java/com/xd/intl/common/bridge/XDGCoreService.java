/*
 * Declares the old common module's operations as commands an engine reaches through the bridge,
 * which matches each call to the name given in its BridgeMethod annotation. The four commands that
 * return a value (getDid, isInitialized, getSDKVersionName, isCurrentUserPushServiceEnable) answer
 * at once. The four that take an IBridgeCallback (initSDK, getRegionInfo, setExitHandler,
 * getAgreementList) receive their answer through that callback instead. The other commands return
 * nothing.
 */
package com.xd.intl.common.bridge;

import android.app.Activity;

import com.xd.sdk.enginebridge.IBridgeCallback;
import com.xd.sdk.enginebridge.IBridgeService;
import com.xd.sdk.enginebridge.annotation.BridgeMethod;
import com.xd.sdk.enginebridge.annotation.BridgeService;

import org.json.JSONException;

/**
 * The older common module's operations as engine-bridge commands of the service "XDGCoreService",
 * each under its method's name.
 */
@BridgeService("XDGCoreService")
public interface XDGCoreService extends IBridgeService {
    @BridgeMethod("getDid")
    String getDid();

    /**
     * Takes both the host activity and a callback, so the engine learns the outcome of setup
     * through the callback rather than a return value.
     */
    @BridgeMethod("initSDK")
    void initSDK(Activity activity, IBridgeCallback callback);

    @BridgeMethod("showLoading")
    void showLoading(Activity activity);

    @BridgeMethod("hideLoading")
    void hideLoading();

    /**
     * Takes an int rather than a boolean, unlike setCurrentUserPushServiceEnable, so the engine
     * passes a number here.
     */
    @BridgeMethod("setLogDebuggable")
    void setLogDebuggable(int enable);

    @BridgeMethod("updateConfigFileName")
    void updateConfigFileName(String filename);

    @BridgeMethod("disableAgreementUI")
    void disableAgreementUI();

    @BridgeMethod("setCurrentUserPushServiceEnable")
    void setCurrentUserPushServiceEnable(boolean enable);

    @BridgeMethod("isInitialized")
    boolean isInitialized();

    @BridgeMethod("getSDKVersionName")
    String getSDKVersionName();

    @BridgeMethod("isCurrentUserPushServiceEnable")
    boolean isCurrentUserPushServiceEnable();

    @BridgeMethod("setTargetCountryOrRegion")
    void setTargetCountryOrRegion(String targetCountryOrRegion);

    @BridgeMethod("getRegionInfo")
    void getRegionInfo(IBridgeCallback callback);

    @BridgeMethod("customerId")
    void customerId(String cId);

    @BridgeMethod("report")
    void report(String localEvent, String roleId, String roleName);

    @BridgeMethod("setLanguage")
    void setLanguage(int language);

    @BridgeMethod("setExitHandler")
    void setExitHandler(IBridgeCallback callback);

    @BridgeMethod("trackUser")
    void trackUser(String userId);

    /**
     * This is the only command declared to throw a checked exception, JSONException, which reaches
     * whoever invokes trackRole.
     */
    @BridgeMethod("trackRole")
    void trackRole(String serverId, String roleId, String roleName, int roleLevel) throws JSONException;

    @BridgeMethod("loginSuccessEvent")
    void loginSuccessEvent();

    @BridgeMethod("loginFailEvent")
    void loginFailEvent(String reason);

    @BridgeMethod("storeReview")
    void storeReview();

    @BridgeMethod("eventCreateRole")
    void eventCreateRole();

    @BridgeMethod("trackAchievement")
    void trackAchievement();

    @BridgeMethod("eventCompletedTutorial")
    void eventCompletedTutorial();

    @BridgeMethod("getAgreementList")
    void getAgreementList(IBridgeCallback callback);

    @BridgeMethod("showDetailAgreement")
    void showDetailAgreement(String agreementName);

    /**
     * The event's parameters arrive as one string, not a map.
     */
    @BridgeMethod("trackEvent")
    void trackEvent(String eventName, String eventParams);
}
