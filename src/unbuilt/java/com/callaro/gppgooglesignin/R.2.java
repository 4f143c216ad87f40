/*
 * Resource-id holders for the sign-in module's colors and theme. Every id here is the constant 0,
 * and the static initializer of each nested class passes its class and a number to
 * StringTable.init.
 */
package com.callaro.gppgooglesignin;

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
            StringTable.init(color.class, 26);
        }

        private color() {}
    }

    public static final class style {
        public static final int Theme_google = 0;

        static {
            StringTable.init(style.class, 148);
        }

        private style() {}
    }
}
