/*
 * Holds the strings of one purchase receipt, from order id and token to package, time and payload,
 * as a serializable value. Builder setters each overwrite one field and return the Builder for
 * chaining, and build() snapshots the current values into a new instance. With a private
 * constructor and no getters, the Builder is the only way to create one in code, and serialization
 * is the only way to read it.
 */
package com.callaro.gppiap.models

import fidwow.StringTable
import kotlinx.serialization.Serializable

/**
 * Constructor defaults, all StringTable entry 6319, fill only the fields absent from decoded
 * input.
 */
@Serializable
class GppIAPReceiptModel private constructor(
    private val orderId: String = StringTable.get(6319),
    private val purchaseToken: String = StringTable.get(6319),
    private val packageName: String = StringTable.get(6319),
    private val productId: String = StringTable.get(6319),
    private val purchaseTime: String = StringTable.get(6319),
    private val paymentId: String = StringTable.get(6319),
    private val purchaseId: String = StringTable.get(6319),
    private val payload: String = StringTable.get(6319)
) {

    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        /**
         * Fields left unset keep StringTable entry 2021's string, a different entry from the
         * constructor's 6319.
         */
        private var orderId: String = StringTable.get(2021)
        private var purchaseToken: String = StringTable.get(2021)
        private var packageName: String = StringTable.get(2021)
        private var productId: String = StringTable.get(2021)
        private var purchaseTime: String = StringTable.get(2021)
        private var paymentId: String = StringTable.get(2021)
        private var purchaseId: String = StringTable.get(2021)
        private var payload: String = StringTable.get(2021)

        fun setOrderId(orderId: String): Builder {
            this.orderId = orderId
            return this
        }

        fun setPurchaseToken(purchaseToken: String): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        fun setPackageName(packageName: String): Builder {
            this.packageName = packageName
            return this
        }

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        /**
         * purchaseTime is taken as a String, so no time format or range is checked here.
         */
        fun setPurchaseTime(purchaseTime: String): Builder {
            this.purchaseTime = purchaseTime
            return this
        }

        fun setPaymentId(paymentId: String): Builder {
            this.paymentId = paymentId
            return this
        }

        fun setPurchaseId(purchaseId: String): Builder {
            this.purchaseId = purchaseId
            return this
        }

        fun setPayload(payload: String): Builder {
            this.payload = payload
            return this
        }

        fun build(): GppIAPReceiptModel {
            // Arguments are positional and all are Strings, so their order must match the
            // constructor's parameters exactly. A swap would still compile but would store, for
            // example, the productId value in packageName.
            return GppIAPReceiptModel(
                orderId,
                purchaseToken,
                packageName,
                productId,
                purchaseTime,
                paymentId,
                purchaseId,
                payload
            )
        }
    }
}
