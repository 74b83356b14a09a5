package com.dorrador.tracknblog;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrador.trackandblog";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Basic";
  public static final int VERSION_CODE = 85;
  public static final String VERSION_NAME = "2.1.3-rc2";
}
