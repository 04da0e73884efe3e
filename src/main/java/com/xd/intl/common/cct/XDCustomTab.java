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
    private final CustomTabsSession session;

    public XDCustomTab(String url, CustomTabsSession session) {
        this.url = url;
        this.session = session;
    }

    /**
     * False when no browser can show the url.
     */
    public boolean openCustomTab(Activity activity, String packageName) {
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder(session).build();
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
