package com.xingin.xhssharesdk.model.sharedata;

/** Stand-in for the Xiaohongshu share SDK's video of a note. */
public class XhsVideoInfo {
    public final XhsVideoResourceBean video;

    public XhsVideoInfo(XhsVideoResourceBean video) {
        this.video = video;
    }
}
