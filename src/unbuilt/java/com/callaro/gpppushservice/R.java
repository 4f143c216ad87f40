package com.callaro.gpppushservice;

import strings.StringDecoder;

public final class R {

    private R() {}

    public static final class style {
        public static final int Theme_AppCompat_Translucent = 0;

        static {
            StringDecoder.initialize(style.class, 124);
        }

        private style() {}
    }

    public static final class color {
        public static final int black = 0;
        public static final int empty = 0;
        public static final int purple_200 = 0;
        public static final int purple_500 = 0;
        public static final int purple_700 = 0;
        public static final int teal_200 = 0;
        public static final int teal_700 = 0;
        public static final int white = 0;


        static {
            StringDecoder.initialize(color.class, 73);
        }

        private color() {}
    }

}
