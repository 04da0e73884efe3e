package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's message: text, image, video and super topic. */
public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
    public SuperGroupObject superGroupObject;
}
