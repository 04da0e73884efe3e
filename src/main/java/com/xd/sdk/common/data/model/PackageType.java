/*
 * Maps each package flavor to the platform-prefixed label that getValue returns.
 */
package com.xd.sdk.common.data.model;

public enum PackageType {
    Normal("Android-Normal"),
    GooglePlay("Android-GooglePlay");
    private final String value;
    
    private PackageType(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return this.value;
    }
}
