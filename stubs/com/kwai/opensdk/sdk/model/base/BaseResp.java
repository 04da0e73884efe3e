package com.kwai.opensdk.sdk.model.base;

/** Stand-in for the Kuaishou open SDK's reply: its code and message. */
public class BaseResp {
    public int errorCode;
    public String errorMsg;
}
