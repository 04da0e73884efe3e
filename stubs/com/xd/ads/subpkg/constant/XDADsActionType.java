/*
 * Stand-in for the ads helper library's predefined action types (not in the tree): the ones the
 * tree logs.
 */
package com.xd.ads.subpkg.constant;

public enum XDADsActionType {
    PURCHASE, REGISTER, LOGIN, USER_UNIQUE_ID
}
