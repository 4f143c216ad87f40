package com.callaro.gpp.applesignin.unity;

import strings.StringTable;

public final class BuildConfig {
    public static final String BUILD_TYPE = null;
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = null;

    static {
        StringTable.load(BuildConfig.class, 116);
    }
}
