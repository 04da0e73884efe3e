/*
 * Data a ShareTask fills for one share. The fields are package-private, so ShareTask's setters
 * write them directly while target tasks read them through the getters.
 */
package com.xd.share.model;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * What one share carries. Share types: 1 link, 2 bitmaps, 3 link with message, 4 image Uri.
 */
public class ShareHolder {

    int shareType;

    String linkUrlString;

    String message;

    /**
     * Final and created empty, so getBitmap never returns null.
     */
    final List<Bitmap> bitmap = new ArrayList<>();

    Uri imageUri;

    public int getShareType() {
        return shareType;
    }

    public String getLinkUrlString() {
        return linkUrlString;
    }

    public String getMessage() {
        return message;
    }

    public List<Bitmap> getBitmap() {
        return bitmap;
    }

    public Uri getImageUri() {
        return imageUri;
    }
}
