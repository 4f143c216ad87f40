package com.callaro.gppiap

import Y.d_2
import Y.j_2
import Y.k_2

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.android.billingclient.api.b_2
import com.android.billingclient.api.e_2
import com.android.billingclient.api.f_2
import com.android.billingclient.api.g_2
import com.android.billingclient.api.i_2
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
 * init must run before any other method here. Every outcome is reported as a JSON string built
 * from GppCommonResponse through purchaseComplete, which only init assigns.
 */
class GppPlayStorePurchase() : IGppBasePurchase {

    val TAG = StringTable.get(899)
    lateinit var purchaseComplete: IGppPurchaseComplete
    lateinit var billingClient: b_2
    lateinit var mainActivity: Activity
    /**
     * Set true only when both setup and the follow-up check on the same client return 0. It is
     * cleared on disconnect, but the guards in the other methods test billingClient.d() rather
     * than this flag.
     */
    var isConnected = false
    var progressingConnect = false // 플레이 스토어 연결 시작했는지 여부


    /**
     * One update can carry several purchases. Each one gets its own purchaseComplete call: f() ==
     * 2 maps to code 99, f() == 1 to a receipt, and any other value to code 6.
     */
    private val purchasesUpdatedListener = j_2 { billingResult, purchases ->
        Debug.Log(TAG, "${StringTable.get(967)}${billingResult.c()}${StringTable.get(968)}${purchases?.size}")
        if (billingResult.c() == 0) {
            if (purchases!=null){
                for (purchase in purchases) {
                    when (purchase.f()) {
                        2 -> {
                            val message = StringTable.get(972)
                            val response = GppCommonResponse(99, message)
                            purchaseComplete.purchaseComplete(response.toJsonString())
                        }
                        1 -> {
                            // Falls back to a fixed StringTable entry so the receipt always
                            // carries a non-null order id.
                            val orderId = if (purchase.b() != null) {
                                purchase.b()!!
                            } else {
                                StringTable.get(973)
                            }
                            val builder = GppIAPReceiptModel.newBuilder().setOrderId(orderId)
                            // Only the first entry of e() becomes the product id, and any further
                            // entries are dropped from the receipt.
                            val receiptModel = builder.setPurchaseToken(purchase.h())
                                .setPackageName(purchase.d())
                                .setProductId(purchase.e().get(0))
                                .setPurchaseTime(purchase.g().toString())
                                .setPayload(purchase.a()?.a()!!)
                                .build()
                            val resultMessage = StringTable.get(970)
                            // The code here is always 0, because this branch runs only after c()
                            // == 0.
                            val commonResponse = GppCommonResponse(billingResult.c(), resultMessage)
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
                // A zero result with a null purchase list goes to externalPurhcaseComplete, not
                // purchaseComplete.
                purchaseComplete.externalPurhcaseComplete(GppCommonResponse(billingResult.c(),message).toJsonString())
            }
        } else {
            // On a non-zero result, c() and a() are passed through unchanged with no per-purchase
            // reporting.
            val message = billingResult.a()
            val response = GppCommonResponse(billingResult.c(), message)
            purchaseComplete.purchaseComplete(response.toJsonString())
        }
    }

    /**
     * Reports the init outcome through initComplete exactly once per setup result. A disconnect
     * before setup finishes triggers no initComplete.
     */
    private fun connectBillingClient() {
        billingClient.i(object : Y.b_2 {
            override fun onBillingSetupFinished(billingResult: f_2) {
                if (billingResult.c() == 0) {
                    val iapReportBuild =
                        billingClient.c(StringTable.get(6270))
                    // A successful setup still counts as a failure unless this second check also
                    // returns 0. Otherwise the caller gets -2 with the result's toString() as the
                    // message.
                    if (iapReportBuild.c() == 0) {
                        isConnected = true
                        val message = StringTable.get(6273)
                        val response = GppCommonResponse(iapReportBuild.c(), message)
                        // Every initComplete call is posted with runOnUiThread, so the caller
                        // always receives it on the UI thread.
                        mainActivity.runOnUiThread { purchaseComplete.initComplete(response.toJsonString()) }
                    } else {
                        val response = GppCommonResponse(-2, iapReportBuild.toString())
                        mainActivity.runOnUiThread { purchaseComplete.initComplete(response.toJsonString()) }
                    }
                } else {
                    Debug.Log(TAG, StringTable.get(6274))
                    val message = billingResult.a()
                    val response = GppCommonResponse(billingResult.c(), message)
                    mainActivity.runOnUiThread { purchaseComplete.initComplete(response.toJsonString()) }
                }
            }

            // Only clears the flag and starts no reconnect.
            override fun onBillingServiceDisconnected() {
                Debug.Log(TAG, StringTable.get(6268))
                isConnected = false
            }
        })
    }

    /**
     * Allows at most one pending attempt, run 500 ms later on the main looper. The flag is cleared
     * on every outcome (setup finished, disconnect or exception), so a later call can retry. This
     * path only logs and never calls initComplete or sets isConnected.
     */
    private fun reConnectBillingClient() {
        if(progressingConnect){
            Debug.Log(TAG, StringTable.get(978))
            return
        }
        progressingConnect = true
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                billingClient.i(object : Y.b_2 {
                    override fun onBillingSetupFinished(billingResult: f_2) {
                        Debug.Log(TAG, StringTable.get(8156) + billingResult.c())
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

    override fun consume(productID: String) {
        // Fails fast with code 2 before any query when the client is missing or d() is false. The
        // same guard opens consumeAll, getProducts, getUnconsumedReceipts and purchase.
        if (!::billingClient.isInitialized || !billingClient.d()) {
            val response = GppCommonResponse(2, StringTable.get(983))
            purchaseComplete.consumeComplete(response.toJsonString())
            return
        }
        val params = k_2.a().b(StringTable.get(981)).a()
        billingClient.h(params) { billingResult, purchases ->
            if (billingResult.c() == 0) {
                // Compares only the first product id of each purchase, ignoring case. At most one
                // purchase is consumed, even when several match; no match gives code 8.
                val targetPurchase = purchases.firstOrNull {
                    it.e()[0].equals(productID, true)
                }
                if (targetPurchase != null) {
                    // The consume is keyed by the purchase's h() value.
                    val consumeParams = d_2.b().b(targetPurchase.h()).a()
                    billingClient.a(consumeParams) { consumeResult: f_2, _: String ->
                        if (consumeResult.c() == 0) {
                            val message = StringTable.get(912)
                            val response = GppCommonResponse(0, message)
                            purchaseComplete.consumeComplete(response.toJsonString())
                        } else {
                            val resultMessage = consumeResult.a()
                            val response = GppCommonResponse(consumeResult.c(), resultMessage)
                            purchaseComplete.consumeComplete(response.toJsonString())
                        }
                    }
                } else {
                    val message = StringTable.get(905)
                    val response = GppCommonResponse(8, message)
                    purchaseComplete.consumeComplete(response.toJsonString())
                }
            } else {
                val resultMessage = billingResult.a()
                val response = GppCommonResponse(billingResult.c(), resultMessage)
                purchaseComplete.consumeComplete(response.toJsonString())
            }
        }
    }

    override fun consumeAll() {
        if (!::billingClient.isInitialized || !billingClient.d()) {
            val response = GppCommonResponse(2, StringTable.get(986))
            purchaseComplete.consumeComplete(response.toJsonString())
            return
        }
        val params = k_2.a().b(StringTable.get(984)).a()
        billingClient.h(params) { billingResult, purchases ->
            if (billingResult.c() == 0) {
                // An empty list gives a single code 8 response.
                if (purchases.isEmpty()) {
                    val message = StringTable.get(917)
                    val response = GppCommonResponse(8, message)
                    purchaseComplete.consumeComplete(response.toJsonString())
                } else {
                    // Issues one consume per purchase, and each reports its own consumeComplete.
                    // For example, three purchases produce three callbacks, each a success or
                    // failure on its own, with no combined result.
                    for (purchase in purchases) {
                        // 모든 구매 소비.
                        val params = d_2.b()
                            .b(purchase.h()).a()
                        billingClient.a(params) { consumeResult, _ ->
                            if (consumeResult.c() == 0) {
                                val message = StringTable.get(923)
                                val response = GppCommonResponse(0, message)
                                purchaseComplete.consumeComplete(response.toJsonString())
                            } else {
                                val resultMessage = consumeResult.a()
                                val response = GppCommonResponse(consumeResult.c(), resultMessage)
                                purchaseComplete.consumeComplete(response.toJsonString())
                            }
                        }
                    }
                }
            } else {
                val message = billingResult.a()
                val response = GppCommonResponse(billingResult.c(), message)
                purchaseComplete.consumeComplete(response.toJsonString())
            }
        }
    }

    override fun getProducts(productIds: Array<String?>) {
        if (!::billingClient.isInitialized || !billingClient.d()) {
            val response = GppCommonResponse(2, StringTable.get(992))
            purchaseComplete.getProductsComplete(response.toJsonString())
            return
        }
        val products: MutableList<i_2.b_2> = ArrayList()
        // Every element must be non-null; a null throws before any query is sent.
        for (productId in productIds) {
            products.add(
                i_2.b_2.a().b(productId!!).c(StringTable.get(991)).a()
            )
        }

        // query details
        val queryProductDetailsParams = i_2.a().b(products).a()
        billingClient.g(queryProductDetailsParams) { billingResult, productDetailsResult ->
            if (billingResult.c() == 0) {
                val productsJsonArr: MutableList<JsonElement> = ArrayList()
                // The array holds only the products returned in productDetailsResult. Ids that are
                // not returned are simply absent, so the array can be shorter than productIds.
                for (productDetail in productDetailsResult.a()) {
                    val productObject = GppIAPProductModel.newBuilder()
                        .setCurrencyCode(productDetail.c()!!.d())
                        .setDescription(productDetail.a())
                        .setName(productDetail.b())
                        .setPrice(productDetail.c()!!.c().toString())
                        .setPriceString(productDetail.c()!!.a())
                        .setProductId(productDetail.e())
                        .setTitle(productDetail.h()).build()
                    productsJsonArr.add(Json.encodeToJsonElement(productObject))
                }
                val message = StringTable.get(936)
                val response = GppCommonResponse(0, message)
                response.setJsonArray(JsonArray(productsJsonArr))
                purchaseComplete.getProductsComplete(response.toJsonString())
            } else {
                val message = billingResult.a()
                val response = GppCommonResponse(billingResult.c(), message)
                purchaseComplete.getProductsComplete(response.toJsonString())
            }
        }
    }

    /**
     * This method has no d() guard, unlike the others.
     */
    override fun getStoreCountryCode() {
        val params = Y.f_2.a().a()
        billingClient.b(params) { billingResult, countryCode ->
            if (billingResult.c() == 0) {
                // A null country code on a zero result is reported as code 6.
                if (countryCode == null) {
                    val message = StringTable.get(940)
                    val response = GppCommonResponse(6, message)
                    purchaseComplete.getCountryCodeComplete(response.toJsonString())
                } else {
                    val countryCodeModel = GppIAPCountryCodeModel
                        .newBuilder()
                        .setCountryCode(countryCode.a())
                        .build()
                    val message = StringTable.get(942)
                    val response = GppCommonResponse(billingResult.c(), message)
                    response.setJsonObject(Json.encodeToJsonElement(countryCodeModel))
                    purchaseComplete.getCountryCodeComplete(response.toJsonString())
                }
            } else {
                val message = billingResult.a()
                val response = GppCommonResponse(billingResult.c(), message)
                purchaseComplete.getCountryCodeComplete(response.toJsonString())
            }
        }
    }

    override fun getUnconsumedReceipts() {
        if (!::billingClient.isInitialized || !billingClient.d()) {
            val response = GppCommonResponse(2, StringTable.get(997))
            purchaseComplete.getUnconsumedReceiptsComplete(response.toJsonString())
            return
        }
        val params = k_2.a().b(StringTable.get(995)).a()
        billingClient.h(params) { billingResult, purchases ->
            if (billingResult.c() == 0) {
                val receipts: MutableList<JsonElement> = ArrayList()
                for (purchase in purchases){
                    // Only purchases with f() == 1 become receipts; the rest are skipped without
                    // notice. With none left, the caller still gets the success code and an empty
                    // array.
                    if (purchase.f() == 1) {
                        val orderId = if (purchase.b() != null) {
                            purchase.b()!!
                        } else {
                            StringTable.get(948)
                        }
                        val receiptModel = GppIAPReceiptModel.newBuilder()
                            .setOrderId(orderId)
                            .setPurchaseToken(purchase.h())
                            .setPackageName(purchase.d())
                            .setProductId(purchase.e().get(0))
                            .setPurchaseTime(purchase.g().toString())
                            .setPayload(purchase.a()?.a()!!)
                            .build()
                        receipts.add(Json.encodeToJsonElement(receiptModel))
                    }
                }
                val message = StringTable.get(953)
                val response = GppCommonResponse(
                    billingResult.c(),
                    message
                )
                response.setJsonArray(JsonArray(receipts))
                purchaseComplete.getUnconsumedReceiptsComplete(response.toJsonString())
            } else {
                val message = billingResult.a()
                val response = GppCommonResponse(
                    billingResult.c(),
                    message
                )
                purchaseComplete.getUnconsumedReceiptsComplete(response.toJsonString())
            }
        }
    }

    /**
     * The callbacks are assigned before the client is built because the listener and the setup
     * callbacks both use them. Exceptions are only logged, so on failure initComplete is never
     * called.
     */
    override fun init(activity: Activity, complete: IGppPurchaseComplete) {
        try {
            purchaseComplete = complete
            mainActivity = activity
            val pendingPurchasesParams = g_2.c().b().a()
            billingClient =
                b_2
                    .f(mainActivity)
                    .d(purchasesUpdatedListener)
                    .c(pendingPurchasesParams)
                    .b().a()
            connectBillingClient()
        } catch (e: Exception) {
            Debug.Error(TAG, e.localizedMessage!!)
        }
    }

    /**
     * Reports only failures directly, using code 2 for the guard and code 4 otherwise. On the
     * launch path no purchaseComplete call is made here.
     */
    override fun purchase(productID: String, subscribe: String) {
        if (!::billingClient.isInitialized || !billingClient.d()) {
            val response = GppCommonResponse(2, StringTable.get(1006))
            purchaseComplete.purchaseComplete(response.toJsonString())
            return
        }

        try {
            val productList: List<i_2.b_2> = listOf(
                i_2.b_2.a()
                    .b(productID)
                    .c(StringTable.get(1004))
                    .a()
            )
            val queryProductDetailsParams = i_2.a().b(productList).a()
            billingClient.g(queryProductDetailsParams) { billingResult, productDetailsResult ->
                if (billingResult.c() == 0) {
                    // The flow is launched only when the returned details contain an exact,
                    // case-sensitive match for productID.
                    if(productDetailsResult.a().any {it.e() == productID }){
                        val productDetails = productDetailsResult.a().firstOrNull { it.e() == productID }
                            ?:throw NoSuchElementException(StringTable.get(961))
                        val productDetailsParamsList = e_2.b_2.a().b(productDetails)
                            .a().let { listOf(it) }
                        val billingFlowParams = e_2.a()
                            .c(productDetailsParamsList)
                            .b(subscribe)
                            .a()
                        // e() runs on the UI thread with mainActivity.
                        mainActivity.runOnUiThread { billingClient.e(mainActivity, billingFlowParams) }
                    }else{
                        val message = StringTable.get(962)
                        val response = GppCommonResponse(4, message)
                        purchaseComplete.purchaseComplete(response.toJsonString())
                        // This returns from the g callback only, not from purchase.
                        return@g
                    }

                } else {
                    val message = StringTable.get(962)
                    val response = GppCommonResponse(4, message)
                    purchaseComplete.purchaseComplete(response.toJsonString())
                }
            }

        }catch (e : Exception){
            val message = StringTable.get(1005)
            val response = GppCommonResponse(4, message)
            purchaseComplete.purchaseComplete(response.toJsonString())
        }
    }
}
