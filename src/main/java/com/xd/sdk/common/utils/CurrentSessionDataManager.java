package com.xd.sdk.common.utils;

import com.xd.sdk.common.bean.XDGRegionInfo;
import com.xd.sdk.core.utils.SP;

import java.util.UUID;

/**
 * Values that hold for this run of the game: the KR push choices made in the agreement dialog
 * and the device's guest id.
 */
public class CurrentSessionDataManager {
    private static final String SP_NAME = "xd_session_data";
    private static final String KEY_GUEST_UNIQUE_ID = "guest_unique_id";
    private static final CurrentSessionDataManager instance = new CurrentSessionDataManager();

    private boolean krOptionalDayPushSelected;
    private boolean krOptionalNightPushSelected;
    private boolean krOptionalRuleSelected;

    public static CurrentSessionDataManager getInstance() {
        return instance;
    }

    public boolean isKrOptionalDayPushSelected() {
        return krOptionalDayPushSelected;
    }

    public void setKrOptionalDayPushSelected(boolean selected) {
        krOptionalDayPushSelected = selected;
    }

    public boolean isKrOptionalNightPushSelected() {
        return krOptionalNightPushSelected;
    }

    public void setKrOptionalNightPushSelected(boolean selected) {
        krOptionalNightPushSelected = selected;
    }

    /** The push row of the older agreement dialog for KR. */
    public boolean isKrOptionalRuleSelected() {
        return krOptionalRuleSelected;
    }

    public void setKrOptionalRuleSelected(boolean selected) {
        krOptionalRuleSelected = selected;
    }

    /** The region found for this device by the IP lookup, or null before it answered. */
    public XDGRegionInfo getCurSessionRegionInfo() {
        return LocalCacheManager.getRegionInfoCache();
    }

    /** A random id made once for this installation and kept. */
    public synchronized String getGuestUniqueID() {
        SP sp = SP.getSP(SP_NAME);
        String id = sp.getString(KEY_GUEST_UNIQUE_ID, "");
        if (id == null || id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.putString(KEY_GUEST_UNIQUE_ID, id);
        }
        return id;
    }
}
