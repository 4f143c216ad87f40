/*
 * Reads the default locale on every access: the country is returned as is, while one particular
 * language code is swapped for one of two G_2.a codes.
 */
package com.callaro.commonlibrary

import fidwow.G_2
import java.util.Locale

class GPPLocale
{
    companion object
    {
        @JvmStatic
        val countryCode: String
            get() = Locale.getDefault().country

        //OS에서 설정된 언어코드
        @JvmStatic
        val language: String
            get() {
                var result = Locale.getDefault().language // ko, en
                val locale = Locale.getDefault()
                if (result == G_2.a(2781)) {
                    // Equality compares the whole locale, country included, not just the language.
                    if (locale == Locale.SIMPLIFIED_CHINESE) result = G_2.a(2782) else result = G_2.a(2783)
                }
                return result
            }

    }
}
