/*
 * Holds one serializable country code string, created only through the Builder because the
 * constructor is private.
 */
package com.callaro.gppiap.models

import fidwow.StringTable
import kotlinx.serialization.Serializable

@Serializable
class GppIAPCountryCodeModel private constructor(
private val countryCode: String = StringTable.get(1018)
) {

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder{
        /**
         * Starts from StringTable entry 5071, not the constructor's 1018, so build() without
         * setCountryCode stores entry 5071's string.
         */
        private var countryCode: String = StringTable.get(5071)

        fun setCountryCode(countryCode: String): Builder {
            this.countryCode = countryCode
            return this
        }

        fun build(): GppIAPCountryCodeModel {
            return GppIAPCountryCodeModel(countryCode)
        }
    }
}
