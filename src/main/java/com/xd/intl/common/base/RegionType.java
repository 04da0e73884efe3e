/*
 * Lists the regions Global and CN, each returning its own name string from getTypeName.
 */
package com.xd.intl.common.base;

/**
 * 地区
 *
 */

public enum RegionType {
	Global("Global"),
    CN("CN");

    private final String typeName;

    RegionType(String typeName) {
        this.typeName = typeName;
    }

    public String getTypeName() {
        return typeName;
    }
}
