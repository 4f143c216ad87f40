/*
 * Checks GPPLocale, which reads the JVM default locale, and LocaleHelper, which reads the locale
 * of an activity built under Robolectric resource qualifiers. The default locale is saved when the
 * test is constructed and restored after each test, because Locale.setDefault is process-wide and
 * would otherwise leak into other tests.
 */
package com.callaro.commonlibrary;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.Currency;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LocaleTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    @Test
    public void countryAndLanguageComeFromTheDefaultLocale() {
        Locale.setDefault(Locale.KOREA);
        // Locale.KOREA gives country "KR" and language "ko".
        assertEquals("KR", GPPLocale.getCountryCode());
        assertEquals("ko", GPPLocale.getLanguage());
    }

    @Test
    public void languageOfTheHiddenCodeIsReplaced() {
        // The language code that gets a variant is hidden ("g2781"); only an exact
        // Locale.SIMPLIFIED_CHINESE takes the first variant, so this one takes the second,
        // and plain Chinese, not equal to the placeholder, passes through.
        Locale.setDefault(new Locale("g2781", "TW"));
        assertEquals("g2783", GPPLocale.getLanguage());
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("zh", GPPLocale.getLanguage());
    }

    @Test
    @Config(qualifiers = "ko-rKR")
    public void localeHelperReadsTheActivityLocale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The qualifier ko-rKR gives the activity language ko and region KR, and the currency code
        // KRW and its symbol go with that region.
        assertEquals("KRW", LocaleHelper.getCurrencyCode(activity));
        assertEquals(Currency.getInstance("KRW").getSymbol(), LocaleHelper.getCurrencySymbol(activity));
        assertEquals("ko", LocaleHelper.getLanguage(activity));
        assertEquals("KR", LocaleHelper.getRegion(activity));
        // The language ID joins language and region with t5935; without a region, as in the next
        // test, it is the language alone.
        assertEquals("ko" + "t5935" + "KR", LocaleHelper.getLanguageID(activity));
    }

    @Test
    @Config(qualifiers = "en")
    public void localeWithoutRegionHasNoCurrency() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A locale with no region gets t5933 and t5934 as currency code and symbol, and an empty
        // region.
        assertEquals("t5933", LocaleHelper.getCurrencyCode(activity));
        assertEquals("t5934", LocaleHelper.getCurrencySymbol(activity));
        assertEquals("", LocaleHelper.getRegion(activity));
        assertEquals("en", LocaleHelper.getLanguageID(activity));
    }
}
