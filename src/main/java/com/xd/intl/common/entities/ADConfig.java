/*
 * Holds ad settings parsed by Gson, with the tt_config and gdt_config objects mapped into two
 * nested classes. Fields are public and mutable, and either nested object stays null when its key
 * is absent from the JSON.
 */
package com.xd.intl.common.entities;

import com.google.gson.annotations.SerializedName;

/**
 * 广告配置
 */
public class ADConfig {

    @SerializedName("tt_config")
    public TTConfig ttConfig;

    @SerializedName("gdt_config")
    public GDTConfig gdtConfig;

    public static class TTConfig {

        /**
         * TT配置AppID
         */
        @SerializedName("app_id")
        public String appID;

        @SerializedName("app_name")
        public String appName;

        @SerializedName("enable")
        public boolean enable;

        /**
         * Returns the same value as the public enable field, which Gson leaves false when the key
         * is missing.
         */
        public boolean isEnable() {
            return enable;
        }
    }

    public static class GDTConfig {

        /**
         * GDT受众数据来源ID
         */
        @SerializedName("user_action_set_id")
        public String userActionSetID;

        /**
         * GDT携带参数加密的秘钥
         */
        @SerializedName("app_secret_key")
        public String appSecretKey;
    }
}
