/*
 * Continues a purchase started by BillingFragment.startPurchase once the client finishes
 * connecting: it asks for details of that single product, as a subscription or an in-app item
 * depending on the offer type, and hands the reply to SkuDetailsLaunchListener. A lost connection
 * schedules RetryPurchaseTask one second later.
 */
package com.lanravio.service.base;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.lanravio.service.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

class BillingSetupListener implements BillingClientStateListener {

    /**
     * These fields are read by RetryPurchaseTask and SkuDetailsLaunchListener.
     */
    final BillingFragment fragment;
    final String productId;
    final String offerType;
    final String price;

    BillingSetupListener(BillingFragment fragment, String productId, String offerType, String price) {
        this.fragment = fragment;
        this.productId = productId;
        this.offerType = offerType;
        this.price = price;
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        // The setup result is not checked here; the query is sent regardless.
        List<String> skuList = new ArrayList<>();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if ("OFFER_TYPE_SUB".equals(offerType)) {
            params.setSkusList(skuList).setType("subs");
        } else {
            params.setSkusList(skuList).setType("inapp");
        }
        if (fragment.billingClient == null)
            return;
        fragment.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsLaunchListener(this));
    }

    @Override
    public void onBillingServiceDisconnected() {
        AppExecutors.INSTANCE.runDelayed(new RetryPurchaseTask(this), 1000L);
    }
}
