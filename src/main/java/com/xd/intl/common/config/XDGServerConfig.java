/*
 * Gson target for the server configuration, holding the object under the configs key as a
 * TDSConfig; toString embeds that object's own toString.
 */
package com.xd.intl.common.config;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器配置信息
 */
public class XDGServerConfig {

    @SerializedName("configs")
    private TDSConfig configs;

    public TDSConfig getConfigs() {
        return configs;
    }

    public void setConfigs(TDSConfig configs) {
        this.configs = configs;
    }

    @Override
    public String toString() {
        return "XDGServerConfig{" +
                "configs=" + configs +
                '}';
    }
}
