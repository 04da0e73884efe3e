/*
 * Finds the browser that custom tabs open in.
 */
package com.xd.intl.common.cct;

import androidx.browser.customtabs.CustomTabsClient;

import com.xd.sdk.core.utils.LifeUtil;
import com.xd.sdk.payment.scheme.ThirdPartyPaymentSchemeHandler;

import java.util.Collections;

public class CustomTabUtils {

    private static final String CHROME_PACKAGE = "com.android.chrome";

    /**
     * The default browser when it supports custom tabs, else Chrome when it does; null when none
     * does.
     */
    public static String getChromePackage() {
        return CustomTabsClient.getPackageName(LifeUtil.getApp(), Collections.singletonList(CHROME_PACKAGE));
    }

    /** Where the custom tab's web payment redirects back to: the app scheme the payment handler takes. */
    public static String getCCTRedirectUrl() {
        return ThirdPartyPaymentSchemeHandler.Companion.buildSchemeUri();
    }
}
