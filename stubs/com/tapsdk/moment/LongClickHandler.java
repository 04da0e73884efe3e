package com.tapsdk.moment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Stand-in for the moment library's long-press handler (not in the tree): saves the image the page
 * names ("url": http(s) or a base64 data URL) to the device's pictures, then reports on the main thread.
 */
public class LongClickHandler {
    public interface ClickEventLifecycleCallback {
        void onFinally(boolean result);
    }

    private final JSONObject data;
    private final ClickEventLifecycleCallback callback;

    private LongClickHandler(JSONObject data, ClickEventLifecycleCallback callback) {
        this.data = data;
        this.callback = callback;
    }

    public static LongClickHandler newInstance(JSONObject data, ClickEventLifecycleCallback callback) {
        return new LongClickHandler(data, callback);
    }

    public void handler(Activity activity) {
        new Thread(() -> {
            boolean saved = save(activity.getContentResolver());
            activity.runOnUiThread(() -> callback.onFinally(saved));
        }).start();
    }

    private boolean save(ContentResolver resolver) {
        try {
            String url = data.getString("url");
            byte[] bytes;
            if (url.startsWith("data:")) {
                bytes = Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
            } else {
                try (InputStream in = new URL(url).openStream()) {
                    bytes = in.readAllBytes();
                }
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "moment_" + System.currentTimeMillis());
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(bytes);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
