/*
 * Runs GppGalaxyStorePurchase against IapHelper, whose sold products and owned items a test adds
 * before init; with none added, the store has nothing for sale and nothing owned. Each store call
 * answers asynchronously through StoreReplies, which the test awaits by callback name and reads as
 * JSON with responseCode, responseMessage and responseObject. Several messages come from the
 * string table and are compared through StringTable.get rather than as literals. The tests cover
 * empty answers, how products and owned items become JSON, single consume and consumeAll, and the
 * log line for the operation mode.
 */
package com.callaro.gppiap;

import static org.junit.Assert.*;

import android.app.Activity;

import com.evrivel.unreal.GameActivity;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import fidwow.StringTable;

import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Galaxy store through the Samsung IAP stand-in (unpaid unless a test sets products or owned items). */
@RunWith(RobolectricTestRunner.class)
public class GppGalaxyStorePurchaseTest {
    /**
     * A new activity is built before each test, and JUnit makes a new test instance each time, so
     * the store and replies start empty too.
     */
    private Activity activity;
    private final GppGalaxyStorePurchase store = new GppGalaxyStorePurchase();
    private final StoreReplies replies = new StoreReplies();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void unpaidStoreAnswers() throws Exception {
        store.init(activity, replies);
        // Replies are awaited by name, so each call's answer is read on its own even though the
        // calls are not chained.
        assertReply(replies.await("initComplete"), 0, StringTable.get(9749));
        store.getProducts(new String[] {"gem", "coin"});
        JSONObject products = replies.await("getProductsComplete");
        assertReply(products, 0, "Success");
        // With no products added, the request of two ids still succeeds with an empty array.
        assertEquals(0, products.getJSONArray("responseObject").length());
        store.getUnconsumedReceipts();
        assertEquals(0, replies.await("getUnconsumedReceiptsComplete").getJSONArray("responseObject").length());
        store.purchase("gem", "item");
        // With nothing sold, purchase and consumeAll fail with -1002, each with its own message.
        assertReply(replies.await("purchaseComplete"), -1002, StringTable.get(9719));
        store.consumeAll();
        assertReply(replies.await("consumeComplete"), -1002, StringTable.get(9693));
        store.getStoreCountryCode();
        JSONObject country = replies.await("getCountryCodeComplete");
        assertReply(country, 0, StringTable.get(9739));
        // The country code comes back as the string-table entry 5071.
        assertEquals(StringTable.get(5071), country.getJSONObject("responseObject").getString("countryCode"));
    }

    @Test
    public void productsTheStoreSellsBecomeProductJson() throws Exception {
        // Products are added before init so the store finds them when asked.
        IapHelper.getInstance(activity).addProduct(new ProductVo("gem", "Gem", "A gem", 1.99, "$1.99", "USD"));
        store.init(activity, replies);
        store.getProducts(new String[] {"gem", "unknown"});
        JSONArray products = replies.await("getProductsComplete").getJSONArray("responseObject");
        // Only sold ids become JSON: "unknown" is dropped without an error, so two requested ids
        // give one entry.
        assertEquals(1, products.length());
        JSONObject gem = products.getJSONObject(0);
        assertEquals("gem", gem.getString("productId"));
        assertEquals("Gem", gem.getString("name"));
        // Name and title both take the product's name; price is the number turned into text, while
        // priceString keeps the formatted form.
        assertEquals("Gem", gem.getString("title"));
        assertEquals("A gem", gem.getString("description"));
        assertEquals("1.99", gem.getString("price"));
        assertEquals("$1.99", gem.getString("priceString"));
        assertEquals("USD", gem.getString("currencyCode"));
    }

    @Test
    public void ownedItemsAreReceiptsAndConsumeRemovesOne() throws Exception {
        IapHelper helper = IapHelper.getInstance(activity);
        // Two owned items are added; the first receipt is the first item added.
        helper.addOwnedItem(new OwnedProductVo("gem", "pur-1", "pay-1", "2024-01-02 03:04:05", "pass-1"));
        helper.addOwnedItem(new OwnedProductVo("coin", "pur-2", "pay-2", "2024-01-03 03:04:05", "pass-2"));
        store.init(activity, replies);
        store.getUnconsumedReceipts();
        JSONObject reply = replies.await("getUnconsumedReceiptsComplete");
        assertReply(reply, 0, "Success");
        JSONObject receipt = reply.getJSONArray("responseObject").getJSONObject(0);
        assertEquals("gem", receipt.getString("productId"));
        assertEquals("pur-1", receipt.getString("purchaseId"));
        assertEquals("pay-1", receipt.getString("paymentId"));
        assertEquals("2024-01-02 03:04:05", receipt.getString("purchaseTime"));
        // The payload is taken from the owned item's last constructor argument.
        assertEquals("pass-1", receipt.getString("payload"));

        store.consume("gem");
        assertReply(replies.await("consumeComplete"), 0, "Success");
        // Consuming a product that is no longer owned throws NoSuchElementException out of consume
        // itself, instead of answering through consumeComplete.
        assertThrows(NoSuchElementException.class, () -> store.consume("gem"));
        store.getUnconsumedReceipts();
        JSONArray left = replies.await("getUnconsumedReceiptsComplete").getJSONArray("responseObject");
        assertEquals(1, left.length());
        assertEquals("coin", left.getJSONObject(0).getString("productId"));
    }

    @Test
    public void consumeAllConsumesEveryOwnedItemInOneRequest() throws Exception {
        IapHelper helper = IapHelper.getInstance(activity);
        helper.addOwnedItem(new OwnedProductVo("gem", "pur-1", "pay-1", "2024-01-02", "pass-1"));
        helper.addOwnedItem(new OwnedProductVo("coin", "pur-2", "pay-2", "2024-01-03", "pass-2"));
        store.init(activity, replies);
        // initComplete is taken first so that, after consumeAll, the got check sees only what
        // consumeAll sent.
        replies.await("initComplete");
        store.consumeAll();
        assertReply(replies.await("consumeComplete"), 0, "Success");
        // Nothing else is waiting, so consumeAll answered once for both items, not once per item.
        assertTrue(replies.got.isEmpty());
        store.getUnconsumedReceipts();
        assertEquals(0, replies.await("getUnconsumedReceiptsComplete").getJSONArray("responseObject").length());
    }

    @Test
    public void operationModeZeroIsProductionOtherwiseTest() throws Exception {
        store.init(activity, replies);
        // Mode 0 logs the production constant and any other value, here -1, logs the test
        // constant, each after the prefix 9755 under the tag 9679.
        store.setOperationMode(0);
        store.setOperationMode(-1);
        // lastLog counts from the first line under the tag, so index 0 is the first call's line;
        // this also shows init logs nothing under that tag.
        assertEquals(StringTable.get(9755) + "OPERATION_MODE_PRODUCTION", lastLog(0));
        assertEquals(StringTable.get(9755) + "OPERATION_MODE_TEST", lastLog(1));
    }

    private static String lastLog(int back) {
        var logs = ShadowLog.getLogsForTag(StringTable.get(9679));
        return logs.get(back).msg;
    }

    /**
     * Checks only the code and message, not responseObject.
     */
    private static void assertReply(JSONObject reply, int code, String message) throws Exception {
        assertEquals(code, reply.getInt("responseCode"));
        assertEquals(message, reply.getString("responseMessage"));
    }
}
