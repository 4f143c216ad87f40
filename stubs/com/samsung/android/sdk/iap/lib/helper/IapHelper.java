package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Samsung IAP SDK's IapHelper (the Galaxy Store client, not served by a registry).
 * There is no Galaxy Store here, so it answers unpaid: no products are known, nothing is owned and
 * a payment never completes (a known product's payment is cancelled). Only a test's own call to
 * {@link #addProduct} or {@link #addOwnedItem} gives it products or owned items. One helper per
 * application; each answer reaches its listener at once, on the caller's thread.
 */
public class IapHelper {
    private static final int IAP_ERROR_NONE = 0;
    private static final int IAP_PAYMENT_IS_CANCELED = 1;
    private static final int IAP_ERROR_PRODUCT_DOES_NOT_EXIST = -1005;

    private static IapHelper instance;

    private final Context context;
    private final Map<String, ProductVo> products = new LinkedHashMap<>();
    private final ArrayList<OwnedProductVo> owned = new ArrayList<>();
    private HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;

    private IapHelper(Context context) {
        this.context = context;
    }

    public static synchronized IapHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new IapHelper(app);
        }
        return instance;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
        operationMode = mode;
    }

    /** Test's call only: the store now sells this product. */
    public void addProduct(ProductVo product) {
        products.put(product.getItemId(), product);
    }

    /** Test's call only: the user now owns this unconsumed item. */
    public void addOwnedItem(OwnedProductVo item) {
        owned.add(item);
    }

    /** The owned, unconsumed items (every type). */
    public boolean getOwnedList(String productType, OnGetOwnedListListener listener) {
        listener.onGetOwnedProducts(ok(), new ArrayList<>(owned));
        return true;
    }

    /** Comma-separated item ids; blank asks for every product. Unknown ids are left out. */
    public boolean getProductsDetails(String productIds, OnGetProductsDetailsListener listener) {
        ArrayList<ProductVo> found = new ArrayList<>();
        if (productIds.trim().isEmpty()) {
            found.addAll(products.values());
        } else {
            for (String id : productIds.split(",")) {
                ProductVo product = products.get(id.trim());
                if (product != null) found.add(product);
            }
        }
        listener.onGetProducts(ok(), found);
        return true;
    }

    /** Comma-separated purchase ids: each owned one is consumed (no longer owned). */
    public boolean consumePurchasedItems(String purchaseIds, OnConsumePurchasedItemsListener listener) {
        ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            String purchaseId = id.trim();
            owned.removeIf(item -> item.getPurchaseId().equals(purchaseId));
            consumed.add(new ConsumeVo());
        }
        listener.onConsumePurchasedItems(ok(), consumed);
        return true;
    }

    /** No payment completes here: an unknown product is refused, a known one is cancelled. */
    public boolean startPayment(String itemId, String passThroughParam, OnPaymentListener listener) {
        ErrorVo error = products.containsKey(itemId)
                ? new ErrorVo(IAP_PAYMENT_IS_CANCELED, "Payment is cancelled.", "")
                : new ErrorVo(IAP_ERROR_PRODUCT_DOES_NOT_EXIST, "Product does not exist.", itemId);
        listener.onPayment(error, null);
        return true;
    }

    private static ErrorVo ok() {
        return new ErrorVo(IAP_ERROR_NONE, "Success", "");
    }
}
