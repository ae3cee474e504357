/*
 * Final step of a purchase: it reports the details query's response code as a "query" step, picks
 * the returned entry that matches the requested product id, and opens the Play purchase screen for
 * it on the fragment's activity. The outcome then reaches the listener set up in startPurchase.
 */
package com.lanravio.service.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class SkuDetailsLaunchListener implements SkuDetailsResponseListener {
    final BillingSetupListener listener;

    SkuDetailsLaunchListener(BillingSetupListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
        if (result != null) {
            listener.fragment.reportBillingResult(result.getResponseCode(), "query", listener.price);
        }
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            SkuDetails skuDetails = null;
            // If several entries match, the last one wins; an empty reply or no match shows no
            // purchase screen.
            for (SkuDetails details : skuDetailsList) {
                if (listener.productId.equals(details.getSku())) {
                    skuDetails = details;
                }
            }
            if (skuDetails != null) {
                BillingFlowParams purchaseParams =
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                if (listener.fragment.billingClient == null)
                    return;
                listener.fragment.billingClient.launchBillingFlow(listener.fragment.getActivity(), purchaseParams);
            }
        }
    }
}
