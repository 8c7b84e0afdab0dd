package com.valmefen.app.stay;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = (Boolean.parseBoolean("false") || "release".contains("debug"));
  public static final String APPLICATION_ID = "com.valmefen.app.stay";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "store";
  public static final int VERSION_CODE = 234;
  public static final String VERSION_NAME = "2.8.9";
}
