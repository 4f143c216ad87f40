/*
 * Adapts an IapHelper purchase client to IGppBasePurchase. Each request method starts an
 * asynchronous helper call, and the helper's callback builds a GppCommonResponse, turns it into a
 * JSON string and hands it to the matching IGppPurchaseComplete method. init must run first
 * because it sets both lateinit fields that every other method reads; calling anything earlier
 * throws UninitializedPropertyAccessException. Failures carry either the helper's own error code
 * and text or -1002 with a StringTable text, and the -1002 path also covers getOwnedList or
 * startPayment returning false.
 */
package com.callaro.gppiap

import android.app.Activity

import com.callaro.commonlibrary.Debug
import com.callaro.commonlibrary.models.GppCommonResponse
import com.callaro.gppiap.models.GppIAPCountryCodeModel
import com.callaro.gppiap.models.GppIAPProductModel
import com.callaro.gppiap.models.GppIAPReceiptModel
import com.samsung.android.sdk.iap.lib.helper.HelperDefine.OperationMode
import com.samsung.android.sdk.iap.lib.helper.IapHelper

import fidwow.StringTable

import java.io.IOException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.encodeToJsonElement

@Suppress("unused")
class GppGalaxyStorePurchase : IGppBasePurchase {
    /**
     * Assigned only in init from IapHelper.getInstance(activity), then shared by every request
     * method.
     */
    private lateinit var iapHelper: IapHelper
    /**
     * The single receiver for every result string this class produces; also assigned in init.
     */
    private lateinit var purchaseComplete: IGppPurchaseComplete

    private val TAG = StringTable.get(9679)

    override fun consume(productId: String) {
        // Owned items are looked up first because consumePurchasedItems is passed a purchase id,
        // not the product id; the block after the lambda runs only when getOwnedList returns
        // false.
        if (!iapHelper.getOwnedList(StringTable.get(9730)) { _, unConsumeList ->
                // throws NoSuchElementException when no owned item matches
                val purId = unConsumeList!!.first { item -> item.itemId == productId }.purchaseId

                // A null result is reported as -1002. Otherwise the helper's code and text are
                // passed on as they are, success included.
                iapHelper.consumePurchasedItems(purId) { consumeResult, _ ->
                    if(consumeResult == null) {
                        val responseModel = GppCommonResponse(-1002, StringTable.get(9686))
                        purchaseComplete.consumeComplete(responseModel.toJsonString())
                    } else {
                        val responseModel = GppCommonResponse(consumeResult.errorCode, consumeResult.errorString)
                        purchaseComplete.consumeComplete(responseModel.toJsonString())
                    }
                }
            }
        ) {
            val responseModel = GppCommonResponse(-1002, StringTable.get(9731))
            purchaseComplete.consumeComplete(responseModel.toJsonString())
        }
    }

    override fun consumeAll() {
        // Consumes all unconsumed owned items in one helper call and reports a single
        // consumeComplete.
        if (!iapHelper.getOwnedList(StringTable.get(9734)) { ownedResult, unConsumeList ->
            if(ownedResult != null && unConsumeList.isNotEmpty()) {
                if (ownedResult.errorCode == 0) {
                    // joinToString uses its default ", " separator, so purchase ids A and B become
                    // "A, B" and are passed as one string.
                    val purchaseIds = unConsumeList!!.map {
                        it.purchaseId
                    }.joinToString()

                    iapHelper.consumePurchasedItems(purchaseIds) { consumeResult, _ ->
                        val responseModel = GppCommonResponse(consumeResult.errorCode, consumeResult.errorString)
                        purchaseComplete.consumeComplete(responseModel.toJsonString())
                    }
                } else {
                    // A failed lookup forwards its own code with errorDetailsString, not
                    // errorString.
                    val responseModel = GppCommonResponse(ownedResult.errorCode, ownedResult.errorDetailsString)
                    purchaseComplete.consumeComplete(responseModel.toJsonString())
                }
            } else {
                // A null result and an empty list both end up here, so "nothing to consume"
                // reports the same -1002 as a missing result.
                val responseModel = GppCommonResponse(-1002, StringTable.get(9693))
                purchaseComplete.consumeComplete(responseModel.toJsonString())
            }
        }) {
            val responseModel = GppCommonResponse(-1002, StringTable.get(9735))
            purchaseComplete.consumeComplete(responseModel.toJsonString())
        }
    }

    @Throws(IOException::class)
    override fun getProducts(productIds: Array<String>) {
        // Ids are joined like the purchase ids in consumeAll, so ["a", "b"] becomes "a, b"; the
        // Boolean returned by getProductsDetails is not examined.
        val productItems = productIds.joinToString()
        iapHelper.getProductsDetails(productItems) { productsResult, products ->
            if(productsResult == null) {
                val responseModel = GppCommonResponse(-1002, StringTable.get(9699))
                purchaseComplete.getProductsComplete(responseModel.toJsonString())
            } else {
                val responseModel = GppCommonResponse(productsResult.errorCode, productsResult.errorString)
                // The product array is attached only on code 0; any other code sends just the code
                // and text.
                if(productsResult.errorCode == 0) {
                    val array = products!!.map {
                        // itemName fills both name and title, and price is the numeric itemPrice
                        // as text next to the formatted itemPriceString.
                        val item = GppIAPProductModel.newBuilder()
                            .setCurrencyCode(it.currencyCode)
                            .setDescription(it.itemDesc)
                            .setName(it.itemName)
                            .setPrice(it.itemPrice.toString())
                            .setPriceString(it.itemPriceString)
                            .setProductId(it.itemId)
                            .setTitle(it.itemName).build()

                        Json.encodeToJsonElement(item)
                    }

                    responseModel.setJsonArray(JsonArray(array))
                }

                purchaseComplete.getProductsComplete(responseModel.toJsonString())
            }
        }
    }

    override fun getStoreCountryCode() {
        // Reports code 0 straight away without calling the helper, attaching a country model built
        // from a builder with no fields set.
        val responseModel = GppCommonResponse(0, StringTable.get(9739))
        responseModel.setJsonObject(Json.encodeToJsonElement(GppIAPCountryCodeModel.newBuilder().build()))
        purchaseComplete.getCountryCodeComplete(responseModel.toJsonString())
    }

    override fun getUnconsumedReceipts() {
        // Same flow as consumeAll's lookup, but it maps every unconsumed item to a receipt instead
        // of consuming it.
        if (!iapHelper.getOwnedList(StringTable.get(9743)) { ownedResult, unConsumeList ->
            if(ownedResult == null) {
                val responseModel = GppCommonResponse(-1002, StringTable.get(9709))
                purchaseComplete.getUnconsumedReceiptsComplete(responseModel.toJsonString())
            } else {
                val responseModel = GppCommonResponse(ownedResult.errorCode, ownedResult.errorString)

                if(ownedResult.errorCode == 0) {
                    val array = unConsumeList!!.map {
                        // No orderId is set here, while purchase sets one on its receipt.
                        val item = GppIAPReceiptModel.newBuilder()
                            .setPurchaseTime(it.purchaseDate)
                            .setProductId(it.itemId)
                            .setPaymentId(it.paymentId)
                            .setPurchaseId(it.purchaseId)
                            .setPayload(it.passThroughParam).build()
                        Json.encodeToJsonElement(item)
                    }

                    responseModel.setJsonArray(JsonArray(array))
                }

                purchaseComplete.getUnconsumedReceiptsComplete(responseModel.toJsonString())
            }
        }) {
            val responseModel = GppCommonResponse(-1002, StringTable.get(9744))
            purchaseComplete.getUnconsumedReceiptsComplete(responseModel.toJsonString())
        }
    }

    override fun init(activity: Activity, purchaseComplete: IGppPurchaseComplete) {
        // The listener is stored before the helper is fetched, and initComplete reports code 0
        // without any store round trip.
        this.purchaseComplete = purchaseComplete
        iapHelper = IapHelper.getInstance(activity)

        val responseModel = GppCommonResponse(0, StringTable.get(9749))
        purchaseComplete.initComplete(responseModel.toJsonString())
    }

    override fun purchase(productId: String, payload: String) {
        // The null check is on purchaseRecord, not result, so a missing record gives -1002 even
        // when result holds a real error code.
        if (!iapHelper.startPayment(productId, payload) { result, purchaseRecord ->
            if(purchaseRecord == null) {
                val responseModel = GppCommonResponse(-1002, StringTable.get(9719))
                purchaseComplete.purchaseComplete(responseModel.toJsonString())
            } else {
                val responseModel = GppCommonResponse(result.errorCode, result.errorString)
                if(result.errorCode == 0) {
                    // The receipt's payload is read from the record's passThroughParam.
                    responseModel.setJsonObject(Json.encodeToJsonElement(GppIAPReceiptModel.newBuilder()
                        .setPurchaseTime(purchaseRecord.purchaseDate)
                        .setOrderId(purchaseRecord.orderId)
                        .setProductId(purchaseRecord.itemId)
                        .setPaymentId(purchaseRecord.paymentId)
                        .setPurchaseId(purchaseRecord.purchaseId)
                        .setPayload(purchaseRecord.passThroughParam).build())
                    )
                }

                purchaseComplete.purchaseComplete(responseModel.toJsonString())
            }
        }) {
            val responseModel = GppCommonResponse(-1002, StringTable.get(9753))
            purchaseComplete.purchaseComplete(responseModel.toJsonString())
        }
    }

    @Suppress("unused")
    fun setOperationMode(nIAPTestMode: Int) {
        // Only 0 selects production; any other value, such as 1 or -1, leaves test mode. It uses
        // iapHelper, so it works only after init.
        var operationMode = OperationMode.OPERATION_MODE_TEST
        if(nIAPTestMode == 0) {
            operationMode = OperationMode.OPERATION_MODE_PRODUCTION
        }

        Debug.Log(TAG, StringTable.get(9755) + operationMode)
        iapHelper.setOperationMode(operationMode)
    }
}
