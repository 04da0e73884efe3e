package com.taptap.sdk;

/** Stand-in for the maker's SDK 3 login regions; the web login's page sits on a placeholder host. */
public enum RegionType {
    CN("https://accounts.cn.example/authorize");

    private final String authorizeUrl;

    RegionType(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }

    public String authorizeUrl() {
        return authorizeUrl;
    }
}
