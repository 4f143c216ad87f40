/*
 * Holds the strings that describe a product listing, such as title, price and currency, as a
 * serializable value. Builder setters each overwrite one field and return the same Builder for
 * chaining, and build() copies the current values into a new immutable instance.
 */
package com.callaro.gppiap.models

import fidwow.StringTable
import kotlinx.serialization.Serializable

/**
 * Every property is private with no getter, so values come back out only through serialization.
 * The constructor defaults, all StringTable entry 4711, apply only when decoded input lacks a
 * field.
 */
@Serializable
class GppIAPProductModel private constructor(
    private val name: String = StringTable.get(4711),
    private val title: String = StringTable.get(4711),
    private val priceString: String = StringTable.get(4711),
    private val price: String = StringTable.get(4711),
    private val currencyCode: String = StringTable.get(4711),
    private val description: String = StringTable.get(4711),
    private val productId: String = StringTable.get(4711)
) {

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        /**
         * Each field left unset keeps StringTable entry 611's string, a different entry from the
         * constructor's 4711.
         */
        private var name: String = StringTable.get(611)
        private var title: String = StringTable.get(611)
        private var priceString: String = StringTable.get(611)
        private var price: String = StringTable.get(611)
        private var currencyCode: String = StringTable.get(611)
        private var description: String = StringTable.get(611)
        private var productId: String = StringTable.get(611)

        fun setName(name: String): Builder {
            this.name = name
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setPriceString(priceString: String): Builder {
            this.priceString = priceString
            return this
        }

        fun setPrice(price: String): Builder {
            this.price = price
            return this
        }

        fun setCurrencyCode(currencyCode: String): Builder {
            this.currencyCode = currencyCode
            return this
        }

        fun setDescription(description: String): Builder {
            this.description = description
            return this
        }

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        /**
         * Named arguments keep each value tied to its parameter even if the constructor's order
         * changes. build() may be called repeatedly, and later setter calls do not alter instances
         * already built.
         */
        fun build(): GppIAPProductModel {
            return GppIAPProductModel(
                name = name,
                title = title,
                priceString = priceString,
                price = price,
                currencyCode = currencyCode,
                description = description,
                productId = productId,
            )
        }
    }
}
