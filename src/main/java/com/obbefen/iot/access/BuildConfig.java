package com.obbefen.iot.access;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.obbefen.iot.access";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cmat";
}
