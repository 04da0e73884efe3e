package com.xd.intl.account.v2.base;

import org.jetbrains.annotations.NotNull;

import android.app.Activity;

import io.reactivex.Single;

import kotlin.Metadata;

@Metadata(
        d1 = "\0\u0018\n\u0002\u0018\u0002\n\0\n\u0002\u0010\0\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\bf\u0018\0*\u0004\b\0\u0010\u00012\u00020\u0002J\u0016\u0010\u0003\u001a\b\u0012\u0004\u0012\u00028\u00000\u00042\u0006\u0010\u0005\u001a\u00020\u0006H&\u00a8\u0006\u0007",
        d2 = {"Lcom/xd/intl/account/v2/base/OtpTask;", "T", "", "process", "Lio/reactivex/Single;", "activity", "Landroid/app/Activity;", "account_release"},
        k = 1,
        mv = {1, 7, 1},
        xi = 48
)
public interface OtpTask<T> {

    @NotNull
    Single<T> process(@NotNull Activity activity);
}
