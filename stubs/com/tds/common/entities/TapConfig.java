/*
 * Settings are kept as given, but the context is kept as its application context; an unset region
 * stays 0, which the setter's note calls CN.
 */
package com.tds.common.entities;

import android.content.Context;

/** Stand-in for the maker's SDK 3 init settings and their builder. Only the members the tree calls. */
public class TapConfig {
    public final Context context;
    public final int regionType;
    public final String clientId;
    public final String clientToken;
    public final String serverUrl;

    private TapConfig(Builder b) {
        context = b.context;
        regionType = b.regionType;
        clientId = b.clientId;
        clientToken = b.clientToken;
        serverUrl = b.serverUrl;
    }

    public static class Builder {
        private Context context;
        private int regionType;
        private String clientId;
        private String clientToken;
        private String serverUrl;

        public Builder withAppContext(Context context) {
            this.context = context.getApplicationContext();
            return this;
        }

        /** 0 for CN, 1 elsewhere. */
        public Builder withRegionType(int regionType) {
            this.regionType = regionType;
            return this;
        }

        public Builder withClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder withClientToken(String clientToken) {
            this.clientToken = clientToken;
            return this;
        }

        public Builder withServerUrl(String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public TapConfig build() {
            return new TapConfig(this);
        }
    }
}
