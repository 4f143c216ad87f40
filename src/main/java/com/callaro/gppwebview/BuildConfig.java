package com.callaro.gppwebview;

import fidwow.StringTable;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = null;
	public static final String BUILD_TYPE = null;

	static {
		// field values are loaded at runtime
		StringTable.initStatics(BuildConfig.class, 6);
	}
}
