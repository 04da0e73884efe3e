/*
 * Shared constants for the account sign-in UI: the key strings plus the sizes and counts used for
 * the login dialog and its entries.
 */
package com.xd.intl.account.base;

public interface AccountConstants {

    String MORE = "more";
    String LOGIN_ENTRY_KEY = "LoginEntry";

    int SCALE = 3;
    int LOGIN_PADDING = 8;

    int ALERT_DIALOG_WIDTH = 335;
    int ALERT_DIALOG_HEIGHT = 200;
    int ALERT_DIALOG_CONTENT_HEIGHT = 132;

    int LOGIN_HOR_CIR = 28;
    int LOGIN_VER_WIDTH = 256;
    int LOGIN_VER_HEIGHT = 40;
    int LOGIN_VER_MARGIN = 16;
    /**
     * Derived from SCALE: 120 * 3 gives 360.
     */
    int LOGIN_DIALOG_LAND_WIDTH = 120 * SCALE;
    int HOR_LOGIN_COUNT = 5;
    int VER_LOGIN_COUNT = 2;
    int LOGIN_DIALOG_PORT_HEIGHT = 260;
    int LOGO_WIDTH = 62;
    int LOGO_HEIGHT = 14;

    int VER_LOGIN_MARGIN_TOP = 50;

}
