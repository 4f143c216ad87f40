package com.callaro.gppwebview;

import strings.StringDecoder;

public final class R {

    private R() {}

    public static final class style {
        public static final int Theme_GPPWebView = 0;

        static {
            StringDecoder.initialize(style.class, 190);
        }

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 0;


        static {
            StringDecoder.initialize(string.class, 181);
        }

        private string() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0;
        public static final int ic_launcher_round = 0;

        static {
            StringDecoder.initialize(mipmap.class, 179);
        }

        private mipmap() {
        }
    }

    public static final class layout
    {
        public static final int activity_gpp_customtab;
        public static final int activity_gpp_web_view = 0;
        public static final int gpp_web_view;
        public static final int gpp_webview_framelayout = 0;
        static
        {
            activity_gpp_customtab = 0;
            gpp_web_view = 0;
            StringDecoder.initialize(layout.class, 74);
        }

        private layout()
        {
        }
    }

    public static final class id
    {
        public static final int gppWebview;
        public static final int root_container;
        public static final int webview_close_button;
        public static final int webview_header_text;

        static
        {
            gppWebview = 0;
            root_container = 0;
            webview_close_button = 0;
            webview_header_text = 0;
            StringDecoder.initialize(id.class, 121);
        }

        private id()
        {
        }
    }




    public static final class drawable {
        public static final int ic_launcher_background = 0;
        public static final int ic_launcher_foreground = 0;

        static {
            StringDecoder.initialize(drawable.class, 91);
        }

        private drawable() {
        }
    }

    public static final class color {

        public static final int black = 0;
        public static final int purple_200 = 0;
        public static final int purple_500 = 0;
        public static final int purple_700 = 0;
        public static final int teal_200 = 0;
        public static final int teal_700 = 0;
        public static final int white = 0;

        static {
            StringDecoder.initialize(color.class, 40);
        }

        private color() {}
    }


}
