/*
 * Holds a share's settings as given, with no checks; the ShareApi stub reads only packageName and
 * resultActivityFullPath.
 */
package com.tiktok.open.sdk.share;

import com.tiktok.open.sdk.share.model.MediaContent;

/** Stand-in for the TikTok open SDK's share request and where its result goes. */
public class ShareRequest {
    public final String clientKey;
    public final MediaContent mediaContent;
    public final Format format;
    public final String packageName;
    public final String resultActivityFullPath;

    public ShareRequest(String clientKey, MediaContent mediaContent, Format format, String packageName,
                        String resultActivityFullPath) {
        this.clientKey = clientKey;
        this.mediaContent = mediaContent;
        this.format = format;
        this.packageName = packageName;
        this.resultActivityFullPath = resultActivityFullPath;
    }
}
