package com.velrotor.reader.audio.universe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.velrotor.reader.audio.universe";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "2.21.01.3";
  public static final String LIBRARY_PACKAGE_NAME = "com.velrotor.reader.audio.universe";
  public static final String BRANCH = "2.21.02";
}
