package com.xd.sdk.common.cct;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.browser.customtabs.a_2;
import androidx.browser.customtabs.d_2;
import androidx.browser.customtabs.f_2;

import com.xd.sdk.common.R;
import com.xd.sdk.core.isc.IscException;
import com.xd.sdk.core.isc.IscServiceManager;
import com.xd.sdk.core.log.XDLogger;
import com.xd.sdk.core.utils.LifeUtil;

import java.util.List;

/**
 * Web payment custom tab; after opening, it reports the first activity resolved for the tab intent
 * to the XDPayment service.
 */
public class WebPayCustomTab extends XDCustomTab {

    public WebPayCustomTab(String customTabServiceTag, f_2 session) {
        super(customTabServiceTag, session);
        customTabsIntentBuilder
                .b(new a_2.a_3()
                        .b(-1)
                        .a())
                .e(2)
                .g(LifeUtil.getApp(), R.anim.slide_in_right, 0)
                .i(true)
                .f(true);
    }

    /**
     * Returns null when the package query throws, so callers must check for null as well as for
     * empty.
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
    public boolean openCustomTab(Activity activity, String url) {
        // Reporting happens after the tab is opened and never changes the returned result;
        // reporting failures are only logged.
        boolean isOpen = super.openCustomTab(activity, url);

        d_2 resultCCTIntent = this.resultCCTIntent;
        if (resultCCTIntent != null) {
            List<ResolveInfo> infos = resolveCCTIntent(resultCCTIntent.a);
            // Only the first resolved activity is reported; an empty or failed resolve reports
            // nothing.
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
