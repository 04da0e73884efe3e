package com.tds.common.net.util;

import com.xd.sdk.common.net.HostManager;

/**
 * Stand-in for the maker's common library's host replacement (not in the tree): it answers from the
 * program's one replacement table, com.xd.sdk.common.net.HostManager.
 */
public class HostReplaceUtil {
    private static final HostReplaceUtil INSTANCE = new HostReplaceUtil();

    public static HostReplaceUtil getInstance() {
        return INSTANCE;
    }

    public String getReplacedHost(String originalHost) {
        return HostManager.getReplacedHost(originalHost);
    }
}
