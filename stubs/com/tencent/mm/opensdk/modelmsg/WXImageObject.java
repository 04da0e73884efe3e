package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat open SDK's image media. */
public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
