package com.bytedance.sdk.open.aweme.base;

/** Stand-in for the Douyin open SDK's share title. */
public class TitleObject {
    public String title;
}
