package com.velrotor.reader.template;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "no.handballwoche.areader";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "handballwoche";
  public static final int VERSION_CODE = 2012312384;
  public static final String VERSION_NAME = "1.6.5";
}
