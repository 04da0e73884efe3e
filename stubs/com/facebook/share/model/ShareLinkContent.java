package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook share SDK's link post with a quote. */
public class ShareLinkContent extends ShareContent<ShareLinkContent, ShareLinkContent.Builder> {
    public Uri contentUrl;
    public String quote;

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri contentUrl) {
            content.contentUrl = contentUrl;
            return this;
        }

        public Builder setQuote(String quote) {
            content.quote = quote;
            return this;
        }

        /**
         * Returns the builder's own instance, unlike the SDK, which builds anew.
         */
        public ShareLinkContent build() {
            return content;
        }
    }
}
