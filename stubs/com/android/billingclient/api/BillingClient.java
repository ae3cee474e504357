// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient). There is no Play
// Store here: by default it answers as if nothing was ever paid. Setup succeeds, product queries
// return only products a test added with BillingTestControl (none by default), launchBillingFlow
// returns OK but delivers a purchase result only when a test set one (otherwise no purchase result
// is delivered), consume/acknowledge succeed and are recorded, and the owned-purchases
// query returns what a test set (none by default). Callbacks are posted on the main looper; those
// still queued when endConnection() is called are dropped.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        private BillingResponseCode() {}
    }

    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ended;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) { return new Builder(); }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() { return this; }
        public Builder setListener(PurchasesUpdatedListener listener) { this.listener = listener; return this; }
        public BillingClient build() { return new BillingClient(listener); }
    }

    private static BillingResult ok() { return new BillingResult(BillingResponseCode.OK, ""); }

    private void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> { if (!ended) r.run(); });
    }

    public void startConnection(BillingClientStateListener listener) {
        post(() -> listener.onBillingSetupFinished(ok()));
    }

    public void endConnection() { ended = true; }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = BillingTestControl.productsFor(params.type, params.skus);
        post(() -> listener.onSkuDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingTestControl.PurchaseResult next =
                BillingTestControl.launched(params.skuDetails == null ? null : params.skuDetails.getSku());
        if (next != null && purchasesListener != null) {
            post(() -> purchasesListener.onPurchasesUpdated(new BillingResult(next.code(), ""), next.purchases()));
        }
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        BillingTestControl.consumed(params.purchaseToken);
        post(() -> listener.onConsumeResponse(ok(), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingTestControl.acknowledged(params.purchaseToken);
        post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> owned = BillingTestControl.ownedPurchases();
        post(() -> listener.onQueryPurchasesResponse(ok(), owned));
    }
}
