/*
 * Each add call appends " name=value" to one string, so repeating a field lists it twice and a
 * null value shows as "null".
 */
package com.taptapshare;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the maker's SDK 3 share to the vendor's app. The app accepts the share: share()
 * logs it and answers 0 (sent).
 */
public class TapTapShareBuilder {
    private final StringBuilder fields = new StringBuilder();

    private TapTapShareBuilder add(String name, Object value) {
        fields.append(' ').append(name).append('=').append(value);
        return this;
    }

    public TapTapShareBuilder addTitle(String title) {
        return add("title", title);
    }

    public TapTapShareBuilder addContents(String contents) {
        return add("contents", contents);
    }

    public TapTapShareBuilder addHashtagIds(String hashtagIds) {
        return add("hashtagIds", hashtagIds);
    }

    public TapTapShareBuilder addAppId(String appId) {
        return add("appId", appId);
    }

    public TapTapShareBuilder addGroupLabelId(String groupLabelId) {
        return add("groupLabelId", groupLabelId);
    }

    public TapTapShareBuilder addFooterImageUrls(List<Uri> footerImageUrls) {
        return add("footerImageUrls", footerImageUrls);
    }

    public TapTapShareBuilder addFailUrl(String failUrl) {
        return add("failUrl", failUrl);
    }

    public Share build() {
        return new Share(fields.toString());
    }

    public static class Share {
        private final String fields;

        Share(String fields) {
            this.fields = fields;
        }

        public int share(Activity activity) {
            Log.i("TapTapShare", "share" + fields);
            return 0;
        }
    }
}
