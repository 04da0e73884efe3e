package com.tds.tapdb;

import android.content.Context;

import com.tds.common.isc.IscMethod;
import com.tds.common.isc.IscService;
import com.tds.tapdb.sdk.TapDB;

/**
 * Stand-in for the maker's game-analytics library's service that other modules call by name
 * through the service registry ("TapDB"). The stand-in keeps one device id (TapDB.getDeviceId),
 * which answers both the cached TapDB device id and the TapTap device id.
 */
@IscService("TapDB")
public class IscTapDBService {
    @IscMethod("getTapDBDeviceIdCache")
    public static String getTapDBDeviceIdCache(Context context) {
        return TapDB.getDeviceId(context);
    }

    @IscMethod("getTapTapDID")
    public static String getTapTapDID(Context context) {
        return TapDB.getDeviceId(context);
    }
}
