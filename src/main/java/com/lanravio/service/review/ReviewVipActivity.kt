/*
 * Runs a membership purchase screen: a looping intro banner, up to three offers taken from
 * AccountManager, and a buy button for the highlighted offer. Tapping an offer card repaints all
 * three cards and stores the choice in selectedOffer, which onBuyButtonClick reads to build
 * paymentRequest and call startPurchase. When logPurchaseEvent later receives the purchase Intent,
 * a background task copies its JSON and signature into that same paymentRequest and sends it to
 * the server, retrying once on failure. Success opens a prompt whose confirm button reloads app
 * settings and may move on to MainActivity; a second failure shows a full-screen popup instead.
 */
package com.lanravio.service.review

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.common.utils.AppInfo
import com.lanravio.common.utils.CountryCodeHelper
import com.lanravio.common.utils.ScreenUtils
import com.lanravio.common.utils.SpUtils
import com.lanravio.common.utils.ToastUtils
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.service.AccountManager
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.AppSettings
import com.lanravio.service.data.bean.reponse.ReviewVipOffer
import com.lanravio.service.data.bean.request.BuyViewRequest
import com.lanravio.service.data.bean.request.PaymentRequest
import com.lanravio.service.entity.ChangeCoinEvent
import com.lanravio.service.utils.AppExecutors
import com.lanravio.service.utils.analytics.EventKeys
import com.lanravio.service.utils.analytics.EventTracker
import com.lanravio.service.utils.analytics.EventType
import com.lanravio.service.main.MainActivity
import com.lanravio.service.widget.MyIndicator
import com.fanstracker.like.follower.fans.app.R
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerAdapter
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * Depends on a buy click before any purchase result arrives, because handleGooglePayResult only
 * proceeds when paymentRequest is already set.
 */
class ReviewVipActivity : com.lanravio.service.base.activity.BaseActivity() {

    /**
     * Created in onCreate before the banner gets it, so it must not be read earlier.
     */
    private lateinit var bannerAdapter: MyBannerAdapter
    /**
     * Six slides; each drawable's position also picks its title and description from the adapter's
     * two string arrays.
     */
    private val introImages = listOf(R.drawable.vip_intro1, R.drawable.vip_intro2, R.drawable.vip_intro3, R.drawable.vip_intro4, R.drawable.vip_intro5, R.drawable.vip_intro6)
    /**
     * Built on first use by showPopupWindow and reused for every later failure.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Each slot stays null when the offer list has fewer entries; that card keeps its layout
     * defaults.
     */
    var firstOffer: ReviewVipOffer? = null
    var secondOffer: ReviewVipOffer? = null
    var thirdOffer: ReviewVipOffer? = null
    /**
     * Set only by the three card click handlers; the buy button does nothing while it is null.
     */
    var selectedOffer: ReviewVipOffer? = null
    /**
     * Reset to 0 for each purchase result so requestGooglePayCallback retries once per purchase,
     * not once per activity.
     */
    private var retryCount = 0
    /**
     * Never reset, so it counts every loadAppSettings call in this activity, including those from
     * later prompt confirmations.
     */
    private var loadCount = 0
    /**
     * Holds the environment and offer from the buy click, then gains the purchase JSON and
     * signature before it is sent to the server.
     */
    var paymentRequest: PaymentRequest? = null

    /**
     * Pairs each slide's drawable id with the title and description at the same index in two
     * string arrays.
     */
    class MyBannerAdapter(context: Context, data: List<Int>) :
        BannerAdapter<Int, RecyclerView.ViewHolder>(data) {

        /**
         * Both arrays are read once, when the adapter is built, and are not reloaded on bind.
         */
        var titles: Array<String>? = context.resources.getStringArray(R.array.l)
        var descriptions: Array<String>? = context.resources.getStringArray(R.array.k)

        override fun onCreateHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            // Assumes the banner always passes a parent; a null parent throws here.
            val inflate = LayoutInflater.from(parent!!.context).inflate(R.layout.dj, parent, false)
            return BannerViewHolder(inflate)
        }

        /**
         * Binding is skipped when data is null or either array is shorter than the position, so
         * the recycled view keeps whatever it showed before.
         */
        override fun onBindView(holder: RecyclerView.ViewHolder?, data: Int?, position: Int, size: Int) {
            val bannerHolder = holder as BannerViewHolder
            if (titles != null && descriptions != null && data != null
                && position < titles!!.size && position < descriptions!!.size) {

                bannerHolder.topImage.setBackgroundResource(data)
                bannerHolder.titleView.setText(titles!![position])
                bannerHolder.infoView.setText(descriptions!![position])
            }
        }

        /**
         * Looks up the three child views once per holder so that binding does no view searches.
         */
        class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var topImage = itemView.findViewById<ImageView>(R.id.a7k)
            var titleView = itemView.findViewById<TextView>(R.id.a70)
            var infoView = itemView.findViewById<TextView>(R.id.ot)
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fully transparent status bar colour, so the screen's own background shows behind it.
        setStatusBarStyleWithColor(false, "#00000000")

        setContentView(R.layout.an)

        findViewById<ImageView>(R.id.btn_back)?.setOnClickListener {
            onBackButtonClick(it)
        }

        bannerAdapter = MyBannerAdapter(this, introImages)
        // Looked up twice; the second chain ties auto-looping to this activity's lifecycle and
        // adds the custom indicator.
        findViewById<Banner<Int, MyBannerAdapter>>(R.id.vip_intro_banner)?.setAdapter(bannerAdapter)
        findViewById<Banner<Int, MyBannerAdapter>>(R.id.vip_intro_banner)
            ?.addBannerLifecycleObserver(this)// 添加生命周期观察者
            ?.isAutoLoop(true)
            ?.setIndicator(MyIndicator(this))
        // Only the first three offers are used and any extra are ignored; a null or empty list
        // leaves all three slots null.
        val offers: List<ReviewVipOffer>? = AccountManager.getInstance().vipOffers
        offers?.let {
            if (it.size > 0) {
                firstOffer = it[0]
            }
            if (it.size > 1) {
                secondOffer = it[1]
            }
            if (it.size > 2) {
                thirdOffer = it[2]
            }
        }
        firstOffer?.let {
            // The server's discount is shown as its complement; a discount of 70 displays as
            // "30%".
            findViewById<TextView>(R.id.discount1)?.text = (100 - it.discount).toString() + "%"
            findViewById<TextView>(R.id.time1)?.text = it.month.toString()
            // everyMonthPrice is printed as given with "/mo" appended, so 3.33 shows as "3.33/mo".
            findViewById<TextView>(R.id.price1_mo)?.text = "${it.everyMonthPrice}" + "/mo"
            // iap is the display price; the buy click and purchase tracking also parse it as a
            // number.
            findViewById<TextView>(R.id.price1)?.text = it.iap

        }

        // Same filling for the second card; a missing offer leaves its views untouched.
        secondOffer?.let {
            findViewById<TextView>(R.id.discount2)?.text = (100 - it.discount).toString() + "%"
            findViewById<TextView>(R.id.time2)?.text = it.month.toString()
            findViewById<TextView>(R.id.price2_mo)?.text = "${it.everyMonthPrice}" + "/mo"
            findViewById<TextView>(R.id.price2)?.text = it.iap
        }

        // Same filling for the third card.
        thirdOffer?.let {
            findViewById<TextView>(R.id.discount3)?.text = (100 - it.discount).toString() + "%"
            findViewById<TextView>(R.id.time3)?.text = it.month.toString()
            findViewById<TextView>(R.id.price3_mo)?.text = "${it.everyMonthPrice}" + "/mo"
            findViewById<TextView>(R.id.price3)?.text = it.iap
        }

        findViewById<View>(R.id.vip1_layout)?.setOnClickListener {
            onVip1Click(it)
        }
        findViewById<View>(R.id.vip2_layout)?.setOnClickListener {
            onVip2Click(it)
        }
        findViewById<View>(R.id.vip3_layout)?.setOnClickListener {
            onVip3Click(it)
        }
        // Selects the middle card by default by running onVip2Click. With fewer than two offers,
        // selectedOffer stays null and buying waits for another tap.
        findViewById<View>(R.id.vip2_layout)?.performClick()

        findViewById<TextView>(R.id.buy_btn)?.setOnClickListener {
            onBuyButtonClick(it)
        }
    }

    /**
     * Does nothing unless settings arrived and report online; otherwise the user stays on this
     * screen.
     */
    private fun navigateToMain(data: AppSettings?) {
        if (data == null) {
            return;
        }
        if (data.online) {
            val intent = Intent(this, MainActivity::class.java)
            // The whole settings object and, when known, the username are passed on so
            // MainActivity need not fetch them again.
            intent.putExtra("appSettings", data)
            AccountManager.getInstance().reviewData?.username?.let {
                intent.putExtra("username", it)
            }
            // Copies only whether these extras were present, always as the value 1, not their
            // original values.
            if (getIntent().hasExtra("IS_PUSH")) {
                intent.putExtra("IS_PUSH", 1)
            }
            if (getIntent().hasExtra("IS_INVITE")) {
                intent.putExtra("IS_INVITE", 1)
            }
            startActivity(intent)
            overridePendingTransition(0, 0)
            // Finishes this screen first, then posts a "toFinish" string on the default bus for
            // any subscribers that close on it.
            this.finish()
            EventBus.getDefault().post("toFinish")
        }
    }

    /**
     * Shows the loading overlay and requests app settings; any non-null result is cached and then
     * handed to navigateToMain.
     */
    private fun loadAppSettings() {
        findViewById<LinearLayout>(R.id.loading_layout)?.setVisibility(View.VISIBLE)
        loadCount++
        RepositoryNewNew.getInstance()
            .getAppSetting(object : Observer<BaseBean<AppSettings>>() {
                override fun OnFail(errorMsg: String) {
                    findViewById<LinearLayout>(R.id.loading_layout)?.setVisibility(View.GONE)
                    ToastUtils.show(errorMsg)
                    // Retries while the counter is 2 or less: failures at counts 1 and 2 retry,
                    // and the third stops, giving at most three requests in the activity's
                    // lifetime.
                    if (loadCount <= 2) {
                        loadAppSettings()
                    }
                }

                override fun OnDisposable(d: Disposable) {
                }

                override fun OnSuccess(appSettingsBaseBean: BaseBean<AppSettings>?) {
                    findViewById<LinearLayout>(R.id.loading_layout)?.setVisibility(View.GONE)
                    // A response with null data only hides the overlay, with no toast and no
                    // retry.
                    if (appSettingsBaseBean != null && appSettingsBaseBean?.data != null) {
                        AccountManager.getInstance().appSettings = appSettingsBaseBean?.data
                        // Other screens learn of the new settings through this event before
                        // navigation is tried.
                        EventBus.getDefault()
                            .post(ChangeCoinEvent("coinChanged", appSettingsBaseBean?.data, true))
                        // Only a true value is written; false never clears a flag stored earlier.
                        if (appSettingsBaseBean?.data?.ifBindEmail == true) {
                            SpUtils.put(
                                AppContextHolder.getContext(),
                                "SP_IF_BIND_EMAIL",
                                true)
                        }
                        appSettingsBaseBean?.data?.user?.let {
                            AccountManager.getInstance().user = it
                        }
                        // Called last, so caches and events are updated even when the settings
                        // report offline and no navigation happens.
                        navigateToMain(appSettingsBaseBean?.data)

                    }
                }

                override fun OnCompleted() {
                }
            })
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private fun onBackButtonClick(view: View) {
        this.finish()

    }

    /**
     * Clears the dim before dismissing. Dismissal also fires onPopupDismissed, which clears it
     * again, so other ways of closing the popup undim the screen as well.
     */
    private fun onPopupButtonClick(view: View) {
        clearWindowDim()
        popupWindow?.dismiss()
    }

    private fun onPopupDismissed() {
        clearWindowDim()
    }

    /**
     * Reloading settings is the only way forward after a successful purchase; it may replace this
     * screen with MainActivity.
     */
    private fun onPromptConfirmClick(dialog: Dialog, view: View) {
        loadAppSettings()
        dialog.dismiss()
    }

    /**
     * Shown after the server accepts the purchase; it cannot be cancelled, so the confirm button
     * is the only way to close it.
     */
    private fun showPromptDialog() {
        val mDialog = Dialog(this)
        val window = mDialog.getWindow()
        // A transparent decor background lets the inflated layout draw its own shape.
        window!!.getDecorView().setBackgroundColor(0x00000000)
        // Width is forced to full screen because dialog windows otherwise keep their default
        // width.
        val params = window.attributes
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.attributes = params
        val view = LayoutInflater.from(this).inflate(R.layout.h1, null)

        view.findViewById<View>(R.id.eb).setOnClickListener { view ->
            onPromptConfirmClick(mDialog, view)
        }
        mDialog.setContentView(
            view, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        mDialog.setCancelable(false)
        mDialog.show()
    }

    /**
     * Shows the full-screen popup used when the purchase could not be confirmed with the server.
     */
    private fun showPopupWindow() {

        if (popupWindow == null) {
            val contentView = LayoutInflater.from(this).inflate(R.layout.ay, null)
            // The last argument makes the popup focusable, so it takes touches and the back key
            // while shown.
            popupWindow = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                true
            )
            popupWindow!!.setOutsideTouchable(false)
            // Lets the popup extend past the screen edges so it can cover the full display.
            popupWindow!!.setClippingEnabled(false)
            contentView!!.background = null
            contentView!!.findViewById<View>(R.id.z6).setOnClickListener { view ->
                onPopupButtonClick(
                    view
                )
            }
        }

        // Set on every call; the isShowing check comes after it so a repeat call does not dim the
        // window twice.
        popupWindow!!.setOnDismissListener { this.onPopupDismissed() }
        if (popupWindow!!.isShowing) return

        dimWindow()
        // title_tv only supplies a window token; CENTER with zero offsets places the popup in the
        // middle of the screen.
        popupWindow!!.showAtLocation(
            findViewById<View>(R.id.title_tv),
            Gravity.CENTER, 0, 0
        )
    }


    /**
     * Each card handler runs the same three steps: repaint the cards, store the offer, then
     * rewrite the description with that offer's price.
     */
    private fun onVip1Click(view: View) {
        selectState1()
        selectedOffer = firstOffer
        updateSubDescription()
    }

    private fun onVip2Click(view: View) {
        selectState2()
        selectedOffer = secondOffer
        updateSubDescription()
    }

    private fun onVip3Click(view: View) {
        selectState3()
        selectedOffer = thirdOffer
        updateSubDescription()
    }

    /**
     * Fills the R.string.o5 template with the selected price; a null offer or null iap gives an
     * empty string, so the text still shows.
     */
    private fun updateSubDescription() {

        findViewById<TextView>(R.id.sub_description_tv)?.setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.sub_description_tv)?.let {
            val price = if (selectedOffer?.iap != null) {
                selectedOffer?.iap
            } else {
                ""
            }
            it.text = getString(R.string.o5, price)
        }

    }

    /**
     * Each selectState function sets every view of all three cards, so the previous selection's
     * highlight is always overwritten. Any change to a card's views must be made in all three
     * functions.
     */
    private fun selectState1() {
        findViewById<LinearLayout>(R.id.l1)?.setBackgroundResource(R.drawable.vip_item_selected_bg)
        findViewById<LinearLayout>(R.id.l2)?.setBackgroundResource(R.drawable.vip_item_bg)
        findViewById<LinearLayout>(R.id.l3)?.setBackgroundResource(R.drawable.vip_item_bg)

        findViewById<TextView>(R.id.price1)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.price2)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.price3)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.price1_mo)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.price2_mo)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.price3_mo)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time1)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.time2)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time3)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time1_label)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.time2_label)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.time3_label)?.setTextColor(resources.getColor(R.color.vip_price_off))

        findViewById<TextView>(R.id.discount1)?.setBackgroundResource(R.drawable.vip_item_free_off)
        findViewById<TextView>(R.id.discount2)?.setBackgroundResource(R.drawable.vip_item_other_off)
        findViewById<TextView>(R.id.discount3)?.setBackgroundResource(R.drawable.vip_item_other_off)

        findViewById<TextView>(R.id.discount1)?.setTextColor(resources.getColor(R.color.gx))
        findViewById<TextView>(R.id.discount2)?.setTextColor(resources.getColor(R.color.ih))
        findViewById<TextView>(R.id.discount3)?.setTextColor(resources.getColor(R.color.ih))
    }

    private fun selectState2() {
        findViewById<LinearLayout>(R.id.l1)?.setBackgroundResource(R.drawable.vip_item_bg)
        findViewById<LinearLayout>(R.id.l2)?.setBackgroundResource(R.drawable.vip_item_selected_bg)
        findViewById<LinearLayout>(R.id.l3)?.setBackgroundResource(R.drawable.vip_item_bg)

        findViewById<TextView>(R.id.price1)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.price2)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.price3)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.price1_mo)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.price2_mo)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.price3_mo)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time1)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time2)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.time3)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time1_label)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.time2_label)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.time3_label)?.setTextColor(resources.getColor(R.color.vip_price_off))

        findViewById<TextView>(R.id.discount1)?.setBackgroundResource(R.drawable.vip_item_other_off)
        findViewById<TextView>(R.id.discount2)?.setBackgroundResource(R.drawable.vip_item_free_off)
        findViewById<TextView>(R.id.discount3)?.setBackgroundResource(R.drawable.vip_item_other_off)

        findViewById<TextView>(R.id.discount1)?.setTextColor(resources.getColor(R.color.ih))
        findViewById<TextView>(R.id.discount2)?.setTextColor(resources.getColor(R.color.gx))
        findViewById<TextView>(R.id.discount3)?.setTextColor(resources.getColor(R.color.ih))
    }

    private fun selectState3() {
        findViewById<LinearLayout>(R.id.l1)?.setBackgroundResource(R.drawable.vip_item_bg)
        findViewById<LinearLayout>(R.id.l2)?.setBackgroundResource(R.drawable.vip_item_bg)
        findViewById<LinearLayout>(R.id.l3)?.setBackgroundResource(R.drawable.vip_item_selected_bg)

        findViewById<TextView>(R.id.price1)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.price2)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.price3)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.price1_mo)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.price2_mo)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.price3_mo)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.time1)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time2)?.setTextColor(resources.getColor(R.color.a4))
        findViewById<TextView>(R.id.time3)?.setTextColor(resources.getColor(R.color.a2))
        findViewById<TextView>(R.id.time1_label)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.time2_label)?.setTextColor(resources.getColor(R.color.vip_price_off))
        findViewById<TextView>(R.id.time3_label)?.setTextColor(resources.getColor(R.color.a2))

        findViewById<TextView>(R.id.discount1)?.setBackgroundResource(R.drawable.vip_item_other_off)
        findViewById<TextView>(R.id.discount2)?.setBackgroundResource(R.drawable.vip_item_other_off)
        findViewById<TextView>(R.id.discount3)?.setBackgroundResource(R.drawable.vip_item_free_off)

        findViewById<TextView>(R.id.discount1)?.setTextColor(resources.getColor(R.color.ih))
        findViewById<TextView>(R.id.discount2)?.setTextColor(resources.getColor(R.color.ih))
        findViewById<TextView>(R.id.discount3)?.setTextColor(resources.getColor(R.color.gx))
    }

    /**
     * Ignores taps with no offer selected or taps that come too soon after the last one, then
     * builds the request, starts the purchase and tracks the click.
     */
    private fun onBuyButtonClick(view: View) {
        if (selectedOffer == null) {
            return;
        }
        if (ScreenUtils.isFastClick()) {
            return;
        }
        // Fixed source values; only the offer id comes from the selection.
        val buyRequest = BuyViewRequest(
            selectedOffer?.offerId,
            "tiktok_app",
            "TikTok_Popular",
            null,
            ""
        )

        // The environment comes from the app manifest meta-data under "PAY_ENV".
        paymentRequest = PaymentRequest(
            AppInfo.getMetaData(this,
                "PAY_ENV"),
            selectedOffer?.offerId,
            buyRequest
        )

        // The purchase type is inferred from the offer id: an id containing "subscription" goes as
        // OFFER_TYPE_SUB, and any other id as OFFER_TYPE_FOLLOWER_LIKE.
        val isSubscription: Boolean = selectedOffer?.offerId?.contains("subscription") == true

        if (isSubscription) {
            startPurchase(selectedOffer?.offerId,
                "OFFER_TYPE_SUB",
                selectedOffer?.iap)

        } else {
            startPurchase(selectedOffer?.offerId,
                "OFFER_TYPE_FOLLOWER_LIKE",
                selectedOffer?.iap)

        }

        try {
            val obj = JSONObject()
            obj.put(EventKeys.getEventTypeKey(), "BUTTON")
            obj.put(EventKeys.getOfferIdKey(), selectedOffer?.offerId)
            obj.put(EventKeys.getEventIdKey(), "VIP_BUY_BTN_CLICK")
            obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources))
            obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
            obj.put("offerId", selectedOffer?.offerId)
            obj.put("discount", selectedOffer?.discount)

            if (!selectedOffer?.iap.isNullOrEmpty()) {
                // Strips "$" and parses the rest, so "$9.99" gives 9.99. A price that still has
                // other characters throws here, the catch swallows it, and trackClick is skipped
                // for that tap.
                val income = selectedOffer?.iap?.replace("$", "")?.toDouble()
                obj.put("income", income)
            }
            EventTracker.getInstance().trackClick(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs after the base class handles the purchase, then sends the server confirmation off the
     * main thread.
     */
    override fun logPurchaseEvent(
        requestCode: Int,
        data: Intent?,
        priceValue: String,
        orderId: String,
        offerId: String
    ) {
        super.logPurchaseEvent(requestCode, data, priceValue, orderId, offerId)

        AppExecutors.runInBackground {
            handleGooglePayResult(data)
        }

    }

    /**
     * Proceeds only when the Intent carries both "originalJson" and "signature" and a buy click
     * has already built paymentRequest; otherwise the result is dropped.
     */
    private fun handleGooglePayResult(data: Intent?) {
        if (data != null
            && data.hasExtra("originalJson")
            && data.hasExtra("signature")
            && paymentRequest != null) {

            paymentRequest?.data = data.getStringExtra("originalJson")
            paymentRequest?.signature = data.getStringExtra("signature")
            // Resets the counter before the first attempt so this purchase gets its own single
            // retry.
            retryCount = 0
            requestGooglePayCallback()

            try {
                val obj = JSONObject()
                obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources))
                obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                obj.put("offerId", selectedOffer?.offerId)
                obj.put("pay_result", "GOOGLE_PAY_VIP_SUCCESS")

                if (!selectedOffer?.iap.isNullOrEmpty()) {
                    val income = selectedOffer?.iap?.replace("$", "")?.toDouble()
                    obj.put("income", income)
                }
                // Tracks the payment success right after the server request is sent, without
                // waiting for its answer.
                EventTracker.getInstance().trackEvent(EventType.GOOGLE_PAY_STATUS, obj)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Sends paymentRequest to the server. The first failure retries, raising retryCount from 0 to
     * 1; the second failure shows the popup instead.
     */
    private fun requestGooglePayCallback() {
        RepositoryNewNew.getInstance()
            .reviewVipGooglePayCallBack(object : Observer<BaseBean<String?>?>() {

                override fun OnFail(errorMsg: String) {
                    if (retryCount < 1) {
                        retryCount++;
                        requestGooglePayCallback();
                    } else {
                        showPopupWindow()
                    }
                }

                override fun OnDisposable(d: Disposable) {
                }

                // Any response counts as success here; its contents are not read.
                override fun OnSuccess(data: BaseBean<String?>?) {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put(
                            "country_zip_code",
                            CountryCodeHelper.getCountryZipCode(resources))
                        jsonObject.put(
                            "deviceId", AppInfo.getDeviceId(this@ReviewVipActivity))
                        jsonObject.put("prd_type", selectedOffer?.type)
                        jsonObject.put("offer_id", selectedOffer?.offerId)
                        jsonObject.put("buy_result", "SUCCESS")

                        // Unlike the other two trackers, this skips the empty check: a null price
                        // sends a null income, and an unparsable one skips the event through the
                        // catch.
                        val income = selectedOffer?.iap?.replace("$", "")?.toDouble()
                        jsonObject.put("income", income)

                        EventTracker.getInstance().trackEvent(EventType.BUY_SUCCESS,
                            jsonObject)
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }

                    // Outside the try, so the prompt appears even when building or sending the
                    // tracking event fails.
                    showPromptDialog()

                }

                override fun OnCompleted() {
                }
            }, paymentRequest)
    }


    /**
     * A page view is tracked on every resume, including returns from the purchase flow, not only
     * on first display.
     */
    override fun onResume() {
        super.onResume()
        try {
            val jsonObject = JSONObject()
            jsonObject.put("country_zip_code", CountryCodeHelper.getCountryZipCode(resources))
            jsonObject.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
            jsonObject.put("page_url", "review_vip_page")
            EventTracker.getInstance().trackPageView(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
