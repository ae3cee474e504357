/*
 * Drives Google Play Billing for the fragments built on it: it connects a billing client, loads
 * in-app and subscription prices into AccountManager, runs a purchase flow for one product, and
 * then consumes or acknowledges each completed purchase and logs it to analytics. connectBilling
 * builds a passive client after a five-second delay that re-processes owned in-app purchases and
 * fills the price maps. startPurchase replaces the client with one whose listener handles purchase
 * results, and BillingSetupListener and SkuDetailsLaunchListener carry that flow from connection
 * to launchBillingFlow. Both paths share the single billingClient field, so it holds whichever
 * client was built most recently, and disconnectBillingClient or the
 * END_FRAGMENT_BILLING_CONNECTION event ends it. Between onStart and onDestroy the fragment also
 * listens for EventBus string events to refresh its Instagram and Facebook login flags.
 */
package com.lanravio.service.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lanravio.common.utils.AppInfo;
import com.lanravio.common.utils.CountryCodeHelper;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.ToastUtils;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.service.AccountManager;
import com.lanravio.service.config.AppConstants;
import com.lanravio.service.fb.FacebookApp;
import com.lanravio.service.utils.AppExecutors;
import com.lanravio.service.utils.analytics.EventTracker;
import com.lanravio.service.utils.analytics.EventType;
import com.lanravio.service.utils.Logger;
import com.lanravio.service.utils.PriceParser;
import com.lanravio.service.utils.PriceUtils;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public abstract class BillingFragment extends Fragment {
    /**
     * Shared by both connection paths and read by BillingSetupListener and
     * SkuDetailsLaunchListener; null when no connection is open, and each use in these classes
     * checks for null first.
     */
    protected BillingClient billingClient;
    /**
     * Disposed by disposeRequest when the view is destroyed, if it is still active.
     */
    protected Disposable disposable;

    public InstagramSession instagramSession;
    public FacebookApp facebookApp;

    public TikTokAppNew tikTokApp;
    /**
     * Recomputed by refreshLoginState: true when either the Instagram or the Facebook flag below
     * is true.
     */
    public boolean loggedIn;
    public boolean instagramLoggedIn;
    public boolean facebookLoggedIn;
    /**
     * Overwritten on every onViewCreated with the value AppInfo.getMetaData returns for
     * UMENG_CHANNEL; holds "Offline" until then.
     */
    public static String channel = "Offline";

    //谷歌
    private ConsumeResponseListener consumeListener;
    /**
     * Both response listeners are reassigned by every handlePurchase call just before being passed
     * to the billing client.
     */
    private AcknowledgePurchaseResponseListener acknowledgeListener;

    /**
     * Set in onCreate only when a context is present; logPurchaseEvent skips logging while it is
     * null.
     */
    private FirebaseAnalytics firebaseAnalytics;
    public boolean purchaseInProgress = false;
    /**
     * Order ids seen by startPurchase's listener; nothing here removes entries, so it grows for
     * the fragment's lifetime and lets a repeated update for the same order be ignored.
     */
    private volatile ArrayList<String> handledOrderIds = new ArrayList<>();
    /**
     * Product of the purchase in progress; cleared on a cancel or an unavailable item, and
     * RetryPurchaseTask restarts a purchase only while it is non-empty.
     */
    String pendingProductId = "";

    /**
     * Set by connectBilling and sent as page_url by reportPurchaseResult.
     */
    private String pageUrl = "";

    public boolean isPurchaseEnabled() {
        return false;
    }

    /**
     * Splits a batch into purchased items that name a product and pending ones; pending items only
     * produce a log line and a toast. Each purchased item is reported, then passed to
     * handlePurchase with price "0.0", as a subscription when it is auto-renewing and as a
     * one-time offer otherwise.
     */
    private void processPurchases(Set<Purchase> newPurchases) {
        // Runs off the main thread, so handlePurchase is called from this background thread too.
        AppExecutors.INSTANCE.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (newPurchases != null && newPurchases.size() > 0) {
                    Logger.logInfo("BillingTAG", "processPurchases called");
                    Set<Purchase> validPurchases = new HashSet<>(newPurchases.size());
                    Logger.logInfo("BillingTAG", "processPurchases newBatch content $purchasesResult");
                    for (Purchase purchase : newPurchases) {
                        // Only the first product id of a purchase is used; a purchase with no ids
                        // yields "" and is not treated as purchased.
                        String productId = firstOrEmpty(purchase.getSkus());
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && productId != null && !productId.isEmpty()) {
                            validPurchases.add(purchase);
                            continue;
                        }
                        if (purchase != null && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            if (productId != null && !productId.isEmpty()) {
                                Logger.logInfo("BillingTAG", "Received a pending purchase of SKU: " + productId);
                            }
                            // Toasts have to be shown on the main thread, hence the hop from the
                            // background task.
                            AppExecutors.INSTANCE.runOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ToastUtils.show("Received a pending purchase, please wait or try again");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    if (validPurchases.size() > 0) {
                        reportPurchaseResult("processPurchases validPurchases content " + validPurchases.toString());
                    }
                    for (Purchase purchase : validPurchases) {
                        String productId = firstOrEmpty(purchase.getSkus());
                        if (purchase != null && productId != null && !productId.isEmpty()) {
                            // For example an auto-renewing purchase is acknowledged as
                            // OFFER_TYPE_SUB by handlePurchase, while a non-renewing one is
                            // consumed.
                            if (purchase.isAutoRenewing()) {
                                handlePurchase(purchase, "OFFER_TYPE_SUB", "0.0", productId);
                            } else {
                                handlePurchase(purchase, "OFFER_TYPE_FOLLOWER_LIKE", "0.0", productId);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the client for owned one-time ("inapp") purchases and passes a non-empty OK result to
     * processPurchases; without a client it returns at once, and an error or an empty list is
     * dropped silently.
     */
    private void queryPurchasesAsync() {
        Logger.logInfo("BillingTAG", "queryPurchasesAsync called");
        if (billingClient == null) {
            return;
        }
        final Set<Purchase> purchaseSet = new HashSet<>();
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null && list.size() > 0) {
                    purchaseSet.addAll(list);
                    if (purchaseSet != null && purchaseSet.size() > 0)
                        processPurchases(purchaseSet);
                }
            }
        });
    }


    /**
     * Never returns null: a null or empty list gives "".
     */
    private String firstOrEmpty(final ArrayList<String> items) {
        return items == null || items.size() <= 0 ? "" : items.get(0);
    }

    /**
     * Finishes one purchase on Google Play: subscriptions are acknowledged and other offers
     * consumed, but only when the purchase is in PURCHASED state and not yet acknowledged. On
     * success the listener packs the purchase JSON, signature and offer type into an Intent and
     * logs a Firebase purchase event; in either case EXPEND_END is tracked with the response code,
     * or -1000 when no result arrived.
     */
    private void handlePurchase(Purchase purchase, String offerType, String price, String skuId) {
        // Logged on entry, before the state and acknowledgement checks, so it is also sent for
        // purchases that then get no consume or acknowledge call and no EXPEND_END.
        EventTracker.instance.logEvent(EventType.EXPEND_START, skuId, false, 0, null);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            consumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Intent data = new Intent();
                        // Only the consume path adds the token it was given; the acknowledge
                        // path's Intent carries no token.
                        data.putExtra("purchaseToken", purchaseToken);
                        data.putExtra("originalJson", purchase.getOriginalJson());
                        data.putExtra("signature", purchase.getSignature());
                        data.putExtra("offerType", offerType);
                        logPurchaseEvent(0, data, price, purchase.getOrderId(), skuId);
                        EventTracker.instance.logEvent(EventType.EXPEND_END, skuId, false, 0, null);
                    } else {
                        if (billingResult != null)
                            EventTracker.instance.logEvent(EventType.EXPEND_END, skuId, true, billingResult.getResponseCode(), billingResult.getDebugMessage());
                        else
                            EventTracker.instance.logEvent(EventType.EXPEND_END, skuId, true, -1000, "billingResult null");
                    }
                }
            };
            acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.logDebug(" acknowledgePurchase", purchase.getOriginalJson());
                        Intent data = new Intent();
                        data.putExtra("originalJson", purchase.getOriginalJson());
                        data.putExtra("signature", purchase.getSignature());
                        data.putExtra("offerType", offerType);
                        logPurchaseEvent(0, data, price, purchase.getOrderId(), skuId);
                        EventTracker.instance.logEvent(EventType.EXPEND_END, skuId, false, 0, null);
                    } else {
                        if (billingResult != null)
                            EventTracker.instance.logEvent(EventType.EXPEND_END, skuId, true, billingResult.getResponseCode(), billingResult.getDebugMessage());
                        else
                            EventTracker.instance.logEvent(EventType.EXPEND_END, skuId, true, -1000, "billingResult null");
                    }
                }
            };

            // An already acknowledged purchase gets no call, so nothing further is logged for it.
            if (!purchase.isAcknowledged()) {
                if ("OFFER_TYPE_SUB".equals(offerType)) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The field is read again here because disconnectBillingClient may have
                    // cleared it since the purchase arrived.
                    if (billingClient != null)
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                } else {
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    if (billingClient != null)
                        billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        }
    }

    /**
     * Starts a purchase of one product: it drops any open client, builds a new one whose listener
     * handles this purchase's result, and connects it; BillingSetupListener then queries the
     * product details and SkuDetailsLaunchListener opens the Play purchase screen. Does nothing
     * without a context. An offerType of OFFER_TYPE_SUB selects a subscription and any other value
     * a one-time product; price, such as "$1.99", is used only for reporting and logging.
     */
    protected void startPurchase(String skuId, String offerType, String price) {
        if (getContext() == null)
            return;
        // Ends the previous connection first, so the old client's listener no longer receives
        // purchase updates.
        disconnectBillingClient();
        // Set before connecting; RetryPurchaseTask reads it to decide whether to retry after a
        // disconnect.
        pendingProductId = skuId;
        EventTracker.instance.logEvent(EventType.PAY_START, skuId, false, 0, null);
        BillingClient.Builder builder = BillingClient
                .newBuilder(getContext());
        // The billing library refuses to build a client without this call.
        builder.enablePendingPurchases();
        builder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                if (billingResult == null) {
                    return;
                }
                // Skip updates whose order id was already handled
                boolean isHandled = false;
                // Each order id is recorded the first time it is seen; if any purchase in the list
                // was seen before, the whole update is dropped. For example, with two updates
                // carrying order A, the first is handled and the second returns here.
                if (list != null && list.size() > 0) {
                    for (Purchase purchase : list) {
                        if (purchase != null) {
                            if (handledOrderIds.contains(purchase.getOrderId())) {
                                isHandled = true;
                            } else {
                                handledOrderIds.add(purchase.getOrderId());
                            }
                        }
                    }
                }
                if (isHandled)
                    return;
                if (billingResult != null) {
                    // The raw response code is reported as a "buy" step before any branching, so
                    // cancels and errors are counted too.
                    reportBillingResult(billingResult.getResponseCode(), "buy", price);
                }
                // On OK every returned purchase is finished with this call's offer type and price,
                // unlike processPurchases, which passes "0.0".
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && list != null && list.size() > 0) {
                    EventTracker.instance.logEvent(EventType.PAY_END, skuId, false, 0, null);

                    for (Purchase purchase : list) {
                        handlePurchase(purchase, offerType, price, skuId);
                    }
                } else {
                    // A cancel clears pendingProductId, so a later disconnect does not restart the
                    // purchase, and it is counted in AppConstants.cancelledPurchaseCount.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                        if (getContext() != null)
                            Toast.makeText(getContext(), " purchase cancelled",
                                    Toast.LENGTH_SHORT).show();
                        pendingProductId = "";
                        AppConstants.cancelledPurchaseCount++;
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                        pendingProductId = "";
                    } else {
                        // Other errors leave pendingProductId set. For subscriptions they are
                        // ignored; for one-time products, ITEM_ALREADY_OWNED with a non-empty list
                        // re-runs handlePurchase on unacknowledged purchases so they get consumed.
                        if ("OFFER_TYPE_SUB".equals(offerType))
                            return;
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                                && list != null && list.size() > 0) {
                            for (Purchase purchase : list) {
                                if (!purchase.isAcknowledged() && !"OFFER_TYPE_SUB".equals(offerType)) {
                                    handlePurchase(purchase, offerType, price, skuId);
                                }
                            }
                        }
                    }
                }
            }
        });
        billingClient = builder.build();
        if (billingClient == null)
            return;
        // Connecting is asynchronous; the setup listener carries the product, offer type and price
        // on to the details query.
        billingClient.startConnection(new BillingSetupListener(this, skuId, offerType, price));
    }

    /**
     * Does nothing when no client is held; afterwards every billing path that checks the field
     * sees null and stops.
     */
    protected void disconnectBillingClient() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Compares exact package names against the list the package manager returns; a null list gives
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        if (packageInfos != null)
            for (int i = 0; i < packageInfos.size(); i++) {
                if (packageInfos.get(i).packageName.equals(packagename)) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Sends a GOOGLE_BUY_CODE event on a background thread with the device id, the response code,
     * the step type ("query" or "buy") and the price as a number. Dollar signs are stripped before
     * parsing, so "$4.99" becomes 4.99; a price with any other non-numeric text fails to parse,
     * and the catch drops the whole event.
     */
    final void reportBillingResult(final int code, final String type, final String income) {
        AppExecutors.INSTANCE.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject();
                    object.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()));
                    object.put("code", code);
                    object.put("type", type);
                    if (income != null && !income.isEmpty()) {
                        object.put("income", Double.valueOf(income.replace("$", "")));
                    }
                    EventTracker.instance.trackEvent(EventType.GOOGLE_BUY_CODE, object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; in this class only processPurchases calls it, from its
     * background task.
     */
    private void reportPurchaseResult(String result) {
        JSONObject object = new JSONObject();
        try {
            object.put("page_url", pageUrl);
            object.put("task_result", result);
            EventTracker.instance.trackEvent(EventType.DEBUY_PURCHASE, object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a Firebase purchase event in USD with the order id as transaction_id and the price as
     * value, plus three item bundles carrying the device id, the product id and the country code.
     * Any exception, such as an unparsable price or getResources on a detached fragment, is
     * printed and the event is skipped.
     */
    protected void logPurchaseEvent(int code, Intent data
            , String income, String transId, String productId) {
        try {
            Bundle params = new Bundle();
            params.putString("currency", "USD");
            params.putString("transaction_id", transId);
            // A "$2.99" income becomes value 2.99; a null or empty income leaves value unset.
            if (income != null && !income.isEmpty()) {
                params.putDouble("value", Double.parseDouble(income.replace("$", "")));
            }
            Bundle user = new Bundle();
            user.putString("item_name", "userid");
            user.putString("item_category",
                    AppInfo.getDeviceId(AppContextHolder.getContext()));
            Bundle offer = new Bundle();
            offer.putString("item_name", "offerid");
            offer.putString("item_category",
                    productId);
            Bundle area = new Bundle();
            area.putString("item_name", "country_zip_code");
            area.putString("item_category",
                    CountryCodeHelper.getCountryZipCode(getResources()));
            params.putParcelableArray("items", new Bundle[]{user, offer, area});
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent("purchase", params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getContext() != null) {
            // Without a context at this point, logPurchaseEvent logs nothing for the rest of this
            // fragment's lifetime.
            firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the billing connection and drops the EventBus registration made in onStart.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels an outstanding request once the view is gone.
        disposeRequest();
    }

    /**
     * Remembers the page URL, then after a delay builds a client whose listener reacts only to
     * ITEM_ALREADY_OWNED, by re-querying owned purchases. Once connected it finishes any owned
     * in-app purchases and asks for both in-app and subscription details of AccountManager's
     * product ids, storing prices by product id and posting InAppUpdatePrice or SubUpdatePrice on
     * EventBus.
     */
    protected void connectBilling(String url) {
        this.pageUrl = url;
            // The task runs after 5000 ms and builds the client from AppContextHolder's context
            // rather than the fragment's.
            AppExecutors.INSTANCE.runDelayed(new Runnable() {
                @Override
                public void run() {
                    BillingClient.Builder builder = BillingClient
                            .newBuilder(AppContextHolder.getContext());
                builder.enablePendingPurchases();
                builder.setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                        if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED
                                && list != null && list.size() > 0) {
                            queryPurchasesAsync();
                        }
                    }
                });
                billingClient = builder.build();
                if (billingClient == null)
                    return;
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult setupResult) {
                        // Owned purchases are queried only after a successful setup, but the
                        // details queries below run whatever the setup result.
                        if (setupResult != null && setupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            AppExecutors.INSTANCE.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    queryPurchasesAsync();
                                }
                            });
                        }
                        List<String> inAppSkus = new ArrayList<>();
                        // Product ids pass through a set, so a duplicate in getSkuIds is asked for
                        // once; the same ids go into both the in-app and the subscription query.
                        Set<String> skuNames = new HashSet<>();
                        if (AccountManager.getInstance().getSkuIds() != null
                                && AccountManager.getInstance().getSkuIds().size() > 0) {
                            for (String sku : AccountManager.getInstance().getSkuIds()) {
                                skuNames.add(sku);
                            }
                        }
                        inAppSkus.addAll(skuNames);
                        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                        builder.setSkusList(inAppSkus).setType("inapp");
                        if (billingClient == null)
                            return;
                        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                                // A reply replaces the stored in-app details list; each price is
                                // then put into the shared price map, which is created on first
                                // use.
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    AccountManager.getInstance().setInAppDetails(skuDetailsList);
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        String sku = skuDetailsList.get(i).getSku();
                                        if (sku != null) {
                                            if (AccountManager.getInstance().getInAppPrices() == null)
                                                AccountManager.getInstance().setInAppPrices(new HashMap<String, String>());
                                            String price = PriceParser.INSTANCE.parse(skuDetailsList.get(i).getPrice());
                                            // Only the first entry sets the currency symbol: the
                                            // text before the index PriceUtils.indexOfDigit
                                            // returns becomes the symbol, and a negative index
                                            // leaves it unchanged.
                                            if (price != null && !price.isEmpty() && i == 0) {
                                                int index = PriceUtils.INSTANCE.indexOfDigit(price);
                                                if (index >= 0) {
                                                    AccountManager.getInstance().setCurrencySymbol(price.substring(0, index));
                                                }
                                            }
                                            // When the parser returns null or empty, the store's
                                            // own price string is kept, so every returned product
                                            // with an id gets an entry.
                                            if (!TextUtils.isEmpty(price)) {
                                                AccountManager.getInstance().getInAppPrices().put(sku, price);
                                            } else {
                                                AccountManager.getInstance().getInAppPrices().put(sku, skuDetailsList.get(i).getPrice());
                                            }
                                        }
                                    }
                                    // Posted only when details arrived.
                                    EventBus.getDefault().post("InAppUpdatePrice");
                                }
                            }
                        });
                        List<String> subSkus = new ArrayList<>();
                        Set<String> subSkuNames = new HashSet<>();
                        if (AccountManager.getInstance().getSkuIds() != null
                                && AccountManager.getInstance().getSkuIds().size() > 0) {
                            for (String name : AccountManager.getInstance().getSkuIds()) {
                                subSkuNames.add(name);
                            }
                        }
                        subSkus.addAll(subSkuNames);
                        SkuDetailsParams.Builder subs = SkuDetailsParams.newBuilder();
                        subs.setSkusList(subSkus).setType("subs");
                        if (billingClient == null)
                            return;
                        billingClient.querySkuDetailsAsync(subs.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    AccountManager.getInstance().setSubDetails(skuDetailsList);
                                    for (int i = 0; i < skuDetailsList.size(); i++) {
                                        String sku = skuDetailsList.get(i).getSku();
                                        if (sku != null) {
                                            if (AccountManager.getInstance().getSubPrices() == null)
                                                AccountManager.getInstance().setSubPrices(new HashMap<String, String>());
                                            String price = PriceParser.INSTANCE.parse(skuDetailsList.get(i).getPrice());
                                            // The subscription reply also sets the currency
                                            // symbol, so whichever details reply is handled last
                                            // decides it.
                                            if (price != null && !price.isEmpty() && i == 0) {
                                                int index = PriceUtils.INSTANCE.indexOfDigit(price);
                                                if (index >= 0) {
                                                    AccountManager.getInstance().setCurrencySymbol(price.substring(0, index));
                                                }
                                            }
                                            if (!TextUtils.isEmpty(price)) {
                                                AccountManager.getInstance().getSubPrices().put(sku, price);
                                            } else {
                                                AccountManager.getInstance().getSubPrices().put(sku, skuDetailsList.get(i).getPrice());
                                            }
                                        }
                                    }
                                }
                                // Posted even when no subscription details came back, unlike the
                                // in-app case.
                                EventBus.getDefault().post("SubUpdatePrice");
                            }
                        });
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }
        }, 5000);

    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a restart from registering the fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Creates the social-platform helpers from the host activity each time the view is
        // created, then reads their login state; handleEvent and refreshLoginState need these
        // objects to exist.
        channel = AppInfo.getMetaData(getContext(), "UMENG_CHANNEL");
        instagramSession = new InstagramSession(getActivity());
        facebookApp = new FacebookApp(getActivity());
        tikTokApp = new TikTokAppNew(getActivity());
        refreshLoginState();
    }

    protected void disposeRequest() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public String getAdArea() {
        // Reads the stored ad area, "all" when unset.
        return SpUtils.getString(getContext(), "SP_COMMON_AD_AREA", "all");
    }

    /**
     * Called on the main thread for every String posted on EventBus while registered, including
     * the price events from connectBilling, which match none of the cases. Login and logout events
     * recompute the login flags, fbLogOut first clears the Facebook token, and
     * END_FRAGMENT_BILLING_CONNECTION closes the billing client.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(String event) {
        if ("insLoginSuccess".equals(event) || "insUpdateLoginState".equals(event)) {
            refreshLoginState();
        }
        if ("fbLoginSuccess".equals(event)) {
            refreshLoginState();
        }
        if ("fbLogOutAccount".equals(event)) {
            refreshLoginState();
        }
        if ("fbLogOut".equals(event)) {
            facebookApp.resetAccessToken();
            refreshLoginState();
        }
        if ("insLogOut".equals(event)) {
            refreshLoginState();
        }
        if ("END_FRAGMENT_BILLING_CONNECTION".equals(event)) {
            disconnectBillingClient();
        }
    }

    public void dimWindow() {
        // Does nothing while the fragment is not attached to an activity.
        if (!isAdded() || getActivity() == null)
            return;
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims to 0.6. brightenWindow restores 1.0 and clears FLAG_DIM_BEHIND.
        lp.alpha = 0.6f;//设置透明度,范围为0.0f~1.0f
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void brightenWindow() {
        // Same attachment guard as dimWindow; undoes both of its changes.
        if (!isAdded() || getActivity() == null)
            return;
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 1.0f;//设置透明度,范围为0.0f~1.0f
        getActivity().getWindow().setAttributes(lp);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * getContext is used without a check, so this must only be called while the fragment is
     * attached.
     */
    public void launchActivity(Class cls) {
        Intent intent = new Intent(getContext(), cls);
        getContext().startActivity(intent);
    }

    public void launchActivityWithExtras(Class cls, Bundle extras) {
        Intent intent = new Intent(getContext(), cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        getContext().startActivity(intent);
    }

    /**
     * Needs the session objects created in onViewCreated; the TikTok state plays no part in
     * loggedIn.
     */
    public void refreshLoginState() {
        instagramLoggedIn = instagramSession.hasAccessCookie();
        facebookLoggedIn = facebookApp.hasAccessToken();
        loggedIn = instagramLoggedIn || facebookLoggedIn;
    }

    public void hideKeyboard() {
        // getContext is dereferenced, so the fragment must be attached; nothing happens when no
        // view has focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(getContext().INPUT_METHOD_SERVICE);
        if (imm != null && getActivity() != null && getActivity().getCurrentFocus() != null
                && getActivity().getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Reads the stored flag, default false; without a context it falls back to AccountManager's
     * value.
     */
    public Boolean isEmailBound() {
        if (getContext() == null) {
            return AccountManager.getInstance().isEmailBound();
        }
        return (Boolean) SpUtils.get(getContext(), "SP_IF_BIND_EMAIL", false);
    }

    /**
     * Chooses by AccountManager's login type: with type "Instagram" it needs an Instagram cookie,
     * with any other type a TikTok login. Returns false before onViewCreated has created the
     * helpers.
     */
    public boolean hasLoginAccount() {

        if (null != instagramSession && null != tikTokApp) {
            return (instagramSession.hasAccessCookie() && "Instagram".equals(AccountManager.getInstance().getLoginType()))
                    || (tikTokApp.isLogin() && !"Instagram".equals(AccountManager.getInstance().getLoginType()));
        } else {
            return false;
        }
    }

}
