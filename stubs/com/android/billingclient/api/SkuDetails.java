// Stand-in for Google Play Billing (com.android.billingclient.api.SkuDetails): a plain value; tests build it with the public
// constructor or through BillingTestControl.addProduct.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku, type, price;
    private final long priceAmountMicros;

    public SkuDetails(String sku, String type, String price, long priceAmountMicros) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getSku() { return sku; }
    public String getType() { return type; }
    public String getPrice() { return price; }
    public long getPriceAmountMicros() { return priceAmountMicros; }
}
