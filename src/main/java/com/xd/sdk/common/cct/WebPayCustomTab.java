/*
 * Custom Tab for web payment pages. The constructor styles the builder inherited from XDCustomTab.
 * openCustomTab leaves the launch to the parent, then asks the package manager which activities
 * match the built intent and reports the first match to the XDPayment ISC service for logging. The
 * parent's launch result is returned unchanged, so a failed lookup or report only logs a warning.
 */
package com.xd.sdk.common.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

import com.xd.intl.common.cct.XDCustomTab;

import com.xd.sdk.common.R;
import com.xd.sdk.core.isc.IscException;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.List;

public class WebPayCustomTab extends XDCustomTab {

    /**
     * The builder is configured after super(), so the parent must already have created
     * customTabsIntentBuilder. Toolbar color -1 is the int for opaque white; sharing is turned off
     * and pages slide in from the right.
     */
    public WebPayCustomTab(String url, CustomTabsSession session) {
        super(url, session);
        customTabsIntentBuilder
                .setDefaultColorSchemeParams(new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(-1)
                        .build())
                .setShareState(CustomTabsIntent.SHARE_STATE_OFF)
                .setStartAnimations(LifeUtil.getApp(), R.anim.slide_in_right, 0)
                .setUrlBarHidingEnabled(true)
                .setShowTitle(true);
    }

    /**
     * Returns null instead of throwing when the lookup fails, so callers must check for null as
     * well as for an empty list.
     */
    private List<ResolveInfo> resolveCCTIntent(Intent intent) {
        try {
            PackageManager manager = LifeUtil.getApp().getPackageManager();
            return manager.queryIntentActivities(intent, 0);
        } catch (Exception e) {
            XDLogger.w("Web payment resolve cct intent error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public boolean openCustomTab(Activity activity, String packageName) {
        boolean isOpen = super.openCustomTab(activity, packageName);

        // When the parent leaves resultCCTIntent null, no lookup or report happens.
        CustomTabsIntent resultCCTIntent = this.resultCCTIntent;
        if (resultCCTIntent != null) {
            List<ResolveInfo> infos = resolveCCTIntent(resultCCTIntent.intent);
            if (infos != null && infos.size() > 0) {
                try {
                    // 日志上报
                    IscServiceManager.getService("XDPayment")
                            .getMethod("logCallCCTPageInfo")
                            .call(infos.get(0));
                } catch (IscException e) {
                    XDLogger.w("Web payment resolve cct intent error: " + e.getMessage());
                }
            }
        }
        return isOpen;
    }
}
