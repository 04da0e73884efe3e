/*
 * Runs one OkHttp download in the background and writes it into the file from the resume offset,
 * reporting through the HttpCallback on the main thread. start enqueues the call. onResponse
 * checks the status, free space and length, then copies the body while posting throttled progress.
 * Every report goes through post, which drops it if cancel or stop has been called by the time it
 * runs.
 */
package com.zenlelix.frontend.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One running download: writes the response into the file from the resume offset and hands the
 * outcome to the callback on the main thread. Once cancelled or stopped it writes and reports
 * nothing more.
 */
public class HttpHandler implements Callback {
    private static final String storageFull = "zenlelix: storage space is full";
    /**
     * Progress is posted from the copy loop at most once per this many milliseconds.
     */
    private static final long loadingIntervalMs = 200;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File file;
    private final long start;
    private final long fileSize;
    private final HttpCallback<File> callback;
    private final Call call;
    /**
     * Volatile because the copy loop on OkHttp's thread and the posts on the main thread read
     * flags that other threads set.
     */
    private volatile boolean cancelled = false;
    private volatile boolean stopped = false;

    public HttpHandler(Call call, File file, long start, long fileSize, HttpCallback<File> callback) {
        this.call = call;
        this.file = file;
        this.start = start;
        this.fileSize = fileSize;
        this.callback = callback;
    }

    public void start() {
        call.enqueue(this);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        call.cancel();
        return true;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        fail(e, 0, String.valueOf(e.getMessage()));
    }

    @Override
    public void onResponse(Call call, Response response) {
        try (Response r = response) {
            if (r.code() != 200 && r.code() != 206) {
                fail(new IOException("HTTP " + r.code()), r.code(), r.message());
                return;
            }
            // A server that ignores the range sends the whole file again.
            long from = r.code() == 206 ? start : 0;
            ResponseBody body = r.body();
            // Total is the whole file's length. A 206 reply of 4000 bytes resumed at 1000 gives
            // 5000; with an unknown length (-1) the given fileSize is used.
            long total = body.contentLength() < 0 ? fileSize : from + body.contentLength();
            // mkdirs comes first because getUsableSpace of a directory that does not exist returns
            // 0.
            file.getAbsoluteFile().getParentFile().mkdirs();
            if (total - from > file.getAbsoluteFile().getParentFile().getUsableSpace()) {
                fail(new IOException(storageFull), 0, storageFull);
                return;
            }
            long done = from;
            try (RandomAccessFile out = new RandomAccessFile(file, "rw"); InputStream in = body.byteStream()) {
                // setLength truncates to from, so a full 200 reply rewrites the file from byte 0
                // and no stale tail bytes remain.
                out.setLength(from);
                out.seek(from);
                byte[] buffer = new byte[8192];
                long shown = System.currentTimeMillis();
                int n;
                while (!cancelled && !stopped && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (System.currentTimeMillis() - shown >= loadingIntervalMs) {
                        shown = System.currentTimeMillis();
                        loading(total, done);
                    }
                }
            }
            // After a stop or cancel, this final progress and onSuccess are still posted, but post
            // discards them.
            loading(total, done);
            post(() -> callback.onSuccess(file));
        } catch (IOException e) {
            fail(e, 0, String.valueOf(e.getMessage()));
        }
    }

    private void loading(long max, long current) {
        post(() -> callback.onLoading(max, current));
    }

    private void fail(Throwable t, int errorNo, String strMsg) {
        post(() -> callback.onFailure(t, errorNo, strMsg));
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (!cancelled && !stopped) r.run();
        });
    }
}
