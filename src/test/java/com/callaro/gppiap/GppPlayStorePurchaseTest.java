/*
 * Runs GppPlayStorePurchase against the real billing library where no Play Store app exists: the
 * connection attempt answers code 3, and each request answers -1 with the library's disconnected
 * message, which the tests expect to reach the engine unchanged. Purchase updates cannot come from
 * the library here, so the test reads the store's private purchasesUpdatedListener by reflection
 * and calls it with real BillingResult and Purchase objects built from purchase JSON. The update
 * cases are a bought product, a pending one, an error code and a null list. Replies are awaited by
 * callback name from StoreReplies.
 */
package com.callaro.gppiap;

import static org.junit.Assert.*;

import android.app.Activity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.evrivel.unreal.GameActivity;

import fidwow.StringTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Play store through the real billing library. No Play Store app is here, so the library
 * answers "billing unavailable" to the connection and "disconnected" to each request.
 */
@RunWith(RobolectricTestRunner.class)
public class GppPlayStorePurchaseTest {
    /**
     * The library's own debug message for requests on a client that is not connected, compared
     * word for word.
     */
    private static final String DISCONNECTED = "Service connection is disconnected.";
    private Activity activity;
    private final GppPlayStorePurchase store = new GppPlayStorePurchase();
    private final StoreReplies replies = new StoreReplies();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void initReportsBillingUnavailable() throws Exception {
        store.init(activity, replies);
        // The library's code 3 and its message reach initComplete as they are, and the store stays
        // unconnected.
        assertReply(replies.await("initComplete"), 3, "Billing service unavailable on device.");
        assertFalse(store.isConnected());
    }

    @Test
    public void getProductsOfTwoIdsGivesTheLibraryAnswer() throws Exception {
        store.init(activity, replies);
        store.getProducts(new String[] {"gem", "coin"});
        // The store still sends the request while unconnected, so the answer is the library's -1
        // rather than a check of its own.
        assertReply(replies.await("getProductsComplete"), -1, DISCONNECTED);
    }

    @Test
    public void purchaseWithoutProductDetailsFailsWithCode4() throws Exception {
        store.init(activity, replies);
        store.purchase("gem", "account-1");
        // Code 4 with message 962, not the library's -1, so the store refuses a purchase for which
        // it has no product details before asking the library.
        assertReply(replies.await("purchaseComplete"), 4, StringTable.get(962));
    }

    @Test
    public void receiptsAndConsumeGiveTheLibraryAnswer() throws Exception {
        store.init(activity, replies);
        store.getUnconsumedReceipts();
        // Receipts, single consume and consumeAll each answer once with the library's -1; both
        // consume calls reply on consumeComplete.
        assertReply(replies.await("getUnconsumedReceiptsComplete"), -1, DISCONNECTED);
        store.consume("gem");
        assertReply(replies.await("consumeComplete"), -1, DISCONNECTED);
        store.consumeAll();
        assertReply(replies.await("consumeComplete"), -1, DISCONNECTED);
    }

    @Test
    public void countryCodeGivesTheLibraryAnswer() throws Exception {
        store.init(activity, replies);
        store.getStoreCountryCode();
        assertReply(replies.await("getCountryCodeComplete"), -1, DISCONNECTED);
    }

    @Test
    public void purchaseUpdateOfABoughtProductGivesItsReceipt() throws Exception {
        store.init(activity, replies);
        sendPurchasesUpdated(0, "{\"orderId\":\"GPA.1\",\"packageName\":\"com.callaro.dndm\",\"productId\":\"gem\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok-1\","
                + "\"obfuscatedAccountId\":\"account-1\"}");
        JSONObject reply = replies.await("purchaseComplete");
        assertReply(reply, 0, StringTable.get(970));
        JSONObject receipt = reply.getJSONObject("responseObject");
        assertEquals("GPA.1", receipt.getString("orderId"));
        assertEquals("tok-1", receipt.getString("purchaseToken"));
        assertEquals("com.callaro.dndm", receipt.getString("packageName"));
        assertEquals("gem", receipt.getString("productId"));
        assertEquals("1700000000000", receipt.getString("purchaseTime"));
        assertEquals("account-1", receipt.getString("payload"));
    }

    @Test
    public void purchaseUpdatePendingCanceledOrEmpty() throws Exception {
        store.init(activity, replies);
        // purchaseState 4 is a pending purchase; the store answers its own code 99 with message
        // 972 instead of a receipt.
        sendPurchasesUpdated(0, "{\"orderId\":\"GPA.2\",\"productId\":\"gem\",\"purchaseState\":4,"
                + "\"purchaseToken\":\"tok-2\"}");
        assertReply(replies.await("purchaseComplete"), 99, StringTable.get(972));
        // A non-zero code with no purchases is passed through with the result's debug message.
        sendPurchasesUpdated(1);
        assertReply(replies.await("purchaseComplete"), 1, "update");
        // Code 0 with a null list answers on externalPurhcaseComplete, not purchaseComplete, with
        // code 0 and message 970.
        sendPurchasesUpdated(0);
        assertReply(replies.await("externalPurhcaseComplete"), 0, StringTable.get(970));
    }

    /**
     * What the library hands the listener the store gave it when a purchase changes. It registers
     * its purchases-updated receiver only once connected, which needs the Play Store, so the update
     * is handed to that listener directly, with real BillingResult and Purchase objects.
     */
    private void sendPurchasesUpdated(int responseCode, String... purchases) throws Exception {
        // Looked up by name, so renaming the store's field makes this throw NoSuchFieldException.
        Field field = GppPlayStorePurchase.class.getDeclaredField("purchasesUpdatedListener");
        field.setAccessible(true);
        // The list stays null when no JSON is given, so the empty case is sent as null rather than
        // as an empty list.
        List<Purchase> list = null;
        if (purchases.length > 0) {
            list = new ArrayList<>();
            for (String json : purchases) list.add(new Purchase(json, "sig"));
        }
        // The debug message "update" is what the code 1 case expects as responseMessage.
        BillingResult result = BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage("update").build();
        ((PurchasesUpdatedListener) field.get(store)).onPurchasesUpdated(result, list);
    }

    /**
     * Checks only the code and message, not responseObject.
     */
    private static void assertReply(JSONObject reply, int code, String message) throws Exception {
        assertEquals(code, reply.getInt("responseCode"));
        assertEquals(message, reply.getString("responseMessage"));
    }
}
