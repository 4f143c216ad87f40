package com.callaro.gpp.facebook;

import strings.StringTable;

public final class R {
    private R() {}

    public static final class color {
        public static final int black = 0;

        public static final int purple_200 = 0;

        public static final int purple_500 = 0;

        public static final int purple_700 = 0;

        public static final int teal_200 = 0;

        public static final int teal_700 = 0;

        public static final int white = 0;

        static {
            StringTable.init(color.class, 76);
        }

        private color() {}
    }

    public static final class string {
        public static final int app_name = 0;

        static {
            StringTable.init(string.class, 153);
        }

        private string() {}
    }

    public static final class style {
        public static final int Theme_GPPfacebook = 0;

        static {
            StringTable.init(style.class, 144);
        }

        private style() {}
    }
}
