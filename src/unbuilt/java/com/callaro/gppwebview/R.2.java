/*
 * Resource-id holders grouped into nested classes, one per resource kind. Each class cannot be
 * instantiated. Its static initializer calls StringTable.loadFields with the class and a number
 * once the fields hold their initial values. Some fields are blank finals set inside the static
 * block, while others are given the constant 0 where they are declared.
 */
package com.callaro.gppwebview;

import strings.StringTable;

public final class R {
	private R() {
	}
	
	public static final class layout {
		/**
		 * A blank final with no constant initializer, so code that reads it loads the field at run
		 * time, after this class's static block has run.
		 */
		public final static int gpp_web_view;
		public final static int activity_gpp_customtab;
		public final static int activity_gpp_web_view = 0;
		public final static int gpp_webview_framelayout = 0;

		static {
			activity_gpp_customtab = 0;
			gpp_web_view = 0;
			// Runs last, after both blank finals have been assigned, as the class finishes
			// initializing.
			StringTable.loadFields(layout.class, 70);
		}
		
		private layout() {
		}
	}
	
	public static final class id {
		public final static int gppWebview;
		public final static int webview_close_button;
		public final static int webview_header_text;
		public final static int root_container;

		static {
			// All four fields here are blank finals. Each must be assigned exactly once before
			// loadFields is called.
			gppWebview = 0;
			root_container = 0;
			webview_close_button = 0;
			webview_header_text = 0;
			StringTable.loadFields(id.class, 110);
		}
		
		private id() {
		}
	}
	
	public static final class color {
		public final static int black = 0;
		public final static int white = 0;
		public final static int purple_200 = 0;
		public final static int purple_500 = 0;
		public final static int purple_700 = 0;
		public final static int teal_200 = 0;
		public final static int teal_700 = 0;

		static {
			// This class, like drawable, style, mipmap and string below, has only
			// constant-initialized fields, and its static block does nothing but call loadFields.
			StringTable.loadFields(color.class, 50);
		}
		
		private color() {
		}
	}
	
	public static final class drawable {
		public final static int ic_launcher_background = 0;
		public final static int ic_launcher_foreground = 0;

		static {
			StringTable.loadFields(drawable.class, 86);
		}
		
		private drawable() {
		}
	}

	public static final class style {
		public final static int Theme_GPPWebView = 0;
		public final static int Theme_WebviewSample = 0;
		public final static int Theme_AppCompat_Transparent_NoActionBar = 0;

		static {
			StringTable.loadFields(style.class, 85);
		}
		
		private style() {
		}
	}

	public static final class mipmap {
		public final static int ic_launcher = 0;
		public final static int ic_launcher_round = 0;

		static {
			StringTable.loadFields(mipmap.class, 166);
		}

		private mipmap() {
		}
	}

	public static final class string {
		public final static int app_name = 0;

		static {
			StringTable.loadFields(string.class, 170);
		}
		
		private string() {
		}
	}
}
