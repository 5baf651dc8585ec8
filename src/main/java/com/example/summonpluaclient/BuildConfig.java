package com.example.summonpluaclient;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.summonplus.xhs.newzhzw";
  public static final String BUILD_TYPE = "summon";
  public static final String FLAVOR = "newzhzw";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean LOG_DEBUG = false;
}
