package com.sina.weibo.sdk.common;

/** Stand-in for the Weibo SDK's error: code, message and detail. */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
