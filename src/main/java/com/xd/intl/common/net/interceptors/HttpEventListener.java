/*
 * Observes OkHttp call events. Each call gets its own listener from FACTORY, and most events are
 * only logged. The two terminal events feed host health to HostManager: a host's weight is reset
 * when a call ends and lowered when a call fails.
 */
package com.xd.intl.common.net.interceptors;

import android.util.Log;

import androidx.annotation.NonNull;

import com.xd.intl.common.net.HostManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

/**
 * http request event listener
 */
public class HttpEventListener extends EventListener {
    public static final Factory FACTORY = new Factory() {
        // This counter is shared by every listener the factory creates. AtomicLong keeps the ids
        // unique and increasing from 1 even when calls start concurrently.
        final AtomicLong nextCallId = new AtomicLong(1L);

        @NonNull
        @Override
        public EventListener create(@NonNull Call call) {
            long callId = nextCallId.getAndIncrement();
            return new HttpEventListener(callId);
        }
    };
    final long callId;
    public static final String TAG = "HttpEventListener";

    HttpEventListener(long callId) {
        this.callId = callId;
    }

    @Override
    public void callEnd(@NonNull Call call) {
        super.callEnd(call);
        // call.request() is the request the call was created with, so after a redirect the weight
        // reset still goes to the first host.
        String host = call.request().url().host();
        HostManager.getInstance().resetHostWeight(host);
        Log.i(TAG, "callEnd");
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        super.callFailed(call, ioe);
        // A failed call lowers this host's weight. OkHttp reports either callEnd or callFailed for
        // a call, never both, so each call adjusts the weight once.
        String host = call.request().url().host();
        HostManager.getInstance().reduceWeight(host);
        Log.i(TAG, "callFailed");
    }

    @Override
    public void callStart(@NonNull Call call) {
        super.callStart(call);
        Log.i(TAG, "callStart");
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        Log.i(TAG, "connectEnd");
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, Protocol protocol, @NonNull IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        Log.i(TAG, "connectFailed");
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        Log.i(TAG, "connectStart");
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Log.i(TAG, "responseBodyEnd");
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        super.responseBodyStart(call);
        Log.i(TAG, "responseBodyStart");
    }
}
