/*
 * Robolectric tests of the VIP purchase screen, run against the HTTP test backend and a billing
 * client driven through BillingTestControl. The public static helpers let other tests reuse the
 * same steps: giving the backend and AccountManager one set of data, building a paid purchase,
 * tapping buy past the static debounce, and waiting for a dialog. setUp resets the backend and the
 * static billing state before each test. A purchase test registers a product and the next purchase
 * result, opens the screen and taps buy. It then checks the acknowledged token, the level the
 * backend grants, the logged event, and either the success prompt or, when pay callbacks fail, a
 * popup.
 */
package com.lanravio.service.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;

import com.android.billingclient.api.BillingTestControl;
import com.android.billingclient.api.Purchase;
import com.fanstracker.like.follower.fans.app.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanravio.common.utils.ScreenUtils;
import com.lanravio.service.AccountManager;
import com.lanravio.service.TestBackend;
import com.lanravio.service.data.bean.reponse.AppSettings;
import com.lanravio.service.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReviewVipActivityTest {
    private BackendServer backend;

    @Before
    public void setUp() {
        backend = TestBackend.reset();
        // Billing state is static and shared by every client, so products, results and tokens of
        // an earlier test would leak in without this.
        BillingTestControl.reset();
    }

    /** Gives the backend (and the app's settings) this data. */
    public static void useData(BackendServer backend, JsonObject data) {
        backend.setData(data.toString());
        // The app's cached settings are taken from the same data's settings key, so the screen and
        // the backend agree.
        AccountManager.getInstance().setAppSettings(new Gson().fromJson(data.get("settings"), AppSettings.class));
    }

    public static Purchase paid(String orderId, String token, String sku) {
        // The JSON carries only the order id and the signature is sig- plus the token; for
        // example, paid("GPA.1", "tok1", sku) is signed sig-tok1.
        return new Purchase(orderId, token, "{\"orderId\":\"" + orderId + "\"}", "sig-" + token, 1, false, false, List.of(sku));
    }

    /** Taps buy; the tap debounce is static, so a tap of an earlier test must not count. */
    public static void tapBuy(ReviewVipActivity activity) throws Exception {
        Field last = ScreenUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Setting the static field to 0 makes the tap read as the first, whatever an earlier test
        // tapped.
        last.setLong(null, 0);
        activity.findViewById(R.id.buy_btn).performClick();
        // Billing callbacks are posted on the main looper, so idling delivers the purchase result
        // set for this launch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog awaitPrompt() {
        // Only a dialog that is both present and showing counts.
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private ReviewVipActivity buyMiddleOffer() throws Exception {
        // The price is in micros, millionths of a unit: $20.99 is 20,990,000.
        BillingTestControl.addProduct("vip_subscription_3m", "subs", "$20.99", 20_990_000L);
        // Code 0 is OK; the result goes only to the next launchBillingFlow and is then cleared.
        BillingTestControl.setNextPurchaseResult(0, List.of(paid("GPA.1", "tok1", "vip_subscription_3m")));
        ReviewVipActivity activity = Robolectric.buildActivity(ReviewVipActivity.class).setup().get();
        tapBuy(activity);
        return activity;
    }

    private static String text(ReviewVipActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheThreeOffersWithTheMiddleOneSelected() {
        // Feeds the backend its own data so AccountManager gets the same settings.
        useData(backend, backend.data());
        ReviewVipActivity a = Robolectric.buildActivity(ReviewVipActivity.class).setup().get();
        // Each line joins discount, months, monthly price and total of one offer, from first to
        // third.
        assertEquals("100% 1 $9.99/mo $9.99", text(a, R.id.discount1) + " " + text(a, R.id.time1) + " " + text(a, R.id.price1_mo) + " " + text(a, R.id.price1));
        assertEquals("70% 3 $6.99/mo $20.99", text(a, R.id.discount2) + " " + text(a, R.id.time2) + " " + text(a, R.id.price2_mo) + " " + text(a, R.id.price2));
        assertEquals("50% 12 $4.99/mo $59.99", text(a, R.id.discount3) + " " + text(a, R.id.time3) + " " + text(a, R.id.price3_mo) + " " + text(a, R.id.price3));
        // The middle offer is selected when the screen opens.
        assertSame(a.getSecondOffer(), a.getSelectedOffer());
        // The renewal text uses the total of the selected offer.
        assertEquals("Auto-renews at $20.99. Cancel anytime in Google Play.", text(a, R.id.sub_description_tv));
        // unselected prices take the vip_price_off colour
        assertEquals(0xFF333333, ((TextView) a.findViewById(R.id.price1)).getCurrentTextColor());
        // The selected price takes colour a2, unlike the unselected 0xFF333333 above.
        assertEquals(a.getColor(R.color.a2), ((TextView) a.findViewById(R.id.price2)).getCurrentTextColor());
    }

    @Test
    public void aPaidVipIsAcknowledgedGrantedByTheBackendAndPrompted() throws Exception {
        useData(backend, backend.data());
        ReviewVipActivity activity = buyMiddleOffer();
        Dialog prompt = awaitPrompt();
        // BackendServer.pay sets settings.level from the matching vipOffers entry, or to 1 when it
        // has none, so 2 proves the grant came from that entry.
        assertEquals(2, backend.data().getAsJsonObject("settings").get("level").getAsInt());
        assertEquals(List.of("tok1"), BillingTestControl.acknowledgedTokens());
        // A subscription is acknowledged only, never consumed.
        assertTrue(BillingTestControl.consumedTokens().isEmpty());
        // The event is logged after the prompt, so the test waits for it too.
        TestBackend.waitFor(() -> backend.events().stream().anyMatch(e -> e.get("type").getAsString().equals("BUY_SUCCESS")));

        // OK reloads the settings; they say online, so the main screen opens
        prompt.findViewById(R.id.eb).performClick();
        // The settings reload and the finish happen after the click, so the test waits.
        TestBackend.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoFailedCallbacksShowThePopup() throws Exception {
        JsonObject data = backend.data();
        // With this flag, BackendServer.pay answers every pay call with 500 "pay callback failed".
        data.addProperty("failPayCallbacks", true);
        useData(backend, data);
        buyMiddleOffer();
        TestBackend.waitFor(() -> {
            // Popups are tracked on the application's shadow, not on the activity.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing();
        });
        // No success prompt may appear when the callbacks fail.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
