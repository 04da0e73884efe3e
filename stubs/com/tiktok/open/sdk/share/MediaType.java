package com.tiktok.open.sdk.share;

/** Stand-in for the TikTok open SDK's media kinds. */
public enum MediaType {
    VIDEO, IMAGE
}
