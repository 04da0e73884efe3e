package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the Douyin open SDK's share content. */
public class MediaContent {
    public IMediaObject mMediaObject;
}
