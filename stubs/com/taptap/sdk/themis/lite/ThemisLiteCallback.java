package com.taptap.sdk.themis.lite;

/** Stand-in for the maker's device-id library's answer. */
public interface ThemisLiteCallback {
    void tdidCallback(String tdid);

    void gidDataCallback(String gidData);
}
