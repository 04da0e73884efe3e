/*
 * Lists the login entry points, each with a numeric type code and a display name. The codes are
 * not contiguous: 1, 8 and 9 are unused, and DEFAULT is -1. Looking a constant up by display name
 * turns string input back into a constant.
 */
package com.xd.intl.common.entities;

/**
 * 用户登录入口类型封装
 */
public enum LoginEntryType {
    /**
     * 默认
     */
    DEFAULT(-1, "Default"),
    /**
     * 非独立账号
     */
    GUEST(0, "Guest"),
    /**
     * Apple登陆
     */
    APPLE(2, "Apple"),
    /**
     * Google登陆
     */
    GOOGLE(3, "Google"),
    /**
     * Facebook登陆
     */
    FACEBOOK(4, "Facebook"),
    /**
     * TapTap登陆
     */
    TAP_TAP(5, "TapTap"),
    /**
     * line 登陆
     */
    LINE(6, "LINE"),
    /**
     * twitter
     */
    TWITTER(7, "Twitter"),
    /**
     * Steam
     */
    STEAM(10, "Steam"),
    /**
     * PHONE-手机号
     */
    PHONE(11, "Phone"),
    /**
     * 邮箱
     */
    EMAIL(12, "Email");

    private final String name;
    private final int type;

    LoginEntryType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    /**
     * The type whose name matches, ignoring case; DEFAULT when none does.
     */
    public static LoginEntryType getLoginEntryTypeByName(String name) {
        for (LoginEntryType loginEntryType : values()) {
            // Compares against the display name, not the constant name, so "taptap" gives TAP_TAP
            // but "TAP_TAP" gives DEFAULT; a null name never matches and also yields DEFAULT.
            if (loginEntryType.name.equalsIgnoreCase(name)) {
                return loginEntryType;
            }
        }
        return DEFAULT;
    }
}
