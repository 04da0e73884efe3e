package com.xd.sdk.support.bean;

/**
 * The support page the server picked: its url, and whether it is the SDK's own page (isXD) or
 * the support dialog's.
 */
public class SupportBean {
    private String url;
    private boolean isXD;

    public String getUrl() {
        return url;
    }

    public boolean isXD() {
        return isXD;
    }
}
