/*
 * Holds two nested groups of int handles, color and style, each 0 until its own static block
 * passes the class and a number to StringTable.initStatics on first use.
 */
package com.callaro.gpppushservice;

import fidwow.StringTable;

public final class GppPushServiceResources {
	private GppPushServiceResources() {} // not instantiable

	public static final class color {
		private color() {} // not instantiable
		public static int purple_200;
		public static int purple_500;
		public static int purple_700;
		public static int teal_200;
		public static int teal_700;
		public static int white;
		public static int black;
		public static int empty;

		static {
			// resource ids are loaded at runtime
			StringTable.initStatics(color.class, 73);
		}
	}

	public static final class style {
		private style() {} // not instantiable
		public static int Theme_AppCompat_Translucent;

		static {
			// Initialized independently of color; reading style alone never runs color's block.
			StringTable.initStatics(style.class, 151);
		}
	}
}
