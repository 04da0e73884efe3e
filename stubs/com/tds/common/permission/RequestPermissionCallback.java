package com.tds.common.permission;

import com.xd.sdk.core.permission.PermissionResultCallback;

/** Stand-in for the maker's common library's permission result (not in the tree): the program's. */
public interface RequestPermissionCallback extends PermissionResultCallback {
}
