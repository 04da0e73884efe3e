/*
 * Opens one url in a custom tab, in the named browser package when one is given.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

public class XDCustomTab {

    private final String url;
    /** Subclasses style the tab through this builder before it opens. */
    protected final CustomTabsIntent.Builder customTabsIntentBuilder;
    /** The intent of the last tab opened, null before. */
    protected CustomTabsIntent resultCCTIntent;

    public XDCustomTab(String url, CustomTabsSession session) {
        this.url = url;
        this.customTabsIntentBuilder = new CustomTabsIntent.Builder(session);
    }

    /**
     * False when no browser can show the url.
     */
    public boolean openCustomTab(Activity activity, String packageName) {
        CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
        resultCCTIntent = customTabsIntent;
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
        }
        try {
            customTabsIntent.launchUrl(activity, Uri.parse(url));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
