/*
 * Wraps the Google Play Billing client for one-time products and reports every outcome as a JSON
 * string built from GppCommonResponse, sent to the IGppPurchaseComplete stored by init. init must
 * run first: it stores the activity and callback, builds the client with purchasesUpdatedListener
 * attached, and starts the connection, whose result goes to initComplete on the UI thread. The
 * query and action methods call the client asynchronously and answer through the matching callback
 * method. purchase only launches the billing flow; its final result arrives later through
 * purchasesUpdatedListener. State shared across calls is the client, the activity, the callback
 * object and two connection flags.
 */
package com.callaro.gppiap

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.callaro.commonlibrary.Debug
import com.callaro.commonlibrary.models.GppCommonResponse
import com.callaro.gppiap.models.GppIAPCountryCodeModel
import com.callaro.gppiap.models.GppIAPProductModel
import com.callaro.gppiap.models.GppIAPReceiptModel

import fidwow.StringTable

import java.util.ArrayList
import java.util.NoSuchElementException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * Each call to init builds a new client and replaces the previous reference. Every other method
 * works on whichever client init stored last.
 */
class GppPlayStorePurchase() : IGppBasePurchase {

    val TAG = StringTable.get(899)
    /**
     * Assigned in init before the client is built. The readiness guards in the other methods
     * report through it too, so it must be set before any of them run.
     */
    lateinit var purchaseComplete: IGppPurchaseComplete
    /**
     * The guards test ::billingClient.isInitialized first, so a call made before init, or after
     * init failed before this assignment, reports code 2 instead of reading an unset property.
     */
    lateinit var billingClient: BillingClient
    /**
     * Serves as the client's context and as the host for runOnUiThread and launchBillingFlow.
     */
    lateinit var mainActivity: Activity
    /**
     * Set true only when both setup and the follow-up check on the same client return 0. It is
     * cleared on disconnect, but the guards in the other methods test billingClient.isReady rather
     * than this flag.
     */
    var isConnected = false
    /**
     * Guards reConnectBillingClient against overlapping attempts. It is set before the delayed
     * post and cleared by either listener callback or by a thrown exception.
     */
    var progressingConnect = false // 플레이 스토어 연결 시작했는지 여부


    /**
     * One update can carry several purchases. Each one gets its own purchaseComplete call: purchaseState ==
     * 2 maps to code 99, purchaseState == 1 to a receipt, and any other value to code 6.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        Debug.Log(TAG, "${StringTable.get(967)}${billingResult.responseCode}${StringTable.get(968)}${purchases?.size}")
        // The client calls this listener after launchBillingFlow. Every result, success or
        // failure, is routed to purchaseComplete, except the null-list case below.
        if (billingResult.responseCode == BillingResponseCode.OK) {
            // A success that carries a null purchase list goes to externalPurhcaseComplete rather
            // than purchaseComplete, still with code 0 and no receipt.
            if (purchases!=null){
                for (purchase in purchases) {
                    when (purchase.purchaseState) {
                        Purchase.PurchaseState.PENDING -> {
                            val message = StringTable.get(972)
                            val response = GppCommonResponse(99, message)
                            purchaseComplete.purchaseComplete(response.toJsonString())
                        }
                        Purchase.PurchaseState.PURCHASED -> {
                            // A null orderId is replaced by a fixed string from the table, so the
                            // receipt's order id field is never null in this branch.
                            val orderId = if (purchase.orderId != null) {
                                purchase.orderId!!
                            } else {
                                StringTable.get(973)
                            }
                            val builder = GppIAPReceiptModel.newBuilder().setOrderId(orderId)
                            // Only the first entry of products becomes the product id, and any further
                            // entries are dropped from the receipt.
                            val receiptModel = builder.setPurchaseToken(purchase.purchaseToken)
                                .setPackageName(purchase.packageName)
                                .setProductId(purchase.products.get(0))
                                .setPurchaseTime(purchase.purchaseTime.toString())
                                .setPayload(purchase.accountIdentifiers?.obfuscatedAccountId!!)
                                .build()
                            val resultMessage = StringTable.get(970)
                            // The code here is always 0, because this branch runs only after responseCode
                            // == 0.
                            val commonResponse = GppCommonResponse(billingResult.responseCode, resultMessage)
                            // The receipt is attached as one JSON object through kotlinx
                            // serialization's encodeToJsonElement, which needs a serializer for
                            // GppIAPReceiptModel.
                            commonResponse.setJsonObject(Json.encodeToJsonElement(receiptModel))
                            purchaseComplete.purchaseComplete(commonResponse.toJsonString())
                        }
                        else -> {
                            val message = StringTable.get(971)
                            val response = GppCommonResponse(6, message)
                            purchaseComplete.purchaseComplete(response.toJsonString())
                        }
                    }
                }
            }else{
                val message = StringTable.get(970)
                purchaseComplete.externalPurhcaseComplete(GppCommonResponse(billingResult.responseCode,message).toJsonString())
            }
        } else {
            // On a non-zero result, responseCode and debugMessage are passed through unchanged with no per-purchase
            // reporting.
            val message = billingResult.debugMessage
            val response = GppCommonResponse(billingResult.responseCode, message)
            purchaseComplete.purchaseComplete(response.toJsonString())
        }
    }

    /**
     * Runs the first connection, and every outcome is posted to initComplete on the UI thread. A
     * setup success is followed by isFeatureSupported with a feature name from the table. Only
     * when both return 0 is isConnected set and code 0 reported.
     */
    private fun connectBillingClient() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    val featureResult =
                        billingClient.isFeatureSupported(StringTable.get(6270))
                    if (featureResult.responseCode == BillingResponseCode.OK) {
                        isConnected = true
                        val message = StringTable.get(6273)
                        val response = GppCommonResponse(featureResult.responseCode, message)
                        mainActivity.runOnUiThread { purchaseComplete.initComplete(response.toJsonString()) }
                    } else {
                        // The feature check's own code is replaced by FEATURE_NOT_SUPPORTED, and
                        // featureResult.toString() becomes the message instead of its
                        // debugMessage.
                        val response = GppCommonResponse(BillingResponseCode.FEATURE_NOT_SUPPORTED, featureResult.toString())
                        mainActivity.runOnUiThread { purchaseComplete.initComplete(response.toJsonString()) }
                    }
                } else {
                    // A setup failure passes the client's code and debugMessage through unchanged.
                    Debug.Log(TAG, StringTable.get(6274))
                    val message = billingResult.debugMessage
                    val response = GppCommonResponse(billingResult.responseCode, message)
                    mainActivity.runOnUiThread { purchaseComplete.initComplete(response.toJsonString()) }
                }
            }

            // This only clears isConnected and logs. No reconnect is started here, although the
            // client was built with enableAutoServiceReconnection.
            override fun onBillingServiceDisconnected() {
                Debug.Log(TAG, StringTable.get(6268))
                isConnected = false
            }
        })
    }

    /**
     * Starts another connection attempt 500 ms later on the main looper. Its outcome is only
     * logged and is not forwarded to purchaseComplete. A second call while an attempt is pending
     * returns at once: two calls 100 ms apart lead to a single startConnection.
     */
    private fun reConnectBillingClient() {
        if(progressingConnect){
            Debug.Log(TAG, StringTable.get(978))
            return
        }
        progressingConnect = true
        Handler(Looper.getMainLooper()).postDelayed({
            // Clearing progressingConnect in the catch lets a later call try again if
            // startConnection throws.
            try {
                billingClient.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        Debug.Log(TAG, StringTable.get(8156) + billingResult.responseCode)
                        progressingConnect = false
                    }

                    override fun onBillingServiceDisconnected() {
                        Debug.Log(TAG, StringTable.get(8154))
                        progressingConnect = false
                    }
                })
            }catch (e: Exception){
                progressingConnect = false
            }
        }, 500)
    }

    /**
     * Queries owned purchases of the type named in the table and consumes the first one whose
     * first product id matches productID, ignoring case. Each path ends in exactly one
     * consumeComplete: guard failure, query error, no match, or the consume result.
     */
    override fun consume(productID: String) {
        // Fails fast with code 2 before any query when the client is missing or isReady is false. The
        // same guard opens consumeAll, getProducts, getUnconsumedReceipts and purchase.
        if (!::billingClient.isInitialized || !billingClient.isReady) {
            val response = GppCommonResponse(2, StringTable.get(983))
            purchaseComplete.consumeComplete(response.toJsonString())
            return
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(StringTable.get(981)).build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                // Only products[0] is compared. A purchase that lists productID in a later slot is
                // not found. "Gem_100" matches "gem_100" because the comparison ignores case.
                val targetPurchase = purchases.firstOrNull {
                    it.products[0].equals(productID, true)
                }
                if (targetPurchase != null) {
                    // The consume is keyed by the purchase's purchaseToken.
                    val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(targetPurchase.purchaseToken).build()
                    billingClient.consumeAsync(consumeParams) { consumeResult: BillingResult, _: String ->
                        if (consumeResult.responseCode == BillingResponseCode.OK) {
                            val message = StringTable.get(912)
                            val response = GppCommonResponse(BillingResponseCode.OK, message)
                            purchaseComplete.consumeComplete(response.toJsonString())
                        } else {
                            val resultMessage = consumeResult.debugMessage
                            val response = GppCommonResponse(consumeResult.responseCode, resultMessage)
                            purchaseComplete.consumeComplete(response.toJsonString())
                        }
                    }
                } else {
                    val message = StringTable.get(905)
                    // No match is reported as ITEM_NOT_OWNED, even though the query itself
                    // returned 0.
                    val response = GppCommonResponse(BillingResponseCode.ITEM_NOT_OWNED, message)
                    purchaseComplete.consumeComplete(response.toJsonString())
                }
            } else {
                val resultMessage = billingResult.debugMessage
                val response = GppCommonResponse(billingResult.responseCode, resultMessage)
                purchaseComplete.consumeComplete(response.toJsonString())
            }
        }
    }

    /**
     * Consumes every owned purchase of the table's type and answers once per purchase, not once
     * per call. For example, three owned purchases give three consumeComplete calls, with mixed
     * codes if some consumes fail. An empty list gives one ITEM_NOT_OWNED answer instead.
     */
    override fun consumeAll() {
        if (!::billingClient.isInitialized || !billingClient.isReady) {
            val response = GppCommonResponse(2, StringTable.get(986))
            purchaseComplete.consumeComplete(response.toJsonString())
            return
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(StringTable.get(984)).build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                if (purchases.isEmpty()) {
                    val message = StringTable.get(917)
                    val response = GppCommonResponse(BillingResponseCode.ITEM_NOT_OWNED, message)
                    purchaseComplete.consumeComplete(response.toJsonString())
                } else {
                    // The consumes are started back to back without waiting on each other, so
                    // their answers arrive in whatever order the client finishes them.
                    for (purchase in purchases) {
                        // 모든 구매 소비.
                        val consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).build()
                        billingClient.consumeAsync(consumeParams) { consumeResult, _ ->
                            if (consumeResult.responseCode == BillingResponseCode.OK) {
                                val message = StringTable.get(923)
                                val response = GppCommonResponse(BillingResponseCode.OK, message)
                                purchaseComplete.consumeComplete(response.toJsonString())
                            } else {
                                val resultMessage = consumeResult.debugMessage
                                val response = GppCommonResponse(consumeResult.responseCode, resultMessage)
                                purchaseComplete.consumeComplete(response.toJsonString())
                            }
                        }
                    }
                }
            } else {
                val message = billingResult.debugMessage
                val response = GppCommonResponse(billingResult.responseCode, message)
                purchaseComplete.consumeComplete(response.toJsonString())
            }
        }
    }

    /**
     * Builds one query entry per id, all with the same product type from the table. The answer
     * carries a JSON array of product models in the order the client lists the details.
     */
    override fun getProducts(productIds: Array<String?>) {
        if (!::billingClient.isInitialized || !billingClient.isReady) {
            val response = GppCommonResponse(2, StringTable.get(992))
            purchaseComplete.getProductsComplete(response.toJsonString())
            return
        }
        val products: MutableList<QueryProductDetailsParams.Product> = ArrayList()
        for (productId in productIds) {
            // Entries must be non-null. The !! on a null id throws here, before any query is sent
            // or any answer is given.
            products.add(
                QueryProductDetailsParams.Product.newBuilder().setProductId(productId!!).setProductType(StringTable.get(991)).build()
            )
        }

        // query details
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                val productsJsonArr: MutableList<JsonElement> = ArrayList()
                // Each detail must have oneTimePurchaseOfferDetails. Price goes out as
                // priceAmountMicros in string form, next to formattedPrice for display. For
                // example, a price of 1.99 becomes "1990000".
                for (productDetail in productDetailsResult.productDetailsList) {
                    val productObject = GppIAPProductModel.newBuilder()
                        .setCurrencyCode(productDetail.oneTimePurchaseOfferDetails!!.priceCurrencyCode)
                        .setDescription(productDetail.description)
                        .setName(productDetail.name)
                        .setPrice(productDetail.oneTimePurchaseOfferDetails!!.priceAmountMicros.toString())
                        .setPriceString(productDetail.oneTimePurchaseOfferDetails!!.formattedPrice)
                        .setProductId(productDetail.productId)
                        .setTitle(productDetail.title).build()
                    productsJsonArr.add(Json.encodeToJsonElement(productObject))
                }
                val message = StringTable.get(936)
                val response = GppCommonResponse(BillingResponseCode.OK, message)
                // Ids the client does not return are simply absent from the array, and the code is
                // still 0.
                response.setJsonArray(JsonArray(productsJsonArr))
                purchaseComplete.getProductsComplete(response.toJsonString())
            } else {
                val message = billingResult.debugMessage
                val response = GppCommonResponse(billingResult.responseCode, message)
                purchaseComplete.getProductsComplete(response.toJsonString())
            }
        }
    }

    /**
     * This method has no isReady guard, unlike the others.
     */
    override fun getStoreCountryCode() {
        // The billing config carries the store country code. A success with a null config is
        // reported as code 6, not as the client's code.
        val params = GetBillingConfigParams.newBuilder().build()
        billingClient.getBillingConfigAsync(params) { billingResult, countryCode ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                if (countryCode == null) {
                    val message = StringTable.get(940)
                    val response = GppCommonResponse(6, message)
                    purchaseComplete.getCountryCodeComplete(response.toJsonString())
                } else {
                    val countryCodeModel = GppIAPCountryCodeModel
                        .newBuilder()
                        .setCountryCode(countryCode.countryCode)
                        .build()
                    val message = StringTable.get(942)
                    val response = GppCommonResponse(billingResult.responseCode, message)
                    response.setJsonObject(Json.encodeToJsonElement(countryCodeModel))
                    purchaseComplete.getCountryCodeComplete(response.toJsonString())
                }
            } else {
                val message = billingResult.debugMessage
                val response = GppCommonResponse(billingResult.responseCode, message)
                purchaseComplete.getCountryCodeComplete(response.toJsonString())
            }
        }
    }

    /**
     * Turns each purchased entry among owned purchases into the same receipt shape that
     * purchasesUpdatedListener builds, so both answers can be parsed the same way. All receipts
     * travel together in one JSON array.
     */
    override fun getUnconsumedReceipts() {
        if (!::billingClient.isInitialized || !billingClient.isReady) {
            val response = GppCommonResponse(2, StringTable.get(997))
            purchaseComplete.getUnconsumedReceiptsComplete(response.toJsonString())
            return
        }
        val params = QueryPurchasesParams.newBuilder().setProductType(StringTable.get(995)).build()
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingResponseCode.OK) {
                val receipts: MutableList<JsonElement> = ArrayList()
                for (purchase in purchases){
                    // Only purchases with purchaseState == 1 become receipts; the rest are skipped without
                    // notice. With none left, the caller still gets the success code and an empty
                    // array.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        // The fallback order id uses a different table entry (948) than the
                        // listener's fallback (973).
                        val orderId = if (purchase.orderId != null) {
                            purchase.orderId!!
                        } else {
                            StringTable.get(948)
                        }
                        val receiptModel = GppIAPReceiptModel.newBuilder()
                            .setOrderId(orderId)
                            .setPurchaseToken(purchase.purchaseToken)
                            .setPackageName(purchase.packageName)
                            .setProductId(purchase.products.get(0))
                            .setPurchaseTime(purchase.purchaseTime.toString())
                            .setPayload(purchase.accountIdentifiers?.obfuscatedAccountId!!)
                            .build()
                        receipts.add(Json.encodeToJsonElement(receiptModel))
                    }
                }
                val message = StringTable.get(953)
                val response = GppCommonResponse(
                    billingResult.responseCode,
                    message
                )
                response.setJsonArray(JsonArray(receipts))
                purchaseComplete.getUnconsumedReceiptsComplete(response.toJsonString())
            } else {
                val message = billingResult.debugMessage
                val response = GppCommonResponse(
                    billingResult.responseCode,
                    message
                )
                purchaseComplete.getUnconsumedReceiptsComplete(response.toJsonString())
            }
        }
    }

    /**
     * Order matters here. purchaseComplete and mainActivity are assigned before the client is
     * built and connected, because connectBillingClient's callbacks read both. Enabling pending
     * one-time purchases lets the listener receive purchaseState 2. An exception is only logged:
     * no initComplete is sent, and billingClient stays unset if the failure came before its
     * assignment.
     */
    override fun init(activity: Activity, complete: IGppPurchaseComplete) {
        try {
            purchaseComplete = complete
            mainActivity = activity
            val pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            billingClient =
                BillingClient
                    .newBuilder(mainActivity)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases(pendingPurchasesParams)
                    .enableAutoServiceReconnection().build()
            connectBillingClient()
        } catch (e: Exception) {
            Debug.Error(TAG, e.localizedMessage!!)
        }
    }

    override fun purchase(productID: String, payload: String) {
        if (!::billingClient.isInitialized || !billingClient.isReady) {
            val response = GppCommonResponse(2, StringTable.get(1006))
            purchaseComplete.purchaseComplete(response.toJsonString())
            return
        }

        try {
            val productList: List<QueryProductDetailsParams.Product> = listOf(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productID)
                    .setProductType(StringTable.get(1004))
                    .build()
            )
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsResult ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    // The returned details are matched by exact, case-sensitive id, unlike the
                    // ignore-case match in consume.
                    if(productDetailsResult.productDetailsList.any {it.productId == productID }){
                        val productDetails = productDetailsResult.productDetailsList.firstOrNull { it.productId == productID }
                            ?:throw NoSuchElementException(StringTable.get(961))
                        val productDetailsParamsList = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                            .build().let { listOf(it) }
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(payload)
                            .build()
                        // launchBillingFlow runs on the UI thread with mainActivity.
                        mainActivity.runOnUiThread { billingClient.launchBillingFlow(mainActivity, billingFlowParams) }
                    }else{
                        val message = StringTable.get(962)
                        val response = GppCommonResponse(4, message)
                        purchaseComplete.purchaseComplete(response.toJsonString())
                        // This returns from the queryProductDetailsAsync callback only, not from purchase.
                        return@queryProductDetailsAsync
                    }

                } else {
                    // A failed details query is reported as code 4 with the same message as a
                    // missing product, so the client's own code and debugMessage are dropped.
                    val message = StringTable.get(962)
                    val response = GppCommonResponse(4, message)
                    purchaseComplete.purchaseComplete(response.toJsonString())
                }
            }

        }catch (e : Exception){
            // This catch covers only the synchronous setup and the queryProductDetailsAsync call
            // itself. The callback runs later, outside this try block.
            val message = StringTable.get(1005)
            val response = GppCommonResponse(4, message)
            purchaseComplete.purchaseComplete(response.toJsonString())
        }
    }
}
