/*
 * Contract for a task that runs against an Activity and asynchronously yields one result of type
 * T.
 */
package com.xd.sdk.account.v2.base;

import org.jetbrains.annotations.NotNull;

import android.app.Activity;

import io.reactivex.Single;

public interface OtpTask<T> {

    @NotNull
    Single<T> process(@NotNull Activity activity);
}
