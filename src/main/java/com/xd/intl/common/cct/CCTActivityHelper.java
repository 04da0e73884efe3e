/*
 * Keeps one connection to a browser's custom-tabs service for an Activity, hands out a session on
 * it and tells a listener when the service connects or goes away.
 */
package com.xd.intl.common.cct;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

import java.util.List;

/**
 * The client arrives only after binding, in onCustomTabsServiceConnected, so getSession and
 * mayLaunchUrl return null or false until then. After unbind, or after the service drops, both
 * give no session again.
 */
public class CCTActivityHelper {

    public interface IConnectionCallback {
        void onCustomTabsConnected();

        void onCustomTabsDisconnected();
    }

    private CustomTabsClient client;
    private CustomTabsSession session;
    /**
     * Set from bind until unbind; while non-null, a second bind call returns without binding
     * again.
     */
    private CustomTabsServiceConnection connection;
    private IConnectionCallback connectionCallback;

    public void setConnectionCallback(IConnectionCallback connectionCallback) {
        this.connectionCallback = connectionCallback;
    }

    /**
     * Null while no service is connected.
     */
    public CustomTabsSession getSession() {
        // A missing client clears any stale session, so a session is never handed out without a
        // live client behind it.
        if (client == null) {
            session = null;
        } else if (session == null) {
            // Created on the first call after the client connects and then reused. The null
            // argument means no navigation callback is attached.
            session = client.newSession(null);
        }
        return session;
    }

    public void bindCustomTabsService(Activity activity) {
        String packageName = CustomTabUtils.getChromePackage();
        // Returns with nothing bound when a connection exists or no browser supports custom tabs;
        // in the second case getSession stays null.
        if (connection != null || packageName == null) {
            return;
        }
        connection = new CustomTabsServiceConnection() {
            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient customTabsClient) {
                client = customTabsClient;
                // Asks the browser to warm up, with flags 0, as soon as it connects.
                client.warmup(0L);
                if (connectionCallback != null) {
                    connectionCallback.onCustomTabsConnected();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                client = null;
                session = null;
                if (connectionCallback != null) {
                    connectionCallback.onCustomTabsDisconnected();
                }
            }
        };
        CustomTabsClient.bindCustomTabsService(activity, packageName, connection);
    }

    public void unbindCustomTabsService(Activity activity) {
        if (connection == null) {
            return;
        }
        activity.unbindService(connection);
        client = null;
        session = null;
        // Clearing the connection lets a later bindCustomTabsService bind again.
        connection = null;
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        CustomTabsSession customTabsSession = getSession();
        // False with no session; otherwise the session's own answer to the prefetch hint.
        return customTabsSession != null && customTabsSession.mayLaunchUrl(uri, extras, otherLikelyBundles);
    }
}
