package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the Douyin open SDK's extra share settings. */
public class ShareParam {
    public TitleObject titleObject;
}
