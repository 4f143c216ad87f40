/*
 * Pairs a product id with an order id as a serializable value, created through the Builder's
 * optional setters and build().
 */
package com.callaro.gppiap.models

import fidwow.StringTable
import kotlinx.serialization.Serializable

@Serializable
class GppIAPUnconsumedProductModel private constructor(
    private val productId: String = StringTable.get(6998),
    private val orderId: String = StringTable.get(6998)
) {

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        /**
         * Both fields start from StringTable entry 890. The constructor's 6998 defaults apply only
         * when decoding input that lacks a field.
         */
        private var productId: String = StringTable.get(890)
        private var orderId: String = StringTable.get(890)

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setOrderId(orderId: String): Builder {
            this.orderId = orderId
            return this
        }

        fun build(): GppIAPUnconsumedProductModel {
            // Positional arguments must stay in constructor order, because swapping productId and
            // orderId would still compile.
            return GppIAPUnconsumedProductModel(
                productId,
                orderId
            )
        }
    }
}
