package com.kwai.opensdk.sdk.model.base;

/** Stand-in for the Kuaishou open SDK's request base. */
public abstract class BaseReq {
    public String transaction;
    public String sessionId;
    public String[] platformArray;

    public void setPlatformArray(String[] platformArray) {
        this.platformArray = platformArray;
    }
}
