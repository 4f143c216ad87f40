package com.callaro.gpp.applesignin.unity;

import strings.StringTable;

public final class R {

    public static final class id {
        private id() {
        }

        public static final int apple_login_header = 0;

        static {
            StringTable.load(id.class, 115);
        }
    }

    public static final class layout {
        private layout() {
        }

        public static final int activity_apple_login;

        static {
            activity_apple_login = 0;
            StringTable.load(layout.class, 172);
        }
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0;

        static {
            StringTable.load(string.class, 135);
        }
    }

    public static final class style {
        private style() {
        }

        public static final int AppleLoginFullScreen = 0;

        static {
            StringTable.load(style.class, 120);
        }
    }

    private R() {
    }
}
