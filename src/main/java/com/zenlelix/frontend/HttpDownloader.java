package com.zenlelix.frontend;

import com.zenlelix.frontend.http.HttpCallback;
import com.zenlelix.frontend.http.HttpHandler;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Fetches one URL into a file over HTTP. With isResume, the file is continued from downloadedSize
 * by a Range request; fileSize is the expected length of the whole file. Returns null for a URL
 * that cannot be requested.
 */
public class HttpDownloader {
    private static final OkHttpClient client = new OkHttpClient();

    public HttpHandler download(String url, String path, boolean isResume, long fileSize, long downloadedSize, HttpCallback<File> callback) {
        long start = isResume ? downloadedSize : 0;
        Request.Builder request = new Request.Builder();
        try {
            request.url(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        HttpHandler handler = new HttpHandler(client.newCall(request.build()), new File(path), start, fileSize, callback);
        handler.start();
        return handler;
    }
}
