/*
 * Bridges native code to the XDGShare SDK. Each share entry point posts its work to the main
 * thread through a new Handler on the main Looper. It then calls XDGShare.share with a callback
 * built from the caller's callbackId. That callback reports the outcome back through the three
 * native methods, so native code matches results to requests only by that id.
 */
package com.xd;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xd.share.XDGShare;
import com.xd.share.callback.XDGShareCallback;

public class XDShareUEIO {
    /**
     * Native sinks for share results; the callbackId is the same value the native caller passed
     * into a share method.
     */
    public static native void onSuccess(int callbackId);

    public static native void onFail(int callbackId, int errorCode, String message);

    public static native void onCancel(int callbackId);

    /**
     * Wraps one callbackId in a fresh callback, so concurrent shares keep distinct ids. Failures
     * bring only a reason string from the SDK, so onFail always receives -1 as its error code,
     * with the reason as the message.
     */
    private static XDGShareCallback createShareCallback(int callbackId) {
        return new XDGShareCallback() {
            @Override
            public void shareCancel() {
                XDShareUEIO.onCancel(callbackId);
            }

            @Override
            public void shareFailed(String reason) {
                XDShareUEIO.onFail(callbackId, -1, reason);
            }

            @Override
            public void shareSuccess() {
                XDShareUEIO.onSuccess(callbackId);
            }
        };
    }

    /**
     * This URL overload and shareUrl make the same XDGShare.share call. Posting returns at once,
     * so the result always arrives later through one of the native methods.
     */
    public static void shareImage(final Activity activity, final int platform, final String url, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, platform, url, createShareCallback(callbackId));
            }
        });
    }

    public static void shareImage(final Activity activity, final int platform, final byte[] bitmapData, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, platform, bitmapData, createShareCallback(callbackId));
            }
        });
    }

    public static void shareUrl(final Activity activity, final int platform, final String url, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, platform, url, createShareCallback(callbackId));
            }
        });
    }

    public static void shareUrlWithMessage(final Activity activity, final int platform, final String url, final String desc, final int callbackId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XDGShare.share(activity, platform, url, desc,  createShareCallback(callbackId));
            }
        });
    }

}
