/*
 * Connection callback for the client that BaseActivity.startPurchase creates. When setup finishes,
 * it asks for details of the single SKU being bought and passes the answer to SkuDetailsListener.
 * That SKU is queried as "subs" for OFFER_TYPE_SUB and "inapp" otherwise. A lost connection
 * schedules RetryPurchaseTask, and the stored activity, SKU, offer type and price carry the
 * purchase through both helpers.
 */
package com.lanravio.service.base.activity;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.lanravio.service.utils.AppExecutors;

import java.util.ArrayList;
import java.util.List;

class BillingSetupListener implements BillingClientStateListener {
    final BaseActivity activity;
    final String sku;
    final String offerType;
    final String price;

    BillingSetupListener(BaseActivity activity, String sku, String offerType, String price) {
        this.activity = activity;
        this.sku = sku;
        this.offerType = offerType;
        this.price = price;
    }


    @Override
    public void onBillingServiceDisconnected() {
        // Waits 1000 ms before the retry, which restarts the purchase only if it is still pending.
        AppExecutors.INSTANCE.runDelayed(new RetryPurchaseTask(this), 1000L);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        SkuDetailsParams.Builder querySkuDetailsParams = SkuDetailsParams.newBuilder();
        if ("OFFER_TYPE_SUB".equals(offerType)) {
            querySkuDetailsParams.setSkusList(skuList);
            querySkuDetailsParams.setType("subs");
        } else {
            querySkuDetailsParams.setSkusList(skuList);
            querySkuDetailsParams.setType("inapp");
        }

        // Skips the query if the activity's client has been cleared, as onDestroy does.
        if (activity.billingClient != null) {

            activity.billingClient.querySkuDetailsAsync(querySkuDetailsParams.build(), new SkuDetailsListener(this));
        }

    }

}
