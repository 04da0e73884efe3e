package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook share SDK's post of photos and videos. */
public class ShareMediaContent extends ShareContent<ShareMediaContent, ShareMediaContent.Builder> {
    public final List<ShareMedia> media = new ArrayList<>();

    public static class Builder {
        private final ShareMediaContent content = new ShareMediaContent();

        public Builder addMedium(ShareMedia medium) {
            content.media.add(medium);
            return this;
        }

        /**
         * Returns the builder's own object; the SDK builds anew.
         */
        public ShareMediaContent build() {
            return content;
        }
    }
}
