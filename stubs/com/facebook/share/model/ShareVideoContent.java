package com.facebook.share.model;

/** Stand-in for the Facebook share SDK's video post. */
public class ShareVideoContent extends ShareContent<ShareVideoContent, ShareVideoContent.Builder> {
    public ShareVideo video;

    public static class Builder {
        private final ShareVideoContent content = new ShareVideoContent();

        public Builder setVideo(ShareVideo video) {
            content.video = video;
            return this;
        }

        /**
         * build hands back the one object the builder keeps changing, unlike the SDK, which makes
         * a new ShareVideoContent on each call.
         */
        public ShareVideoContent build() {
            return content;
        }
    }
}
