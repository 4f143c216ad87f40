/*
 * Collects int handles in seven nested holders: string, mipmap, color, layout, drawable, id and
 * style. Each field is public, static and unassigned in source, so it is 0 until its holder's
 * static block calls StringTable.initStatics with that holder and a number, which happens on the
 * holder's first use. Holders initialize independently, so reading one never triggers another's
 * block.
 */
package com.callaro.gppwebview;

import fidwow.StringTable;

public final class GppWebViewResources {
	private GppWebViewResources() {} // not instantiable

	public static final class string {
		private string() {} // not instantiable
		public static int app_name;

		static {
			// resource ids are loaded at runtime
			StringTable.initStatics(string.class, 155);
		}
	}

	public static final class mipmap {
		private mipmap() {} // not instantiable
		public static int ic_launcher;
		public static int ic_launcher_round;

		static {
			StringTable.initStatics(mipmap.class, 154);
		}
	}

	/**
	 * Separate from the color holder in GppPushServiceResources: the matching names here are
	 * distinct fields with their own values, and this holder has no empty entry.
	 */
	public static final class color {
		private color() {} // not instantiable
		public static int purple_200;
		public static int purple_500;
		public static int purple_700;
		public static int teal_200;
		public static int teal_700;
		public static int white;
		public static int black;

		static {
			StringTable.initStatics(color.class, 44);
		}
	}

	public static final class layout {
		private layout() {} // not instantiable
		public static int activity_gpp_customtab;
		public static int activity_gpp_web_view;
		public static int gpp_web_view;
		public static int gpp_webview_framelayout;

		static {
			StringTable.initStatics(layout.class, 74);
		}
	}

	public static final class drawable {
		private drawable() {} // not instantiable
		public static int ic_launcher_background;
		public static int ic_launcher_foreground;

		static {
			StringTable.initStatics(drawable.class, 107);
		}
	}

	/**
	 * Four handles, set up by the block below with 110 when id is first used.
	 */
	public static final class id {
		private id() {} // not instantiable
		public static int gppWebview;
		public static int webview_close_button;
		public static int webview_header_text;
		public static int root_container;

		static {
			StringTable.initStatics(id.class, 110);
		}
	}

	public static final class style {
		private style() {} // not instantiable
		public static int Theme_GPPWebView;

		static {
			StringTable.initStatics(style.class, 165);
		}
	}
}
