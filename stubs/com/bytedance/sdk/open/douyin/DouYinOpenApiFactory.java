package com.bytedance.sdk.open.douyin;

import android.app.Activity;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

/** Stand-in for the Douyin open SDK's entry: keeps the config and makes an API for an activity. */
public class DouYinOpenApiFactory {
    private static DouYinOpenConfig config;

    public static DouYinOpenConfig getConfig() {
        return config;
    }

    public static void init(DouYinOpenConfig openConfig) {
        config = openConfig;
    }

    public static void setDebuggable(boolean debuggable) {
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi(activity);
    }
}
