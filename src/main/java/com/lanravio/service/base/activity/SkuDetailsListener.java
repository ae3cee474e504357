/*
 * Receives the answer to the SKU details query sent by BillingSetupListener. It reports the
 * response code to the event tracker as the "query" step and opens the billing flow for the
 * requested SKU. Purchase results then arrive at the listener built in BaseActivity.startPurchase.
 */
package com.lanravio.service.base.activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

class SkuDetailsListener implements SkuDetailsResponseListener {
    final BillingSetupListener setupListener;

    SkuDetailsListener(BillingSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult != null) {
            setupListener.activity.reportBuyCode(billingResult.getResponseCode(), "query", setupListener.price);
        }
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            SkuDetails skuDetails = null;
            // If several entries match the SKU, the last one wins; with no match, no flow is
            // launched.
            for (SkuDetails details : skuDetailsList) {
                if (setupListener.sku.equals(details.getSku())) {
                    skuDetails = details;
                }
            }

            if (skuDetails != null) {
                BillingFlowParams.Builder billingFlowParams = BillingFlowParams.newBuilder();
                billingFlowParams.setSkuDetails(skuDetails);
                BillingFlowParams flowParams = billingFlowParams.build();
                // The client may have been cleared by onDestroy while the query was running.
                if (setupListener.activity.billingClient == null) return;
                setupListener.activity.billingClient.launchBillingFlow(setupListener.activity, flowParams);
            }
        }

    }
}
