package com.callaro.gpppushservice;

import strings.StringDecoder;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = null;
  public static final String BUILD_TYPE = null;

  static {
    StringDecoder.initialize(BuildConfig.class, 141);
  }
}
