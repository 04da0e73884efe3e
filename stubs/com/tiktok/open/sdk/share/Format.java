package com.tiktok.open.sdk.share;

/** Stand-in for the TikTok open SDK's share format. */
public enum Format {
    DEFAULT
}
