/*
 * Checks whether the Alipay payment SDK and an Alipay app are present, and switches the SDK
 * between sandbox and online mode. The two methods that touch the SDK catch any Throwable and log
 * it with a warning. A failed SDK probe yields false, and a failed mode switch is ignored.
 */
package com.xd.intl.payment.utils;

import android.content.Context;

import com.alipay.sdk.app.a;
import com.xd.intl.common.utils.AppUtils;
import com.xd.intl.common.utils.TDSLogger;

import i.c3.k_2;
import i.c3.w.k0;

import j.c.a.d_2;

public final class AlipayApiHelper {

    @d_2
    private static final String ALIPAY_SANDBOX_PACKAGE_NAME = "com.eg.android.AlipayGphoneRC";

    @d_2
    private static final String ALIPAY_ONLINE_PACKAGE_NAME = "com.eg.android.AlipayGphone";

    @d_2
    private static final String ALIPAY_HK_PACKAGE_NAME = "hk.alipay.wallet";

    @d_2
    public static final AlipayApiHelper INSTANCE = new AlipayApiHelper();

    private AlipayApiHelper() {

    }

    @k_2
    public static final boolean isAlipayEnable() {
        try {
            Class<?> clsPayTask;
            // Class.forName either returns a Class or throws, so this is true exactly when the
            // PayTask class loads; a missing class ends in the catch and yields false.
            return (clsPayTask = Class.forName("com.alipay.sdk.app.PayTask")) != null;
        } catch (Throwable t) {
            TDSLogger.w(k0.C("check alipay env error: ", t));
            return false;
        }
    }

    @k_2
    public static final boolean isAlipayInstalledNative(@d_2 Context context) {
        k0.p(context, "context");
        // True when any of the three package names is installed; they are checked in the order
        // online, sandbox, HK, and the check stops at the first hit.
        return AppUtils.checkApkExist(context, ALIPAY_ONLINE_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_SANDBOX_PACKAGE_NAME)
                || AppUtils.checkApkExist(context, ALIPAY_HK_PACKAGE_NAME);
    }

    @k_2
    public static final void setEnv(boolean isSandboxEnv) {
        try {
            // true selects a.a_2.SANDBOX and false selects a.a_2.ONLINE; only the error's message
            // is logged, not the stack.
            a.c(isSandboxEnv ? a.a_2.SANDBOX : a.a_2.ONLINE);
        } catch (Throwable t) {
            TDSLogger.w(k0.C("setEnv error: ", t.getMessage()));
        }
    }
}
