package com.tapsdk.moment;

/** Stand-in for the moment library's entry (not in the tree): whether it serves the CN region. */
public class TapMoment {
    public static volatile boolean isCN;
}
