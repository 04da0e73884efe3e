package com.tds.common;

/**
 * Stand-in for the common module of the maker's SDK 3 generation. Its presence is what the SDK
 * wrapper (com.xd.sdk.taptap.wrapper.TapSDKWrapper) looks up by name to choose that generation.
 */
public class TapCommon {
}
