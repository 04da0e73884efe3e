/*
 * Callback that merges a received string map into the map given at construction and then hands the
 * merged map to aq; a failure string instead goes to aq with the NETWORK error.
 */
package com.appsflyer.internal;

import com.appsflyer.deeplink.DeepLinkResult;

import java.util.Map;

final class DeepLinkMapCollector implements as.d_2 {
    private Map deepLinkMap;

    DeepLinkMapCollector(Map map) {
        this.deepLinkMap = map;
    }

    @Override // as.d_2
    public final void AFInAppEventParameterName(String str) {
        aq.AFInAppEventParameterName(str, DeepLinkResult.Error.NETWORK);
    }

    @Override // as.d_2
    public final void values(Map<String, String> map) {
        // Keys already present are overwritten, so incoming values win.
        for (String str : map.keySet()) {
            this.deepLinkMap.put(str, map.get(str));
        }
        aq.AFKeystoreWrapper(this.deepLinkMap);
    }
}
