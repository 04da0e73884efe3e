package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Facebook share SDK's photo post. */
public class SharePhotoContent extends ShareContent<SharePhotoContent, SharePhotoContent.Builder> {
    public final List<SharePhoto> photos = new ArrayList<>();

    public static class Builder {
        private final SharePhotoContent content = new SharePhotoContent();

        public Builder addPhoto(SharePhoto photo) {
            content.photos.add(photo);
            return this;
        }

        public Builder addPhotos(List<SharePhoto> photos) {
            content.photos.addAll(photos);
            return this;
        }

        /**
         * Returns the builder's own content; the SDK builds a new one.
         */
        public SharePhotoContent build() {
            return content;
        }
    }
}
