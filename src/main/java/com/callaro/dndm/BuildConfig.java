package com.callaro.dndm;

import strings.StringTable;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = null;
  public static final String BUILD_TYPE = null;
  public static final int VERSION_CODE = 0;
  public static final String VERSION_NAME = null;

  static {
    StringTable.init(BuildConfig.class, 90);
  }
}
