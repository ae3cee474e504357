// Stand-in for Google Play Billing (com.android.billingclient.api.Purchase): a plain value; tests build it with the public constructor.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
        private PurchaseState() {}
    }

    private final String orderId, purchaseToken, originalJson, signature;
    private final int purchaseState;
    private final boolean acknowledged, autoRenewing;
    private final ArrayList<String> skus;

    /**
     * Play Billing builds Purchase from its JSON and signature and reads fields from that JSON;
     * this stub takes each field directly and never parses originalJson.
     */
    public Purchase(String orderId, String purchaseToken, String originalJson, String signature,
                    int purchaseState, boolean acknowledged, boolean autoRenewing, List<String> skus) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.originalJson = originalJson;
        this.signature = signature;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
        this.skus = skus == null ? new ArrayList<>() : new ArrayList<>(skus);
    }

    public String getOrderId() { return orderId; }
    public String getPurchaseToken() { return purchaseToken; }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
    public int getPurchaseState() { return purchaseState; }
    public boolean isAcknowledged() { return acknowledged; }
    public boolean isAutoRenewing() { return autoRenewing; }
    public ArrayList<String> getSkus() { return new ArrayList<>(skus); }

    @Override
    public String toString() { return "Purchase{orderId=" + orderId + ", skus=" + skus + ", state=" + purchaseState + "}"; }
}
