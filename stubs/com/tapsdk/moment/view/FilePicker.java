package com.tapsdk.moment.view;

import android.util.Base64;
import android.webkit.WebResourceResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.util.Iterator;

/**
 * Stand-in for the moment library's picked-files holder (not in the tree). data is the moment's
 * JSON config; its "files" object maps an id to a local file path. The page reads a file in base64
 * pieces, or shows it by its file:// URL, which the web view may not open itself.
 */
class FilePicker {
    private final String data;
    private final JSONObject files;

    FilePicker(String data) {
        this.data = data;
        JSONObject listed = null;
        try {
            listed = new JSONObject(data).optJSONObject("files");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        files = listed != null ? listed : new JSONObject();
    }

    String getData() {
        return data;
    }

    /** Up to limit bytes from offset, in base64; null for an unknown id or an unreadable file. */
    String getFileData(String id, int offset, int limit) {
        String path = files.optString(id, null);
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] piece = new byte[(int) Math.max(0, Math.min(limit, file.length() - offset))];
            file.seek(offset);
            file.readFully(piece);
            return Base64.encodeToString(piece, Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    WebResourceResponse generateWebResponse(String url) {
        for (Iterator<String> ids = files.keys(); ids.hasNext(); ) {
            String path = files.optString(ids.next());
            if (url.equals("file://" + path)) {
                try {
                    return new WebResourceResponse(URLConnection.guessContentTypeFromName(path), null, new FileInputStream(path));
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }
}
