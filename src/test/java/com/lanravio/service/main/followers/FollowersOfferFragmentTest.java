/*
 * Robolectric tests of FollowersOfferFragment hosted in a bare FragmentActivity, driven by the
 * TestBackend data and the BillingTestControl billing stub. Each test starts from a reset backend
 * and billing stub and clears the AccountManager price caches. Each test also registers itself on
 * the default EventBus, so the String and TabJumpEvent posts collect in posted. open(index) builds
 * the fragment from one offers item. Tests then advance the paused main looper with idle so that
 * billing callbacks, dialogs and list binding run before views, stub records or backend state are
 * read. tearDown unregisters from the bus and destroys the host.
 */
package com.lanravio.service.main.followers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import com.android.billingclient.api.BillingTestControl;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.lanravio.service.AccountManager;
import com.lanravio.service.R;
import com.lanravio.service.TestBackend;
import com.lanravio.service.config.AppConstants;
import com.lanravio.service.entity.TabJumpEvent;
import com.youth.banner.Banner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The offers page hosted in an activity, with the billing and backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class FollowersOfferFragmentTest {
    private BackendServer server;
    private ActivityController<FragmentActivity> host;
    /**
     * Events seen by the two subscriber methods, in arrival order. Tests look for the
     * "InAppUpdatePrice" and "SubUpdatePrice" strings and for TabJumpEvent instances.
     */
    private final List<Object> posted = new ArrayList<>();

    @Subscribe
    public void onString(String event) { posted.add(event); }

    @Subscribe
    public void onJump(TabJumpEvent event) { posted.add(event); }

    @Before
    public void setUp() {
        server = TestBackend.reset();
        BillingTestControl.reset();
        AccountManager account = AccountManager.getInstance();
        // AccountManager is a process-wide singleton, so prices and details loaded by an earlier
        // test would otherwise still be there. The empty symbol lets the first test prove that the
        // store price set "$".
        account.setInAppPrices(null);
        account.setSubPrices(null);
        account.setInAppDetails(null);
        account.setSubDetails(null);
        account.setCurrencySymbol("");
        // Marked as already shown so the big sale dialog stays out of the way. Only
        // bigSaleDialogShowsOnceOnTheFirstTab sets it back to false.
        AppConstants.bigSaleShown = true;
        // The default bus is shared across tests, so this registration has to be undone in
        // tearDown.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Every test reaches open, directly or through buyCoinsFromTheList, so host is set by the
        // time this runs.
        host.pause().stop().destroy();
    }

    /** Shows the page of the data file's offer item at index (tab position index). */
    private void open(int index) {
        // The item index also serves as the tab position passed to newInstance. "popular" is the
        // tab name that the banner test later reads back from TabJumpEvent.
        String item = server.data().getAsJsonObject("offers").getAsJsonArray("items").get(index).toString();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, FollowersOfferFragment.Companion.newInstance(item, "TikTok", "followers",
                        "popular", index, 0, new ArrayList<>(List.of("Real followers"))))
                .commitNow();
        // commitNow creates the view synchronously. Work the fragment posts to the paused main
        // looper only runs once idle advances the clock.
        idle(100);
    }

    private void idle(long millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private View row(int position) {
        RecyclerView rv = host.get().findViewById(R.id.rv);
        // Returns null if the row has not been laid out yet, so callers idle after open before
        // reading rows.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void connectBillingLoadsStorePricesIntoTheList() {
        // Only two of the three requested ids are registered with the stub. com.fans.followers600
        // gets no store product, and the third row is expected to keep $19.99 and hide its old
        // price.
        BillingTestControl.addProduct("com.fans.followers100", "inapp", "$4.99", 4_990_000);
        BillingTestControl.addProduct("com.fans.followers250", "subs", "$9.99", 9_990_000);
        AccountManager.getInstance().setSkuIds(List.of("com.fans.followers100", "com.fans.followers250", "com.fans.followers600"));
        open(0);
        // Gives the billing connection and price queries time to finish. The short idle after it
        // runs any list refresh those price callbacks queue before the rows are read.
        idle(5_000);
        idle(100);

        assertTrue(posted.contains("InAppUpdatePrice"));
        assertTrue(posted.contains("SubUpdatePrice"));
        assertEquals("$", AccountManager.getInstance().getCurrencySymbol());
        assertEquals("$4.99", AccountManager.getInstance().getInAppPrices().get("com.fans.followers100"));
        // old price = micros / 1e6 * 100 / discount: 4.99 at 50% and 9.99 at 60%
        assertEquals("$4.99", text(row(0), R.id.offer_item_price));
        // 4,990,000 micros is 4.99, and 4.99 × 100 / 50 = 9.98.
        assertEquals("$9.98", text(row(0), R.id.offer_item_old_price));
        // 9,990,000 micros is 9.99, and 9.99 × 100 / 60 = 16.65.
        assertEquals("$16.65", text(row(1), R.id.offer_item_old_price));
        assertEquals("$19.99", text(row(2), R.id.offer_item_price));
        assertEquals(View.GONE, row(2).findViewById(R.id.offer_item_old_price).getVisibility());
    }

    @Test
    public void connectBillingConsumesOwnedPurchasesAndToastsPendingOnes() {
        // Two owned purchases of the same product: the purchased one is expected to be consumed,
        // and the pending one only raises a toast.
        BillingTestControl.setOwnedPurchases(List.of(
                new Purchase("GPA.7", "tok-owned", "{}", "sig", Purchase.PurchaseState.PURCHASED, false, false, List.of("com.fans.likes200")),
                new Purchase("GPA.8", "tok-pending", "{}", "sig", Purchase.PurchaseState.PENDING, false, false, List.of("com.fans.likes200"))));
        open(0);
        idle(5_000);
        TestBackend.waitFor(() -> BillingTestControl.consumedTokens().contains("tok-owned")
                && "Received a pending purchase, please wait or try again".equals(ShadowToast.getTextOfLatestToast()));
        // An exact list, so the pending token must not have been consumed as well.
        assertEquals(List.of("tok-owned"), BillingTestControl.consumedTokens());
    }

    @Test
    public void bigSaleDialogShowsOnceOnTheFirstTab() {
        AppConstants.bigSaleShown = false;
        open(0);
        idle(1_000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("$2.99", ((TextView) dialog.findViewById(R.id.zv)).getText().toString());

        dialog.dismiss();
        // Pausing and resuming runs the fragment's resume path again. The shown-dialog count
        // staying at 1 proves the dialog does not return.
        host.pause().resume();
        idle(1_000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void popularBannerTapPostsTabJump() {
        open(0);
        Banner<?, ?> banner = host.get().findViewById(R.id.limit_banner);
        // Moves without animation so the page is in place after a short idle. The ViewPager2's
        // first child is its internal RecyclerView, whose holder for position 1 is clicked.
        banner.setCurrentItem(1, false);
        idle(100);
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(1).itemView.performClick();

        // get() throws if no TabJumpEvent was posted, which fails the test.
        TabJumpEvent jump = (TabJumpEvent) posted.stream().filter(e -> e instanceof TabJumpEvent).findFirst().get();
        assertEquals("popular", jump.tabName);
        assertEquals(1, jump.secondIndex);
        assertEquals(2, jump.commentIndex);
    }

    /** Taps the 1000-coin offer of the second tab, which the store sells and delivers paid. */
    private void buyCoinsFromTheList() {
        // The store price $1.99 and the queued purchased result make the tap on row 1 of tab 1 end
        // in a paid purchase.
        BillingTestControl.addProduct("com.fans.coins1000", "inapp", "$1.99", 1_990_000);
        BillingTestControl.setNextPurchaseResult(0, List.of(new Purchase("GPA.1", "tok-1", "{\"orderId\":\"GPA.1\"}",
                "sig", Purchase.PurchaseState.PURCHASED, false, false, List.of("com.fans.coins1000"))));
        open(1);
        row(1).performClick();
    }

    private int coins() {
        return server.data().getAsJsonObject("settings").getAsJsonObject("user").get("coins").getAsInt();
    }

    @Test
    public void paidPurchaseFromTheListIsGrantedByTheBackend() {
        buyCoinsFromTheList();
        // 1120 is the seeded 120 plus the 1000 coins, granted only after the backend accepted the
        // purchase callback.
        TestBackend.waitFor(() -> coins() == 1120);
        // Consumption of tok-1 is also expected once the grant has happened.
        assertEquals(List.of("tok-1"), BillingTestControl.consumedTokens());
    }

    @Test
    public void failedPayCallbackIsRetriedOnceThenReported() {
        JsonObject data = server.data();
        // The flag is written into the data object and stored back with setData, so the backend
        // rejects every pay callback of this test.
        data.addProperty("failPayCallbacks", true);
        server.setData(data.toString());
        buyCoinsFromTheList();
        // The test waits for the BUY_STATUS event whose buy_result is BUY_BANNER_LIMIT_FAIL, the
        // report made once the callback keeps failing.
        TestBackend.waitFor(() -> server.events().stream().anyMatch(e -> "BUY_STATUS".equals(e.get("type").getAsString())
                && "BUY_BANNER_LIMIT_FAIL".equals(e.getAsJsonObject("data").get("buy_result").getAsString())));
        // No callback succeeded, so the balance stays at the seeded 120.
        assertEquals(120, coins());
    }

    @Test
    public void endFragmentBillingConnectionEndsThePurchaseClient() {
        BillingTestControl.addProduct("com.fans.coins1000", "inapp", "$1.99", 1_990_000);
        open(1);
        // No purchase result is queued and the looper is not idled after the tap. Whatever the
        // click queued is still pending when the end event is posted.
        row(1).performClick();
        EventBus.getDefault().post("END_FRAGMENT_BILLING_CONNECTION");
        idle(2_000);
        // Ending the client first means the purchase flow is never launched for any product.
        assertTrue(BillingTestControl.launchedSkus().isEmpty());
    }
}
