package com.taptap.sdk.themis.lite;

import java.util.UUID;

/** Stand-in for the maker's device-id library: the device id (tdid) is made once and kept for the process. */
public class ThemisLite {
    private static String tdid;

    public static void InitThemis_v3(String clientId, ThemisLiteCallback callback, String extra, long timeoutMillis) {
        String id;
        synchronized (ThemisLite.class) {
            if (tdid == null) {
                tdid = UUID.randomUUID().toString();
            }
            id = tdid;
        }
        callback.tdidCallback(id);
    }
}
