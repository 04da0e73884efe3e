/*
 * Callback contract through which share tasks report success, cancel or failure.
 */
package com.xd.share.callback;

public interface XDGShareCallback {

    void shareSuccess();

    void shareCancel();

    void shareFailed(String msg);

}
