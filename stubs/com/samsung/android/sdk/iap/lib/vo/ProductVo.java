package com.samsung.android.sdk.iap.lib.vo;

/** Stand-in for the Samsung IAP SDK's ProductVo (not served by a registry): a product on sale. */
public class ProductVo {
    private final String itemId;
    private final String itemName;
    private final String itemDesc;
    private final Double itemPrice;
    private final String itemPriceString;
    private final String currencyCode;

    /**
     * Plain values in this stub; the SDK's ProductVo parses them from the store's JSON reply.
     */
    public ProductVo(String itemId, String itemName, String itemDesc, Double itemPrice,
                     String itemPriceString, String currencyCode) {
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemDesc = itemDesc;
        this.itemPrice = itemPrice;
        this.itemPriceString = itemPriceString;
        this.currencyCode = currencyCode;
    }

    public String getItemId() { return itemId; }

    public String getItemName() { return itemName; }

    public String getItemDesc() { return itemDesc; }

    public Double getItemPrice() { return itemPrice; }

    public String getItemPriceString() { return itemPriceString; }

    public String getCurrencyCode() { return currencyCode; }
}
