package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat open SDK's text media. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;
}
