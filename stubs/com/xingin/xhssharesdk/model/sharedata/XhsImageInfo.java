package com.xingin.xhssharesdk.model.sharedata;

import java.util.List;

/** Stand-in for the Xiaohongshu share SDK's images of a note. */
public class XhsImageInfo {
    public final List<XhsImageResourceBean> images;

    public XhsImageInfo(List<XhsImageResourceBean> images) {
        this.images = images;
    }
}
