package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's super-topic target of a message. */
public class SuperGroupObject {
    public String sgName;
    public String secName;
    public String sgExtParam;
}
