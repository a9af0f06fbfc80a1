package com.mellerex.ubms.user;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.mellerex.ubms.user";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "demo2.1.521";
  public static final int VERSION_CODE = 2101;
  public static final boolean LOG_DEBUG = true;
}
