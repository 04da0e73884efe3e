/*
 * Sends privacy-agreement prompt and consent events to the cloud log, each tagged "sdkprotocol"
 * and carrying a session ID. loginAskPrivacy starts a new random session ID, and loginAgreePrivacy
 * reuses the latest one, which ties a consent to the prompt before it. If agree is logged before
 * any ask, it carries the initial session value. One shared instance is created lazily with
 * double-checked locking.
 */
package com.xd.intl.common.tracker.aliyun;

import com.xd.sdk.core.analytics.aliyun.CloudLogHelper;
import com.xd.sdk.core.analytics.aliyun.CloudLogProperties;
import com.xd.sdk.core.utils.EnvHelper;
import com.xd.intl.common.utils.TDSLogger;

import java.util.UUID;

/**
 * 用于统计隐私协议的行为
 */
public class AgreementLogger {

    private static final String log_tag = "sdkprotocol";
    /**
     * Shared by every event from this instance; it is replaced only by loginAskPrivacy.
     */
    private String event_session_id = "";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AgreementLogger INSTANCE;

    private AgreementLogger() {
    }

    public static AgreementLogger getInstance() {
        if (INSTANCE == null) {
            synchronized (AgreementLogger.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AgreementLogger();
                }
            }
        }
        return INSTANCE;
    }

    private CloudLogProperties generateCloudLogProperties() {
        CloudLogProperties properties = new CloudLogProperties();
        properties.set( "tag", log_tag );
        properties.set( "event_session_id", event_session_id );
        return properties;
    }

    private void logEvent(String eventName, CloudLogProperties properties){
        // The log ID joins the session ID, the event name and the current millisecond time, so two
        // events in one session differ by name or by time.
        properties.set("logid", event_session_id + eventName + System.currentTimeMillis());
        properties.set("name", eventName);
        CloudLogHelper.logEvent(properties);
        TDSLogger.i("send log event : " + eventName);
    }

    public void loginAskPrivacy(int popupType, String account, String region, String a_version) {
        event_session_id = UUID.randomUUID().toString();
        if (EnvHelper.isLogDebuggable()) {
            TDSLogger.d("loginAskPrivacy call: " + event_session_id);
        }
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("popup_type", popupType);
        // Null arguments are sent as empty strings, so every field is always present.
        properties.set("account", account==null?"":account);
        properties.set("a_region", region==null?"":region);
        properties.set("a_version", a_version==null?"":a_version);
        logEvent("sdkprotocol_privacy_ask", properties);
    }

    public void loginAgreePrivacy(int popupType, String account, String region, String a_version, String extras) {
        CloudLogProperties properties = generateCloudLogProperties();
        properties.set("popup_type", popupType);
        properties.set("account", account==null?"":account);
        properties.set("a_region", region==null?"":region);
        properties.set("a_version", a_version==null?"":a_version);
        properties.set("extras", extras==null?"":extras);
        logEvent("sdkprotocol_privacy_agree", properties);
    }
}
