/*
 * Reads the Activity's current configuration locale and derives the language, the region, a
 * combined language ID, and the currency code and symbol of the locale's country. Every public
 * method calls getAppLocale again, so results follow configuration changes and nothing is cached.
 * Both currency getters go through getCurrency and fall back to fixed StringTable entries when it
 * yields null.
 */
package com.callaro.commonlibrary;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Currency;
import java.util.Locale;

import strings.StringTable;

public class LocaleHelper {
    /**
     * On API 24 and up, the first entry of the locale list is the primary locale; older releases
     * only expose the single configuration.locale field.
     */
    private static Locale getAppLocale(Activity activity) {
        Locale defaultLocale;
        Configuration configuration = activity.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            defaultLocale = configuration.getLocales().get(0);
        else
            defaultLocale = configuration.locale;

        return defaultLocale;
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for a locale without a supported
     * country, for example a language-only locale. The exception is printed and null is returned.
     */
    private static Currency getCurrency(Activity activity) {
        Currency currency = null;
        try {
            Locale defaultLocale = getAppLocale(activity);
            currency = Currency.getInstance(defaultLocale);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return currency;
    }

    public static String getCurrencyCode(Activity activity) {
        String currencycode;

        Currency currency = getCurrency(activity);

        if (currency != null)
            currencycode = currency.getCurrencyCode();
        else
            currencycode = StringTable.get(5933);

        return currencycode;
    }

    public static String getCurrencySymbol(Activity activity) {
        String currencysymbol;

        Currency currency = getCurrency(activity);

        if (currency != null)
            currencysymbol = currency.getSymbol();
        else
            currencysymbol = StringTable.get(5934);

        return currencysymbol;
    }

    public static String getLanguage(Activity activity) {
        Locale defaultLocale = getAppLocale(activity);
        return defaultLocale.getLanguage();
    }

    /**
     * With language "en" and region "US", the result joins them with the StringTable separator;
     * with an empty region, it is just "en".
     */
    public static String getLanguageID(Activity activity) {
        String languageID;
        String region = getRegion(activity);
        String language = getLanguage(activity);

        if (TextUtils.isEmpty(region)) {
            languageID = language;
        } else {
            languageID = language + StringTable.get(5935) + region;
        }

        return languageID;
    }

    public static String getRegion(Activity activity) {
        Locale defaultLocale = getAppLocale(activity);
        return defaultLocale.getCountry();
    }
}
