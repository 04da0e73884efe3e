/*
 * Captcha callback giving a non-null verify result string and an error that may be null.
 */
package com.xd.intl.common.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xd.intl.common.base.XDGError;

public interface XDGCaptchaResultCallback {
    void onResult(@NonNull String verifyResult, @Nullable XDGError xdgError);
}
