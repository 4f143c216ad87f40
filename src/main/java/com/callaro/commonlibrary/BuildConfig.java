package com.callaro.commonlibrary;

import strings.StringTable;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = null;
  public static final String LIBRARY_PACKAGE_NAME = null;

  static {
    StringTable.init(BuildConfig.class, 106);
  }
}
