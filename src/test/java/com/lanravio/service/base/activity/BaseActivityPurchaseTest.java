package com.lanravio.service.base.activity;

import static com.lanravio.service.review.ReviewVipActivityTest.awaitPrompt;
import static com.lanravio.service.review.ReviewVipActivityTest.paid;
import static com.lanravio.service.review.ReviewVipActivityTest.tapBuy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import backend.BackendServer;

import com.android.billingclient.api.BillingTestControl;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.lanravio.service.TestBackend;
import com.lanravio.service.config.AppConstants;
import com.lanravio.service.review.ReviewVipActivity;
import com.lanravio.service.review.ReviewVipActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** BaseActivity's purchase flow, through the VIP screen with its middle offer as a one-time $4.99 item. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityPurchaseTest {
    private static final String SKU = "vip_pack_3m";
    private BackendServer backend;
    private ReviewVipActivity activity;

    @Before
    public void setUp() {
        backend = TestBackend.reset();
        BillingTestControl.reset();
        FirebaseAnalytics.clearLoggedEvents();
        JsonObject data = backend.data();
        // Index 1 is the second offer; the JSON is edited in place and then handed back through
        // useData.
        JsonObject offer = data.getAsJsonObject("settings").getAsJsonArray("vipOffers").get(1).getAsJsonObject();
        offer.addProperty("offerId", SKU);
        offer.addProperty("iap", "$4.99");
        ReviewVipActivityTest.useData(backend, data);
        // The price in micros: 4,990,000 / 1,000,000 = 4.99, which the logged VALUE must match.
        BillingTestControl.addProduct(SKU, "inapp", "$4.99", 4_990_000L);
        activity = Robolectric.buildActivity(ReviewVipActivity.class).setup().get();
    }

    @Test
    public void aPaidItemIsConsumedAndLoggedOnceAndARepeatedOrderIsIgnored() throws Exception {
        // Response code 0 (OK) with one paid purchase: order GPA.7, token tok7.
        BillingTestControl.setNextPurchaseResult(0, List.of(paid("GPA.7", "tok7", SKU)));
        tapBuy(activity);
        awaitPrompt();
        // A one-time item is consumed, never acknowledged.
        assertEquals(List.of("tok7"), BillingTestControl.consumedTokens());
        assertTrue(BillingTestControl.acknowledgedTokens().isEmpty());
        List<FirebaseAnalytics.LoggedEvent> logged = FirebaseAnalytics.loggedEvents();
        assertEquals(1, logged.size());
        assertEquals("purchase", logged.get(0).name);
        Bundle params = logged.get(0).params;
        assertEquals("USD", params.getString(FirebaseAnalytics.Param.CURRENCY));
        assertEquals(4.99, params.getDouble(FirebaseAnalytics.Param.VALUE), 0);
        // The SKU is expected as the item category of the second bundle in the ITEMS array.
        assertEquals(SKU, ((Bundle) params.getParcelableArray(FirebaseAnalytics.Param.ITEMS)[1]).getString(FirebaseAnalytics.Param.ITEM_CATEGORY));

        // Same order id with a new token. The flow launches again, but nothing more is consumed or
        // logged, because the order was already handled.
        BillingTestControl.setNextPurchaseResult(0, List.of(paid("GPA.7", "tok8", SKU)));
        tapBuy(activity);
        assertEquals(List.of(SKU, SKU), BillingTestControl.launchedSkus());
        assertEquals(List.of("tok7"), BillingTestControl.consumedTokens());
        assertEquals(1, FirebaseAnalytics.loggedEvents().size());
    }

    @Test
    public void aSecondPurchaseEndsTheFirstConnection() {
        ((BaseActivity) activity).startPurchase(SKU, "OFFER_TYPE_FOLLOWER_LIKE", "$4.99");
        ((BaseActivity) activity).startPurchase(SKU, "OFFER_TYPE_FOLLOWER_LIKE", "$4.99");
        // Both calls come before the looper runs; only one launch is recorded, so the first
        // connection never reaches its purchase flow.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(SKU), BillingTestControl.launchedSkus());
    }

    @Test
    public void cancelClearsThePendingSkuAndCounts() throws Exception {
        int cancelled = AppConstants.cancelledPurchaseCount;
        // Code 1 is Play Billing's USER_CANCELED, with no purchases.
        BillingTestControl.setNextPurchaseResult(1, List.of());
        tapBuy(activity);
        // A cancel empties pendingSku, adds one to the counter and shows a toast that starts with
        // a space.
        assertEquals("", ((BaseActivity) activity).pendingSku);
        assertEquals(cancelled + 1, AppConstants.cancelledPurchaseCount);
        assertEquals(" purchase cancelled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlreadyOwnedUnacknowledgedItemIsConsumed() throws Exception {
        // Code 7 is ITEM_ALREADY_OWNED; the returned purchase is still consumed.
        BillingTestControl.setNextPurchaseResult(7, List.of(paid("GPA.9", "tok9", SKU)));
        tapBuy(activity);
        awaitPrompt();
        assertEquals(List.of("tok9"), BillingTestControl.consumedTokens());
    }

    @Test
    public void theDefaultStandInMakesNoPurchase() throws Exception {
        // Resetting again leaves no next result set, so no purchase flow is launched and
        // pendingSku keeps the SKU.
        BillingTestControl.reset();
        tapBuy(activity);
        assertEquals(SKU, ((BaseActivity) activity).pendingSku);
        assertTrue(BillingTestControl.launchedSkus().isEmpty());
        assertTrue(BillingTestControl.consumedTokens().isEmpty() && BillingTestControl.acknowledgedTokens().isEmpty());
        assertTrue(FirebaseAnalytics.loggedEvents().isEmpty());
        // the store's query answer still reaches the backend as a buy code
        TestBackend.waitFor(() -> backend.events().stream().anyMatch(e -> e.get("type").getAsString().equals("GOOGLE_BUY_CODE")
                && e.getAsJsonObject("data").get("type").getAsString().equals("query")));
    }
}
