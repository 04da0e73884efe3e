/*
 * Collects the common request parameters. The Builder stores each non-null value as a string under
 * its short key, in insertion order, and build copies them into a fixed map. Each convertToHeadMap
 * call copies that map and, when an ArgumentsMethod is set, adds "gaid" when known and "time" from
 * the method. The overload then forces "time" to the caller's value.
 */
package com.xd.sdk.common.net.client;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The common parameters sent with every request: fixed device and app facts, plus the values that
 * ArgumentsMethod reads afresh for each request (advertising id, timestamp).
 */
public class ArgumentsLoader {

    public interface ArgumentsMethod {
        String getGoogleAdsId();

        long getTimestamp();
    }

    private final Map<String, String> fixed;
    private final ArgumentsMethod argumentsMethod;

    private ArgumentsLoader(Builder builder) {
        // Copied, so later puts on the same Builder do not change an ArgumentsLoader already
        // built.
        fixed = new LinkedHashMap<>(builder.values);
        argumentsMethod = builder.argumentsMethod;
    }

    /** The parameters as query keys and values; null values are left out. */
    public Map<String, String> convertToHeadMap() {
        // A fresh map each call, so a caller may add or change entries without touching the fixed
        // values.
        Map<String, String> map = new LinkedHashMap<>(fixed);
        if (argumentsMethod != null) {
            String gaid = argumentsMethod.getGoogleAdsId();
            // A null advertising id leaves "gaid" out instead of sending an empty value.
            if (gaid != null) {
                map.put("gaid", gaid);
            }
            // Without an ArgumentsMethod neither "gaid" nor "time" appears.
            map.put("time", String.valueOf(argumentsMethod.getTimestamp()));
        }
        return map;
    }

    /** The same parameters, with the given time in place of the method's timestamp. */
    public Map<String, String> convertToHeadMap(long timestamp) {
        Map<String, String> map = convertToHeadMap();
        // Replaces the method's time, or adds "time" when no method is set.
        map.put("time", String.valueOf(timestamp));
        return map;
    }

    public static class Builder {
        private final Map<String, String> values = new LinkedHashMap<>();
        private ArgumentsMethod argumentsMethod;

        /**
         * A null value leaves its key out; a repeated key takes the new value but keeps its first
         * position.
         */
        private Builder put(String key, Object value) {
            if (value != null) {
                values.put(key, String.valueOf(value));
            }
            return this;
        }

        public Builder argumentsMethod(ArgumentsMethod method) {
            argumentsMethod = method;
            return this;
        }

        public Builder channel(String channel) { return put("channel", channel); }

        public Builder sdkVersion(String sdkVersion) { return put("sdk_ver", sdkVersion); }

        /**
         * The long becomes text, so version code 42 is sent as "42".
         */
        public Builder appVersionNum(long versionCode) { return put("app_ver_code", versionCode); }

        public Builder appVersionName(String versionName) { return put("app_ver", versionName); }

        public Builder location(String location) { return put("loc", location); }

        public Builder did(String did) { return put("did", did); }

        public Builder setOrigDid(String origDid) { return put("orig_did", origDid); }

        public Builder androidId(String androidId) { return put("android_id", androidId); }

        public Builder resolution(String resolution) { return put("res", resolution); }

        public Builder cpu(String cpu) { return put("cpu", cpu); }

        public Builder memory(String memory) { return put("mem", memory); }

        public Builder platform(String platform) { return put("pt", platform); }

        public Builder osVersion(String osVersion) { return put("os", osVersion); }

        public Builder brand(String brand) { return put("brand", brand); }

        public Builder model(String model) { return put("mod", model); }

        public Builder packageName(String packageName) { return put("pkg_name", packageName); }

        public Builder packageSignature(String signature) { return put("pkg_sign", signature); }

        public ArgumentsLoader build() {
            return new ArgumentsLoader(this);
        }
    }
}
