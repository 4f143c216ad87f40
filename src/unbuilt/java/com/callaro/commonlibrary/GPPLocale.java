/*
 * Reports the JVM default locale's country code and a language string through a Kotlin-style
 * static Companion, which the outer static methods delegate to. Both values are read from
 * Locale.getDefault on every call and are never cached.
 */
package com.callaro.commonlibrary;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import strings.StringTable;

public final class GPPLocale {
    public static final Companion Companion = new Companion(null);

    public static final String getCountryCode() {
        return Companion.getCountryCode();
    }

    public static final String getLanguage() {
        return Companion.getLanguage();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getCountryCode() {
            String country = Locale.getDefault().getCountry();
            Intrinsics.checkNotNullExpressionValue(country, StringTable.get(2389));
            return country;
        }

        public final String getLanguage() {
            String language = Locale.getDefault().getLanguage();
            Locale locale = Locale.getDefault();
            locale.getCountry();
            // Only one language value is rewritten. It becomes one StringTable entry when the
            // whole default locale equals Locale.SIMPLIFIED_CHINESE, and another entry otherwise,
            // so other locales with that language map to the second value; all other languages
            // return unchanged.
            if (language.equals(StringTable.get(2390))) {
                if (Intrinsics.areEqual(locale, Locale.SIMPLIFIED_CHINESE)) {
                    language = StringTable.get(2391);
                } else {
                    language = StringTable.get(2392);
                }
            }
            Intrinsics.checkNotNullExpressionValue(language, StringTable.get(2393));
            return language;
        }
    }
}
