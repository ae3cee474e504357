/*
 * Restarts the same purchase after a billing disconnect, but only while the fragment still has a
 * pending product id, so a cancelled or unavailable purchase is not retried.
 */
package com.lanravio.service.base;

import android.text.TextUtils;

class RetryPurchaseTask implements Runnable {
    final BillingSetupListener listener;

    RetryPurchaseTask(BillingSetupListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener.fragment.pendingProductId != null && !TextUtils.isEmpty(listener.fragment.pendingProductId)) {
            listener.fragment.startPurchase(listener.productId, listener.offerType, listener.price);
        }
    }
}
