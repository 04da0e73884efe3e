/*
 * Two roles share this class: static helpers mask the developer key in log text, and instances
 * hold two flags, a purchase list and an optional string map. mask copies the key from
 * AppsFlyerProperties on first use and builds its masked form once through setDevKey. It then logs
 * the message with every occurrence of the key replaced. equals and hashCode both use all four
 * instance fields.
 */
package com.appsflyer.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.android.billingclient.api.Purchase;
import com.appsflyer.AFLogger;
import com.appsflyer.AppsFlyerProperties;

import java.util.List;
import java.util.Map;

public final class SdkKeyMasker {
    @NonNull
    public List<Purchase> entries;
    @Nullable
    public Map<String, String> extras;
    private boolean enabled;
    private boolean versionDeclared;
    @VisibleForTesting
    private static String devKey = null;
    @VisibleForTesting
    private static String maskedDevKey = null;

    public SdkKeyMasker() {
    }

    public SdkKeyMasker(boolean enabled, boolean versionDeclared, List<Purchase> list, Map<String, String> map) {
        this.enabled = enabled;
        this.versionDeclared = versionDeclared;
        this.entries = list;
        this.extras = map;
    }

    public static void mask(String str) {
        // The key is read only while devKey is unset, so a later change to the property has no
        // effect here unless setDevKey is called again.
        if (devKey == null && AppsFlyerProperties.getInstance().getDevKey() != null) {
            setDevKey(AppsFlyerProperties.getInstance().getDevKey());
        }
        String str2 = devKey;
        if (str2 != null) {
            // Nothing is logged while no key is known.
            AFLogger.AFKeystoreWrapper(str.replace(str2, maskedDevKey));
        }
    }

    static void setDevKey(String str) {
        devKey = str;
        StringBuilder sb = new StringBuilder();
        // Keeps the first and last characters and stars the rest, so "abcd" becomes "a**d" and a
        // one-character key stays unchanged.
        for (int i = 0; i < str.length(); i++) {
            if (i == 0 || i == str.length() - 1) {
                sb.append(str.charAt(i));
            } else {
                sb.append("*");
            }
        }
        maskedDevKey = sb.toString();
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || SdkKeyMasker.class != obj.getClass()) {
            return false;
        }
        SdkKeyMasker sdkKeyMasker = (SdkKeyMasker) obj;
        if (this.enabled != sdkKeyMasker.enabled || this.versionDeclared != sdkKeyMasker.versionDeclared || !this.entries.equals(sdkKeyMasker.entries)) {
            return false;
        }
        Map<String, String> map = this.extras;
        Map<String, String> map2 = sdkKeyMasker.extras;
        // A null extras map equals only another null extras map.
        return map != null ? map.equals(map2) : map2 == null;
    }

    @Override
    public final int hashCode() {
        // Each flag counts as 1 or 0, and each field is folded in with the usual multiplier of 31,
        // consistent with equals.
        int i = ((((this.enabled ? 1 : 0) * 31) + (this.versionDeclared ? 1 : 0)) * 31) + this.entries.hashCode();
        Map<String, String> map = this.extras;
        return (i * 31) + (map != null ? map.hashCode() : 0);
    }

    public final boolean isVersionDeclared() {
        return this.versionDeclared;
    }
}
