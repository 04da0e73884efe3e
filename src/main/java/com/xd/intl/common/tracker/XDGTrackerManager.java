/*
 * Routes analytics events from game code to TapDB and to a third-party tracking service reached
 * through IscServiceManager. The holder class creates one instance lazily. init must run first and
 * reads once whether TapDB is enabled in XDConfig; until then trackEvent logs an error and drops
 * each event. The helper methods build parameter maps under DefaultTrackEvent or
 * XDGAppEventParameterName keys and all end in trackEvent, which sends to TapDB when enabled and
 * then always to the "XDThirdTrack" service.
 */
package com.xd.intl.common.tracker;

import com.tds.common.isc.IscException;
import com.tds.common.isc.IscServiceManager;
import com.tds.tapdb.sdk.TapDB;
import com.xd.intl.common.XDConfig;
import com.xd.sdk.common.bean.XDGUser;
import com.xd.intl.common.global.GlobalUserStore;
import com.xd.intl.common.utils.TDSLogger;
import com.xd.intl.common.utils.XDConfigManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XDGTrackerManager {
    /**
     * Set by the first init call; trackEvent ignores events while it is false.
     */
    private boolean initialized = false;
    /**
     * Fixed when init first runs; later config changes are not seen.
     */
    private boolean enableTapDB = false;

    private XDGTrackerManager() {

    }

    public static XDGTrackerManager getInstance() {
        return TrackerManagerHolder.INSTANCE;
    }

    /**
     * Chooses a TapDB call by event name. User and payment events become setUser,
     * setName/setServer/setLevel or onCharge. Tutorial, create-role and purchase events send
     * nothing to TapDB. Any other event, such as tds_archivement, is sent as a custom event with
     * params converted to JSON.
     */
    private void tapDBRealTrack(String event, Map<String, Object> params) {
        if (event.equals(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID)) {
            // String.valueOf turns a missing user id into the text "null" rather than failing.
            TapDB.setUser(String.valueOf(params.get(DefaultTrackEvent.TRACK_KEY_USER_ID)));
        } else if (event.equals(DefaultTrackEvent.TRACK_EVENT_USER)) {
            try {
                // Only keys present in the map are applied, and the role id is never passed to
                // TapDB. A value of the wrong type throws ClassCastException, which is logged, and
                // the setters after it are skipped.
                if (params.containsKey(DefaultTrackEvent.TRACK_KEY_ROLE_NAME)) {
                    TapDB.setName((String) params.get(DefaultTrackEvent.TRACK_KEY_ROLE_NAME));
                }
                if (params.containsKey(DefaultTrackEvent.TRACK_KEY_SERVER_ID)) {
                    TapDB.setServer((String) params.get(DefaultTrackEvent.TRACK_KEY_SERVER_ID));
                }
                if (params.containsKey(DefaultTrackEvent.TRACK_KEY_LEVEL)) {
                    TapDB.setLevel((Integer) params.get(DefaultTrackEvent.TRACK_KEY_LEVEL));
                }
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (event.equals(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION)) {
            // do nothing
        } else if (event.equals(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE)) {
            // do nothing
        } else if (event.equals(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS)) {
            try {
                // The price string is converted to minor units, so "12.5" gives 1250. A null or
                // non-numeric price throws, and the charge is logged and not sent.
                TapDB.onCharge((String) params.get(DefaultTrackEvent.TRACK_KEY_ORDER_ID),
                        (String) params.get(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID),
                        (long)(Float.parseFloat((String) params.get(DefaultTrackEvent.TRACK_KEY_PRICE)) * 100),
                        (String) params.get(DefaultTrackEvent.TRACK_KEY_CURRENCY),
                        "");
            } catch (Exception e) {
                TDSLogger.e(e.getMessage());
            }
        } else if (event.equals(XDGAppEventType.XDG_EVENT_ADJ_PURCHASE)) {
            // do nothing
        } else {
            // A null params map is sent as a null JSON object; a map that fails to convert is also
            // sent as null after the error is logged.
            JSONObject json = null;
            if (params != null) {
                try {
                    json = new JSONObject(params);
                } catch (Exception e) {
                    TDSLogger.e("TapDB trackEvent parse map error: " + e.getMessage());
                }
            }
            TapDB.trackEvent(event, json);
        }

    }


    /**
     * Sends an empty map. TapDB ignores this event, so only the third-party service receives it;
     * eventCreateRole below behaves the same way.
     */
    public void eventCompletedTutorial() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_TUTORIAL_COMPLETION, new HashMap<String, Object>());
    }

    public void eventCreateRole() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_CREATE_ROLE, new HashMap<String, Object>());
    }

    public void init() {
        if (initialized) {
            TDSLogger.w("TrackManager init should called only once!");
            return;
        }
        // 判断 TapDB 是否启用
        XDConfig xdConfig = XDConfigManager.getInstance().getXdConfig();
        // Both the config and its tapSdkConfig must be present; otherwise TapDB stays off.
        enableTapDB = (xdConfig != null && xdConfig.tapSdkConfig != null && xdConfig.tapSdkConfig.tapDBConfig.enable);
        initialized = true;
    }
    /**
     * Forwarded straight to the third-party service without checking init; a service error is only
     * logged.
     */
    public void setAFCustomerId(String customerId) {
        try {
            IscServiceManager.service("XDThirdTrack")
                    .method("setAFCustomerId")
                    .call(customerId);
        } catch (IscException e) {
            TDSLogger.w("setAFCustomerId error: " + e.getMessage());
        }
    }

    public void trackAchievement() {
        trackEvent(DefaultTrackEvent.TRACK_EVENT_ARCHIVEMENT);
    }

    public void trackEvent(String event) {
        trackEvent(event, new HashMap<String, Object>());
    }

    /**
     * TapDB gets the event before the third-party service, and the same map object goes to both.
     */
    public void trackEvent(String event, Map<String, Object> params) {
        if (!initialized) {
            TDSLogger.e("trackerManager not initialized");
            return;
        }
        if (enableTapDB) {
            tapDBRealTrack(event, params);
        }
        // 第三方事件上报
        try {
            // Third-party delivery does not depend on enableTapDB. An ISC lookup or call error is
            // logged as a warning and does not propagate.
            IscServiceManager.service("XDThirdTrack")
                    .method("trackThirdEvent")
                    .call(event, params);
        } catch (IscException e) {
            TDSLogger.w("track third event error: " + e.getMessage());
        }
    }

    /**
     * The price stays a string here; tapDBRealTrack parses it into minor units.
     */
    public void trackPaymentSuccess(String productId, String price, String orderId, String currency) {
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_PRODUCT_ID, productId);
        params.put(DefaultTrackEvent.TRACK_KEY_PRICE, price);
        params.put(DefaultTrackEvent.TRACK_KEY_ORDER_ID, orderId);
        params.put(DefaultTrackEvent.TRACK_KEY_CURRENCY, currency);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_PAYMENT_SUCCESS, params);
    }

    /**
     * Uses the xdg_key_* names and the TDSG_ADJ_REVENUE event, which tapDBRealTrack skips, so this
     * purchase reaches only the third-party service.
     */
    public void trackPurchaseEvent(String orderId, String productId, String revenue, String currency, String quantity) {
        Map<String, Object> params = new HashMap<>();
        params.put(XDGAppEventParameterName.EVENT_PARAM_ORDER_ID, orderId);
        params.put(XDGAppEventParameterName.EVENT_PARAM_PRODUCT_ID, productId);
        params.put(XDGAppEventParameterName.EVENT_PARAM_REVENUE, revenue);
        params.put(XDGAppEventParameterName.EVENT_PARAM_CURRENCY, currency);
        params.put(XDGAppEventParameterName.EVENT_PARAM_QUANTITY, quantity);
        trackEvent(XDGAppEventType.XDG_EVENT_ADJ_PURCHASE, params);
    }

    public void trackUser() {
        // Nothing is sent when no user is signed in. singletonMap gives an immutable map, so
        // receivers cannot add to it.
        XDGUser user = GlobalUserStore.INSTANCE.getCurrentXDUser();
        if (user != null) {
            trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, Collections.<String, Object>singletonMap(DefaultTrackEvent.TRACK_KEY_USER_ID, user.getId()));
        }
    }

    public void trackUser(String userId) {
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_USER_ID, userId);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER_BY_ID, params);
    }

    public void trackUser(String roleId, String roleName, String serverId, int level) {
        // 切换角色
        Map<String, Object> params = new HashMap<>();
        params.put(DefaultTrackEvent.TRACK_KEY_ROLE_ID, roleId);
        params.put(DefaultTrackEvent.TRACK_KEY_ROLE_NAME, roleName);
        params.put(DefaultTrackEvent.TRACK_KEY_SERVER_ID, serverId);
        // The level is boxed to Integer, which matches the (Integer) cast in tapDBRealTrack.
        params.put(DefaultTrackEvent.TRACK_KEY_LEVEL, level);
        trackEvent(DefaultTrackEvent.TRACK_EVENT_USER, params);
    }

    public interface TapLoginDelegate {
        void setUser(String userId, String userName, int level);
    }

    /**
     * Creation is deferred until getInstance first loads this class, and JVM class initialization
     * makes it happen only once.
     */
    private static class TrackerManagerHolder {
        public static XDGTrackerManager INSTANCE = new XDGTrackerManager();
    }

    /**
     * 默认的打点事件
     */
    public static class DefaultTrackEvent {
        /**
         * Event names that tapDBRealTrack compares against; the TRACK_KEY constants below are the
         * map keys that the helpers write and tapDBRealTrack reads.
         */
        public static final String TRACK_EVENT_USER = "tds_user";
        public static final String TRACK_EVENT_USER_BY_ID = "tds_user_with_id";
        public static final String TRACK_EVENT_TUTORIAL_COMPLETION = "tds_tutorial_completion";
        public static final String TRACK_EVENT_CREATE_ROLE = "tds_create_role";
        public static final String TRACK_EVENT_PAYMENT_SUCCESS = "tds_payment_success";
        public static final String TRACK_EVENT_ARCHIVEMENT = "tds_archivement";
        public static final String TRACK_EVENT_APPSFLYER_INSTALL = "install";


        public static final String TRACK_KEY_ROLE_ID = "tds_key_role_id";
        public static final String TRACK_KEY_ROLE_NAME = "tds_key_role_name";
        public static final String TRACK_KEY_SERVER_ID = "tds_key_server_id";
        public static final String TRACK_KEY_LEVEL = "tds_key_level";
        public static final String TRACK_KEY_TUTORIAL_ID = "tds_key_tutorial_id";
        public static final String TRACK_KEY_ORDER_ID = "tds_key_order_id";
        public static final String TRACK_KEY_PRODUCT_ID = "tds_key_product_id";
        public static final String TRACK_KEY_PRICE = "tds_key_price";
        public static final String TRACK_KEY_CURRENCY = "tds_key_currency";
        public static final String TRACK_KEY_USER_ID = "tds_key_user_id";
    }
}
