package com.facebook.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

/** Stand-in for the Facebook share SDK's photo: a URI or a bitmap. */
public class SharePhoto extends ShareMedia {
    public Uri imageUrl;
    public Bitmap bitmap;

    public static class Builder {
        private final SharePhoto photo = new SharePhoto();

        public Builder setImageUrl(Uri imageUrl) {
            photo.imageUrl = imageUrl;
            return this;
        }

        public Builder setBitmap(Bitmap bitmap) {
            photo.bitmap = bitmap;
            return this;
        }

        /**
         * Returns the builder's own photo; the SDK builds anew.
         */
        public SharePhoto build() {
            return photo;
        }
    }
}
