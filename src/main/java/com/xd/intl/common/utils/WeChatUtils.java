package com.xd.intl.common.utils;

import android.content.Context;

import i.c3.k_2;
import i.c3.w.k0;
import i.h0;

import j.c.a.d_2;

@h0(d1 = {"\u0000\u0018\n\u0002\u0018\u0002\n\u0002\u0010\u0000\n\u0002\b\u0002\n\u0002\u0010\u000b\n\u0000\n\u0002\u0018\u0002\n\u0000\b\u00c6\u0002\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002J\u0010\u0010\u0003\u001a\u00020\u00042\u0006\u0010\u0005\u001a\u00020\u0006H\u0007\u00a8\u0006\u0007"}, d2 = {"Lcom/xd/intl/common/utils/WeChatUtils;", "", "()V", "isWeChatAppInstalled", "", "context", "Landroid/content/Context;", "lib-common_release"}, k = 1, mv = {1, 5, 1}, xi = 48)
public final class WeChatUtils {
    @d_2
    public static final WeChatUtils INSTANCE = new WeChatUtils();

    private WeChatUtils() {
    }

    @k_2
    public static final boolean isWeChatAppInstalled(@d_2 Context context) {
        k0.p(context, "context");
        boolean installed = false;
        try {
            if (context.getPackageManager().getPackageInfo("com.tencent.mm", 0) != null) {
                installed = true;
            }
        } catch (Exception e) {
        }
        return installed;
    }
}
