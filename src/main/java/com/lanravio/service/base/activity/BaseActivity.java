/*
 * Shared base for the app's screens: each subclass gets its session helpers and login flags,
 * window and status-bar styling, keyboard dismissal on touch, a one-time locale setup, and a Play
 * Billing purchase flow. A purchase begins in startPurchase. It builds a fresh BillingClient and
 * leaves connecting, the SKU lookup and retries to this package's BillingSetupListener,
 * SkuDetailsListener and RetryPurchaseTask. Results come back to the purchases listener, which
 * drops repeats and passes each purchase to handlePurchase to be acknowledged or consumed. Success
 * is sent to Firebase Analytics through logPurchaseEvent, and the event tracker gets a start and
 * end event for each step. billingClient and pendingSku are package-visible because those helper
 * classes read them.
 */
package com.lanravio.service.base.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.lanravio.common.utils.AppInfo;
import com.lanravio.common.utils.CountryCodeHelper;
import com.lanravio.common.utils.SpUtils;
import com.lanravio.common.utils.AppContextHolder;
import com.lanravio.service.config.AppConstants;
import com.lanravio.service.fb.FacebookApp;
import com.lanravio.service.utils.AppExecutors;
import com.lanravio.service.utils.analytics.EventTracker;
import com.lanravio.service.utils.KeyboardUtils;
import com.lanravio.service.utils.Logger;
import com.lanravio.service.utils.analytics.EventType;
import com.lanravio.service.ins.InstagramSession;
import com.lanravio.service.review.ReviewVipActivity;
import com.lanravio.service.tiktok.TikTokAppNew;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.openmediation.sdk.OmAds;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {
     /**
      * Created in onCreate and null before it runs, so refreshLoginState and any subclass use must
      * come after super.onCreate.
      */
     public FacebookApp facebookApp;
     public InstagramSession instagramSession;
    public TikTokAppNew tikTokApp;
     /**
      * Cached login flags, recomputed only by refreshLoginState; they go stale if a session
      * changes without that call.
      */
     public boolean cookieLoggedIn;
     public boolean tokenLoggedIn;

    /**
     * Static, so the value picked by the latest onCreate is shared by every activity; it stays
     * "Offline" until one runs.
     */
    public static String channel = "Offline";
    /**
     * Set once getResources has done its locale setup, so later calls on this instance return the
     * resources untouched.
     */
    private boolean localeApplied = false;
    /**
     * Order IDs already seen by the purchases listener. The list only grows and belongs to this
     * activity instance, so a new instance treats every purchase as unseen.
     */
    private volatile ArrayList<String> processedOrderIds = new ArrayList<>();
    /**
     * Replaced on each handlePurchase call; the anonymous listeners capture that call's purchase,
     * offer type, price and SKU.
     */
    private ConsumeResponseListener consumeListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * Read by the billing helper classes, replaced by each startPurchase and ended in onDestroy.
     * pendingSku is cleared on a cancel or unavailable-item result, which stops RetryPurchaseTask
     * from restarting the purchase.
     */
    BillingClient billingClient;
    String pendingSku = "";

    /**
     * Dereferences both sessions, so it throws if called before onCreate has created them.
     */
    public void refreshLoginState() {
        cookieLoggedIn = instagramSession.hasAccessCookie();
        tokenLoggedIn = facebookApp.hasAccessToken();
    }

    /**
     * Falls back to "all" when no ad area has been stored.
     */
    public String getAdArea() {
        return SpUtils.getString(this, "SP_COMMON_AD_AREA", "all");
    }

    /**
     * Returns true unless the package manager throws NameNotFoundException; only that path prints
     * a stack trace.
     */
    public boolean hasPackage(String pn, PackageManager pm) {
        boolean has = true;
        try {
            pm.getPackageInfo(pn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            has = false;
        }
        return has;

    }

    /**
     * Looks the package up twice, first through hasPackage and then here. A package that is not
     * installed yields 0 without versionCode ever being read, and so does a failure of the second
     * lookup.
     */
    public int getAppVersionCode(String pn, PackageManager pm) {
        int code = 0;
        if (hasPackage(pn, pm)) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(pn, 0);
                code = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return code;

    }


    /**
     * A missing key yields the FALSE default, which is then unboxed to false.
     */
    public Boolean isEmailBound() {
        return ((Boolean) SpUtils.get(this, "SP_IF_BIND_EMAIL", Boolean.FALSE)).booleanValue();
    }

    /**
     * Blocks screenshots and screen recording of this window.
     */
    private void setSecureWindow() {
        if (getWindow() != null)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Scans every installed package with an exact, case-sensitive name match; returns false for a
     * null list or no match.
     */
    public static boolean isPackageInstalled(Context c, String s) {

        List<PackageInfo> packageInfo = c.getPackageManager().getInstalledPackages(0);

        if (packageInfo != null) {
            for (int i = 0; i < packageInfo.size(); i++) {
                String name = packageInfo.get(i).packageName;
                if (name.equals(s)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Obtained in onCreate; logPurchaseEvent skips logging while it is still null.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored referrer wins over the manifest metadata value, and an empty string counts as
        // absent. When a referrer is present the preference is read a second time and gives the
        // same value.
        String refer = SpUtils.getString  (this ,"SP_GP_REFER", "");
        if (!TextUtils.isEmpty(refer)) {
            channel = SpUtils.getString(this   , "SP_GP_REFER", "");
        } else {
            channel = AppInfo.getMetaData(this, "UMENG_CHANNEL");
        }
        // The sessions must exist before refreshLoginState reads them.
        instagramSession = new InstagramSession(this);
        facebookApp = new FacebookApp(this);
        tikTokApp = new TikTokAppNew(this);
        refreshLoginState();

        Window window = getWindow();
        // API 21 and up get an opaque white status bar with dark icons, with content laid out
        // behind it. API 19 and 20 only get a translucent bar, and older versions are left
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(Color.WHITE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Set here, after super.onCreate, so every subclass window inherits the secure flag.
        setSecureWindow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection opened by the latest startPurchase. Nulling the field makes the
        // null checks in handlePurchase and the billing helpers skip callbacks that arrive after
        // destruction.
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the lifecycle to the ads SDK so every subclass pauses and resumes it together
        // with the activity.
        OmAds.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        OmAds.onResume(this);
    }

    public void startActivityTo(Class clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * Starts the target with FLAG_ACTIVITY_NEW_TASK as its only flag and copies the bundle extras
     * when a bundle is given.
     */
    public void startActivityClearTop(Class clazz, Bundle bundle) {
        Intent intent = new Intent(BaseActivity.this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Sends a billing response code to the event tracker on a background thread; type names the
     * step, "buy" or "query" in this package. A price of "$4.99" becomes income 4.99, and a null
     * or empty price leaves income out. A price that does not parse throws inside the try, so
     * nothing is sent for that call.
     */
    final void reportBuyCode(final int code, final String type, final String price) {
        AppExecutors.INSTANCE.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject params = new JSONObject();
                    params.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()));
                    params.put("code", code);
                    params.put("type", type);
                    if (price != null && !price.isEmpty()) {
                        params.put("income", Double.valueOf(price.replace("$", "")));
                    }
                    EventTracker.instance.trackEvent(EventType.GOOGLE_BUY_CODE, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only PURCHASED purchases that are not yet acknowledged get finalized. Subscriptions are acknowledged; all other items are consumed so they can be
     * bought again.
     */
    private void handlePurchase(final Purchase purchase, final String offerType, final String price, final String sku) {
        // Logged for every purchase passed in. Purchases that are not PURCHASED, or are already
        // acknowledged, get no matching end event.
        EventTracker.instance.logEvent(EventType.EXPEND_START, sku, false, 0, null);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // On success the token, order ID, JSON and signature are packed into an Intent for
            // logPurchaseEvent. On failure the response code is logged with the end event, or
            // -1000 with a note when the result is null.
            this.consumeListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Intent data = new Intent();
                        data.putExtra("purchaseToken", s);
                        data.putExtra("orderId", purchase.getOrderId());
                        data.putExtra("originalJson", purchase.getOriginalJson());
                        data.putExtra("signature", purchase.getSignature());
                        data.putExtra("offerType", offerType);
                        logPurchaseEvent(0, data, price, purchase.getOrderId(), sku);
                        EventTracker.instance.logEvent(EventType.EXPEND_END, sku, false, 0, null);
                    } else if (billingResult != null) {
                        EventTracker.instance.logEvent(EventType.EXPEND_END, sku, true, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    } else {
                        EventTracker.instance.logEvent(EventType.EXPEND_END, sku, true, -1000, "billingResult null");
                    }
                }
            };

            // Reports results the same way as the consume listener, but its Intent carries no
            // token or order ID.
            this.acknowledgeListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Logger.log(" acknowledgePurchase", purchase.getOriginalJson());
                        Intent data = new Intent();
                        data.putExtra("originalJson", purchase.getOriginalJson());
                        data.putExtra("signature", purchase.getSignature());
                        data.putExtra("offerType", offerType);
                        logPurchaseEvent(0, data, price, purchase.getOrderId(), sku);
                        EventTracker.instance.logEvent(EventType.EXPEND_END, sku, false, 0, null);
                    } else if (billingResult != null) {
                        EventTracker.instance.logEvent(EventType.EXPEND_END, sku, true, billingResult.getResponseCode(), billingResult.getDebugMessage());
                    } else {
                        EventTracker.instance.logEvent(EventType.EXPEND_END, sku, true, -1000, "billingResult null");
                    }
                }
            };
            // Already-acknowledged purchases are skipped entirely. With no billing client, neither
            // call is made and no end event is logged.
            if (!purchase.isAcknowledged()) {
                if ("OFFER_TYPE_SUB".equals(offerType)) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    if(billingClient!=null)
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                } else {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    if (billingClient!= null)
                        billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        }
    }


    /**
     * Builds a Firebase "purchase" event in USD with the order ID as transaction ID. The device
     * ID, product ID and country code go in as three item bundles. A price of "$4.99" becomes
     * VALUE 4.99, and a null or empty price leaves VALUE out. Any exception, such as an unparsable
     * price, is printed and the event is dropped.
     */
    protected void logPurchaseEvent(int resultCode, final Intent data, String price, String orderId, String productId) {
        try {
            Bundle bundle = new Bundle();// bundle通用，存放相关参数
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);//订单号
            if (price != null && !price.isEmpty()) {
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, Double.parseDouble(price.replace("$", "")));//订单金额
            }

            Bundle bundle1 = new Bundle();
            bundle1.putString(FirebaseAnalytics.Param.ITEM_NAME, "userid");
            bundle1.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, AppInfo.getDeviceId(AppContextHolder.getContext()));//用户唯一id

            Bundle bundle2 = new Bundle();
            bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, "offerid");
            bundle2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, productId);

            Bundle bundle3 = new Bundle();
            bundle3.putString(FirebaseAnalytics.Param.ITEM_NAME, "country_zip_code");
            bundle3.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, CountryCodeHelper.getCountryZipCode(getResources()));//国家代码

            Bundle[] bundleArray = new Bundle[]{bundle1, bundle2, bundle3};

            bundle.putParcelableArray(FirebaseAnalytics.Param.ITEMS, bundleArray);

            if (firebaseAnalytics != null)
                firebaseAnalytics.logEvent("purchase", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * stopInfoTimer nulls the timer and its task, after which further stop calls do nothing but
     * log.
     */
    Timer infoTimer = new Timer();

    /**
     * Each run hops to the main thread twice. Once timerTicks is at least 5, it resets the count
     * to 0 and stops the timer.
     */
    TimerTask infoTimerTask = new TimerTask() {
        @Override
        public void run() {
            AppExecutors.INSTANCE.runOnMain(new Runnable() {
                @Override
                public void run() {
                    AppExecutors.INSTANCE.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (timerTicks >= 5) {
                                timerTicks = 0;
                                stopInfoTimer();
                            }
                        }
                    });
                }
            });
        }
    };


    private int timerTicks = 0;

    /**
     * Cancels the timer before the task and nulls both fields, so repeat calls find nothing left
     * to cancel.
     */
    public void stopInfoTimer() {
        Logger.log("userInfo", "stopInfoTimer");
        if (null != infoTimer) {
            infoTimer.cancel();
            infoTimer = null;
        }
        if (null != infoTimerTask) {
            infoTimerTask.cancel();
            infoTimerTask = null;
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // On each finger-down, KeyboardUtils decides from the focused view and the touch point
        // whether the soft keyboard should close.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (KeyboardUtils.isShouldHideKeyboard(view, event)) {
                KeyboardUtils.hideKeyboard(view.getWindowToken(), this);
            }
        }
        // Exceptions thrown during normal dispatch are printed and swallowed, and the event is
        // then reported as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * light=true gives a white bar with dark icons; false gives a fixed dark colour with light
     * icons. Both lay content out under the bar on API 21 and up. On API 19 and 20 the argument is
     * ignored and the bar only turns translucent.
     */
    public void setStatusBarStyle(boolean light) {
        Window window = getWindow();
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (light) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.parseColor("#202031"));
            }
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Works like setStatusBarStyle, but the dark variant uses the given colour string, such as
     * "#202031". Color.parseColor throws IllegalArgumentException for a string it cannot parse,
     * and light=true ignores the string.
     */
    public void setStatusBarStyleWithColor(boolean light, String color) {
        Window window = getWindow();
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (light) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.WHITE);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.parseColor(color));
            }
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }


    /**
     * Alpha 0.6 fades the whole window including its content. clearWindowDim restores alpha 1 and
     * clears FLAG_DIM_BEHIND.
     */
    public void dimWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.6f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public void clearWindowDim() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 1f;
        getWindow().setAttributes(lp);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Starts a purchase from scratch on each call. It records the SKU as pending, posts
     * END_FRAGMENT_BILLING_CONNECTION on EventBus, builds a new client whose listener handles the
     * results, ends any previous connection and connects. BillingSetupListener then queries the
     * SKU, and SkuDetailsListener launches the billing flow.
     */
    protected void startPurchase(final String sku, final String offerType, final String price) {

        // A non-empty pendingSku lets RetryPurchaseTask restart this purchase after a disconnect.
        pendingSku = sku;
        EventBus.getDefault().post("END_FRAGMENT_BILLING_CONNECTION");
        EventTracker.instance.logEvent(EventType.PAY_START, sku, false, 0, null);
        BillingClient.Builder billingClientBuilder = BillingClient.newBuilder(this);

        // Pending purchases can reach the listener in a state other than PURCHASED, and
        // handlePurchase then only logs its start event.
        billingClientBuilder.enablePendingPurchases();
        billingClientBuilder.setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // If any purchase's order ID was seen before, the whole update is ignored, though
                // unseen IDs in the same list are recorded first. For example, with A already
                // seen, an update of [A, B] adds B and returns, so B is never handled.
                boolean repeat = false;
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase != null) {
                            if (processedOrderIds.contains(purchase.getOrderId())) {
                                repeat = true;
                            } else {
                                processedOrderIds.add(purchase.getOrderId());
                            }
                        }
                    }
                }
                if (repeat) {
                    return;
                }
                // Reports the buy step's response code before branching.
                if (billingResult != null) {
                    reportBuyCode(billingResult.getResponseCode(), "buy", price);
                }

                // The branches are tried in order. OK with purchases handles each one; a cancel or
                // an unavailable item clears pendingSku and posts its EventBus string. Any other
                // code for a subscription stops here, and ITEM_ALREADY_OWNED for other types
                // finalizes purchases not yet acknowledged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
                    EventTracker.instance.logEvent(EventType.PAY_END, sku, false, 0, null);
                    for (final Purchase purchase : purchases) {
                        handlePurchase(purchase, offerType, price, sku);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Toast.makeText(BaseActivity.this, " purchase cancelled", Toast.LENGTH_LONG).show();
                    pendingSku = "";
                    // A count shared through AppConstants that grows by one on each cancellation.
                    AppConstants.cancelledPurchaseCount++;
                    EventBus.getDefault().post("purchase_cancelled");
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                    pendingSku = "";
                    EventBus.getDefault().post("purchase_item_unavailable");
                } else if ("OFFER_TYPE_SUB".equals(offerType)) {
                    // subscriptions are not handled again here
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if (purchases != null && purchases.size() > 0) {
                        for (Purchase purchase : purchases) {
                            if (!purchase.isAcknowledged() && !"OFFER_TYPE_SUB".equals(offerType)) {
                                handlePurchase(purchase, offerType, price, sku);
                            }
                        }
                    }
                }
            }
        });

        // The old client's connection is closed before the field points at the new client.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = billingClientBuilder.build();
        if (billingClient == null) {
            return;
        }

        // If starting the connection throws, the exception is printed and the purchase goes no
        // further.
        try {
            billingClient.startConnection(new BillingSetupListener(this, sku, offerType, price));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The framework and this class call this often, so the locale setup guarded by localeApplied
     * runs only on the first call per instance. Each path first resets the resources to a default
     * Configuration.
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // 设置系统默认语言
        if (this instanceof ReviewVipActivity) {

            Configuration configuration = new Configuration();

            if (localeApplied == false) {
                configuration.setToDefaults();
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                String countryCode = CountryCodeHelper.detectCountryCode(resources);
                CountryCodeHelper.countryCode = countryCode;
                CountryCodeHelper.saveCountryCode(countryCode);
                localeApplied = true;
            }
        } else {

            Configuration configuration = new Configuration();
            // 设置语言
            if (localeApplied == false) {
                configuration.setToDefaults();
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                // A saved "language" value becomes the country code and is applied to the
                // configuration; an empty value is detected and saved as in the branch above.
                String countryCode = SpUtils.getString(this, "language", "");
                if (TextUtils.isEmpty(countryCode)) {
                    countryCode = CountryCodeHelper.detectCountryCode(resources);
                    CountryCodeHelper.countryCode = countryCode;
                    CountryCodeHelper.saveCountryCode(countryCode);
                } else {
                    CountryCodeHelper.countryCode = countryCode;
                    CountryCodeHelper.applyLocale(this, resources, configuration);
                }
                localeApplied = true;
            }
        }
        return resources;
    }

}
