/*
 * Checks the full paid purchase path from the buy detail screen. The test resets the backend and
 * the billing stub, registers a store product, and queues one purchased result for the next
 * purchase. It then opens BuyDetailActivity with one offer from the backend data, taps buy, and
 * waits until the backend has credited the coins.
 */
package com.lanravio.service.main.followers;

import android.content.Intent;

import backend.BackendServer;

import com.android.billingclient.api.BillingTestControl;
import com.android.billingclient.api.Purchase;
import com.lanravio.service.R;
import com.lanravio.service.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyDetailActivityTest {

    @Test
    public void paidBuyIsReportedAndGrantedByTheBackend() {
        BackendServer server = TestBackend.reset();
        BillingTestControl.reset();
        BillingTestControl.addProduct("com.fans.coins1000", "inapp", "$1.99", 1_990_000);
        BillingTestControl.setNextPurchaseResult(0, List.of(new Purchase("GPA.9", "tok-9", "{\"orderId\":\"GPA.9\"}",
                "sig", Purchase.PurchaseState.PURCHASED, false, false, List.of("com.fans.coins1000"))));
        // The offer is the second "newItems" entry of the second offers item. It is passed to the
        // activity as a JSON string in the "item" extra.
        String offer = server.data().getAsJsonObject("offers").getAsJsonArray("items").get(1).getAsJsonObject()
                .getAsJsonArray("newItems").get(1).toString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BuyDetailActivity.class).putExtra("item", offer);
        Robolectric.buildActivity(BuyDetailActivity.class, intent).setup().get().findViewById(R.id.buy_detail_buy).performClick();
        // 1120 is the seeded balance of 120 plus the 1000 coins of this product. The backend only
        // stores that total once it has accepted the purchase report.
        TestBackend.waitFor(() -> server.data().getAsJsonObject("settings").getAsJsonObject("user").get("coins").getAsInt() == 1120);
    }
}
