package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook share SDK's video: a local URI. */
public class ShareVideo extends ShareMedia {
    public Uri localUrl;

    public static class Builder {
        private final ShareVideo video = new ShareVideo();

        public Builder setLocalUrl(Uri localUrl) {
            video.localUrl = localUrl;
            return this;
        }

        public ShareVideo build() {
            return video;
        }
    }
}
