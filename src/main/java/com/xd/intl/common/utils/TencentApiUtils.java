package com.xd.intl.common.utils;

import com.tencent.tauth.Tencent;

import kotlin.Metadata;
import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;

@Metadata(d1 = {"\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u0002\n\u0000\n\u0002\u0010\u000b\n\u0000\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007"}, d2 = {"Lcom/xd/intl/common/utils/TencentApiUtils;", "", "()V", "setIsPermissionGranted", "", "isPermissionGranted", "", "lib-common_release"}, k = 1, mv = {1, 5, 1}, xi = 48)
public final class TencentApiUtils {
    @NotNull
    public static final TencentApiUtils INSTANCE = new TencentApiUtils();

    private TencentApiUtils() {
    }

    @JvmStatic
    public static final void setIsPermissionGranted(boolean isPermissionGranted) {
        try {
            Tencent.setIsPermissionGranted(isPermissionGranted);
        } catch (Throwable e) {
        }
    }
}
