package com.velrotor.reader.mvvm.core;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BRANCH = "2.21.02";
  public static final String LIBRARY_PACKAGE_NAME = "com.velrotor.reader.mvvm.core";
  /**
   * @deprecated For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.velrotor.reader.mvvm.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "2.21.01.3";
}
