/*
 * Contract for the SDK's shared common features: initialisation with a completion callback, event
 * and role tracking, language choice, opening and preloading web pages, store review and an AF
 * customer ID.
 */
package com.xd.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.xd.intl.common.callback.WebActionCallback;
import com.xd.intl.common.callback.XDGInitCallback;
import com.xd.sdk.common.data.model.InitParams;
import com.xd.sdk.common.entities.RoleInfo;

import java.util.Map;

import org.json.JSONException;

/**
 * 全局 component 基础公共能力。
 */
public interface ICommonFeatures {
    void initSDK(Activity activity, InitParams initParams, XDGInitCallback callback);

    boolean isInitialized();

    void trackEvent(String eventId, Map<String, ?> params);

    /**
     * Declared to throw JSONException, so callers must catch or propagate it.
     */
    void trackRole(RoleInfo roleInfo) throws JSONException;

    void setLanguage(int languageId);

    void openWebPage(Activity activity, String url, WebActionCallback callback);

    void preloadWebPage(Activity activity, String url);

    void storeReview(Context context);

    /** 设置AF客户ID。 */
    void setAFCustomerId(String afCustomerId);
}
