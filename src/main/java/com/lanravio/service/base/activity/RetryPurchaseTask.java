/*
 * Deferred retry posted by BillingSetupListener after a disconnect. It restarts the whole purchase
 * with the same SKU, offer type and price, but only while the activity's pendingSku is non-empty;
 * cancel and unavailable-item results clear it.
 */
package com.lanravio.service.base.activity;

import android.text.TextUtils;

class RetryPurchaseTask implements Runnable {
    final BillingSetupListener setupListener;

    RetryPurchaseTask(BillingSetupListener setupListener) {
        this.setupListener = setupListener;
    }

    @Override
    public void run() {
        if (setupListener.activity.pendingSku != null && !TextUtils.isEmpty(setupListener.activity.pendingSku)) {
            setupListener.activity.startPurchase(setupListener.sku, setupListener.offerType, setupListener.price);
        }
    }
}
