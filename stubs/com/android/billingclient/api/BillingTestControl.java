// Test control for the Google Play Billing stand-in (not part of the real SDK). FOR TESTS ONLY: no
// app class may call it. Only a test's own call configures the stand-in BillingClient; with nothing
// configured it answers unpaid (no products, no owned purchases, no purchase result). State is
// static and shared by every client: call reset() before each test.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BillingTestControl {
    record PurchaseResult(int code, List<Purchase> purchases) {}

    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> consumed = new ArrayList<>();
    private static final List<String> acknowledged = new ArrayList<>();
    private static final List<String> launchedSkus = new ArrayList<>();
    private static PurchaseResult nextPurchaseResult;

    private BillingTestControl() {}

    /** A product the store knows; type is "inapp" or "subs"; price e.g. "$4.99" with micros 4990000. */
    public static synchronized void addProduct(String sku, String type, String price, long priceAmountMicros) {
        products.add(new SkuDetails(sku, type, price, priceAmountMicros));
    }

    /** Delivered to the PurchasesUpdatedListener by the next launchBillingFlow only, then cleared. */
    public static synchronized void setNextPurchaseResult(int responseCode, List<Purchase> purchases) {
        nextPurchaseResult = new PurchaseResult(responseCode, purchases == null ? null : new ArrayList<>(purchases));
    }

    /** Returned by queryPurchasesAsync; consumeAsync removes the purchase with the consumed token. */
    public static synchronized void setOwnedPurchases(List<Purchase> purchases) {
        owned.clear();
        if (purchases != null) owned.addAll(purchases);
    }

    public static synchronized List<String> consumedTokens() { return new ArrayList<>(consumed); }
    public static synchronized List<String> acknowledgedTokens() { return new ArrayList<>(acknowledged); }
    /** Skus passed to launchBillingFlow, in call order. */
    public static synchronized List<String> launchedSkus() { return new ArrayList<>(launchedSkus); }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        consumed.clear();
        acknowledged.clear();
        launchedSkus.clear();
        nextPurchaseResult = null;
    }

    // Used by the stand-in BillingClient.
    static synchronized List<SkuDetails> productsFor(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails d : products) {
            if (d.getType() != null && d.getType().equals(type) && skus != null && skus.contains(d.getSku())) found.add(d);
        }
        return found;
    }

    static synchronized PurchaseResult launched(String sku) {
        launchedSkus.add(sku);
        PurchaseResult next = nextPurchaseResult;
        nextPurchaseResult = null;
        return next;
    }

    static synchronized void consumed(String token) {
        consumed.add(token);
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (token != null && token.equals(it.next().getPurchaseToken())) it.remove();
        }
    }

    static synchronized void acknowledged(String token) { acknowledged.add(token); }

    static synchronized List<Purchase> ownedPurchases() { return new ArrayList<>(owned); }
}
