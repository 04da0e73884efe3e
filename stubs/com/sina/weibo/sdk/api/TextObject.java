package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's text of a message. */
public class TextObject {
    public String text;
}
