package com.xd.thrid.track;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.xd.thrid.track";
  public static final String BUILD_TYPE = "release";
  public static final int SDK_VERSION_CODE = 6017003;
  public static final String SDK_VERSION_NAME = "6.17.3";
  public static final String SDK_VERSION_HASH_TAG = "5207a5e8";
  public static final int VERSION_CODE = 6017003;
  public static final String VERSION_NAME = "6.17.3";
}
