/*
 * Shows one tab of purchasable offers: a vertical list of offers, an auto-looping banner of
 * limited offers, and a popup dialog for the first banner offer. It also starts store purchases
 * from the list. onCreate parses the arguments written by newInstance. Once the view exists,
 * setupOffers merges store prices cached in AccountManager into the parsed offers and binds the
 * adapters; the "InAppUpdatePrice" and "SubUpdatePrice" string events repeat that merge later.
 * onResume posts "showFirstBigSalseDialog" only for the tab at positions 0/0, and the global
 * AppConstants.bigSaleShown flag stops later attempts. A purchase runs buyOffer, startPurchase,
 * the logPurchaseEvent override and requestGooglePayCallback, which share paymentRequest,
 * pendingOfferId and payRetryCount.
 */
package com.lanravio.service.main.followers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.AppContextHolder
import com.lanravio.common.utils.CountryCodeHelper
import com.lanravio.common.utils.AppInfo
import com.lanravio.common.utils.ScreenUtils
import com.lanravio.service.AccountManager
import com.lanravio.service.R as ServiceR
import com.lanravio.service.base.BillingFragment
import com.lanravio.service.config.AppConstants
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.CheckInProgress
import com.lanravio.service.data.bean.reponse.LowLimitOffer
import com.lanravio.service.data.bean.reponse.Offer
import com.lanravio.service.data.bean.reponse.OffersNew
import com.lanravio.service.data.bean.request.BuyViewRequest
import com.lanravio.service.data.bean.request.PaymentRequest
import com.lanravio.service.entity.CouponUseEvent
import com.lanravio.service.entity.ItemClickNewEvent
import com.lanravio.service.entity.TabJumpEvent
import com.lanravio.service.main.post.adapter.OfferAdapter
import com.lanravio.service.tiktok.TikTokSessionNew
import com.lanravio.service.utils.AppExecutors
import com.lanravio.service.utils.LoginTypeChecker
import com.lanravio.service.utils.analytics.EventKeys
import com.lanravio.service.utils.analytics.EventTracker
import com.lanravio.service.utils.analytics.EventType
import com.lanravio.service.widget.GoldenIntroDialog
import com.lanravio.service.widget.MyIndicator
import com.fanstracker.like.follower.fans.app.R
import com.google.gson.Gson
import com.youth.banner.Banner
import io.reactivex.disposables.Disposable
import java.text.DecimalFormat
import java.util.Locale
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

/**
 * Uses connectBilling, startPurchase and the logPurchaseEvent hook from BillingFragment. This
 * class supplies the request data for a purchase and reports the outcome as tracked events.
 */
class FollowersOfferFragment : BillingFragment() {
    /**
     * Tab model parsed from the "offeritem" argument. It stays null when that argument is missing
     * or empty, and then setupOffers returns before binding anything. The price merges change its
     * Offer objects in place, and the banner adapter is given the same limitBannerGroup list, so a
     * notifyDataSetChanged after a merge shows the new prices.
     */
    private var offerItem: OffersNew.OfferItem? = null
    /**
     * Raw JSON string that offerItem was parsed from, kept exactly as it came in the arguments.
     */
    private var offerItemJson: String? = null
    /**
     * Adapter for the offer list; its onBuy callback is routed to buyOffer in setupOffers.
     */
    private var offerAdapter: OfferListAdapter? = null
    /**
     * Adapter for the limit banner, created only when limitBannerGroup is non-empty. It is
     * released in onDestroy, and the dialog's dismiss listener pauses and resumes it.
     */
    private var bannerAdapter: OfferAdapter? = null
    private var appName: String? = null
    /**
     * Tab coordinates taken from the arguments. Only the tab at 0/0 starts the first-time big-sale
     * dialog, and before any dialog is shown both values are compared with the positions stored in
     * AccountManager.
     */
    private var secondPosition: Int = 0
    private var firstPosition: Int = 0
    /**
     * Forwarded unchanged to OfferListAdapter and to every BuyDetailActivity launch, under the
     * "intro_list" extra.
     */
    private var introList: ArrayList<String>? = null
    /**
     * Request built by buyOffer for the most recent purchase. logPurchaseEvent fills in its data
     * and signature from the store result, and requestGooglePayCallback sends it. Other classes
     * can read it, but only this class assigns it.
     */
    var paymentRequest: PaymentRequest? = null
        private set
    /**
     * Offer id of the latest buyOffer call, used to tag the success and failure events. It stays
     * empty until a purchase starts.
     */
    private var pendingOfferId: String = ""
    /**
     * Number of server callback retries used for the current purchase. logPurchaseEvent resets it
     * to 0, so each store result allows at most one retry.
     */
    private var payRetryCount = 0

    /**
     * Shows the dialog for the first limit-banner offer with isFirst false, then clears the
     * pending flag in AccountManager. The "needShowBigSale" event schedules it, and that handler
     * first checks that limitBannerGroup has at least one element, because get(0) on an empty list
     * throws.
     */
    private fun showLimitBannerDelayed() {
        val limitBannerOffer = offerItem?.limitBannerGroup?.get(0)
        showOfferDialog(limitBannerOffer, false)
        AccountManager.getInstance().setBigSaleDialogPending(false)
    }

    /**
     * Reached from the "showFirstBigSalseDialog" event on every instance that receives it. It
     * returns at once after bigSaleShown has been set, and it does nothing on any tab other than
     * the one at 0/0.
     */
    private fun showFirstBigSaleDialog() {
        if (AppConstants.bigSaleShown) return
        if (firstPosition == 0 && secondPosition == 0) {
            // Stores the pending flag and the 0/0 positions before the test below. That test then
            // compares this tab's 0/0 with the values just written, so for this tab the outcome
            // depends on isNeedShowBigSale as long as AccountManager returns what was stored.
            AccountManager.getInstance().setBigSaleDialogPending(true)
            AccountManager.getInstance().setFirstPosition(0)
            AccountManager.getInstance().setSecondPosition(0)
            if (AccountManager.getInstance().isNeedShowBigSale() &&
                firstPosition == AccountManager.getInstance().getFirstPosition() &&
                secondPosition == AccountManager.getInstance().getSecondPosition()
            ) {
                val limitBannerGroup = offerItem?.limitBannerGroup
                if (!limitBannerGroup.isNullOrEmpty()) {
                    val limitBannerSize = offerItem?.limitBannerGroup?.size ?: 0
                    if (limitBannerSize > 0) {
                        // The dialog is posted to run 500 ms later instead of being shown right
                        // away. showBigSaleDialogDelayed passes isFirst true, which is how the
                        // page event tells this path apart from the "needShowBigSale" path.
                        AppExecutors.runDelayed({ showBigSaleDialogDelayed() }, 500L)
                    }
                }
            }
            // Set whether or not a dialog was scheduled. While the flag stays set, every later
            // call here and every later onResume check on any tab returns early, so the first-time
            // dialog is tried at most once.
            AppConstants.bigSaleShown = true
        }
    }

    /**
     * Same as showLimitBannerDelayed except that it passes isFirst true. It relies on
     * showFirstBigSaleDialog having checked that limitBannerGroup is non-empty before scheduling
     * it.
     */
    private fun showBigSaleDialogDelayed() {
        val limitBannerOffer = offerItem?.limitBannerGroup?.get(0)
        showOfferDialog(limitBannerOffer, true)
        AccountManager.getInstance().setBigSaleDialogPending(false)
    }

    /**
     * Created in onCreateView. The banner click tracking reads its isSecret flag to choose the
     * "param" value it sends.
     */
    private var tikTokSession: TikTokSessionNew? = null

    /**
     * Reads back the arguments that newInstance wrote, so the key strings here must match that
     * method exactly. Without an arguments Bundle every field keeps its default, including
     * positions 0/0, which this class treats as the first tab.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        if (arguments != null) {
            offerItemJson = arguments.getString("offeritem")
            if (!offerItemJson.isNullOrEmpty()) {
                // Gson maps the stored JSON onto OffersNew.OfferItem. This only happens when the
                // string is non-null and non-empty.
                offerItem = Gson().fromJson<OffersNew.OfferItem>(
                    offerItemJson,
                    OffersNew.OfferItem::class.java
                )
            }

            appName = arguments.getString("app_name")
            // getInt returns 0 when a key is absent, so a missing position counts as 0.
            secondPosition = arguments.getInt("secondPosition")
            firstPosition = arguments.getInt("firstPosition")
            introList = arguments.getStringArrayList("introList")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A new session is created every time the view is created, using the context from
        // AppContextHolder instead of the fragment's own context.
        tikTokSession = TikTokSessionNew(AppContextHolder.getContext())
        return inflater.inflate(R.layout.bx, container, false)
    }

    /**
     * Shows the icon and amount of the first positive counter, checked in the order follow, like,
     * view, comment. The amount is multiplied by offer.cycle only when type contains "subscribe"
     * and is not "iap_subscribe"; otherwise the multiplier is 1. For example, buyLike 500 with
     * cycle 7 shows 3500 for such a subscription type, and 500 for "iap_subscribe" or any
     * non-subscription type. When no counter is positive, both views keep their previous content.
     */
    private fun bindSubscribePrice(offer: Offer, typeImage: ImageView, typeTxt: TextView) {
        val cycle = if (offer.type.isNullOrEmpty() || !offer.type.contains("subscribe") || offer.type == "iap_subscribe") {
            1
        } else {
            offer.cycle
        }
        if (offer.buyFollow > 0) {
            typeImage.setImageResource(R.drawable.nn)
            // The follow amount is written only when type is non-empty. With a null or empty type
            // the icon changes but the text keeps whatever it held before.
            if (!offer.type.isNullOrEmpty()) {
                typeTxt.setText((offer.buyFollow * cycle).toString())
            }
        } else if (offer.buyLike > 0) {
            typeImage.setImageResource(R.drawable.no)
            typeTxt.setText((offer.buyLike * cycle).toString())
        } else if (offer.buyView > 0) {
            typeImage.setImageResource(R.drawable.np)
            typeTxt.setText((offer.buyView * cycle).toString())
        } else if (offer.buyComment > 0) {
            typeImage.setImageResource(R.drawable.hk)
            typeTxt.setText((offer.buyComment * cycle).toString())
        }
    }

    /**
     * Binds the counter named by type and always multiplies it by offer.cycle, whatever the offer
     * type is. For example, "view" with buyView 1000 and cycle 3 shows 3000. A name outside the
     * four cases leaves both views unchanged. showOfferDialog only passes names it built from the
     * positive counters.
     */
    private fun bindPackagePrice(type: String, offer: Offer, typeImage: ImageView, typeTxt: TextView) {
        when (type) {
            "follow" -> {
                typeImage.setImageResource(R.drawable.nn)
                typeTxt.setText((offer.buyFollow * offer.cycle).toString())
            }
            "like" -> {
                typeImage.setImageResource(R.drawable.no)
                typeTxt.setText((offer.buyLike * offer.cycle).toString())
            }
            "view" -> {
                typeImage.setImageResource(R.drawable.np)
                typeTxt.setText((offer.buyView * offer.cycle).toString())
            }
            "comment" -> {
                typeImage.setImageResource(R.drawable.hk)
                typeTxt.setText((offer.buyComment * offer.cycle).toString())
            }
        }
    }

    override fun onDestroy() {
        // The banner adapter exists only when the tab had limit banners; otherwise the safe call
        // skips the release.
        bannerAdapter?.release()
        super.onDestroy()
    }

    /**
     * Marks this tab as current, tracks a page view, then decides whether to request the
     * first-time dialog. The request goes out as an EventBus string, and event() handles it by
     * running showFirstBigSaleDialog.
     */
    override fun onResume() {
        super.onResume()
        // Stores this tab's second position every time it resumes, so AccountManager always holds
        // the most recently resumed tab.
        AccountManager.getInstance().setCurrentSecondPosition(secondPosition)
        try {
            val obj = JSONObject()
            obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(getResources()))
            obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
            // The page name is built from secondTabName. A tab named "golden" gives
            // "followers_golden_page", and a null offerItem gives "followers_null_page".
            obj.put("page_url", "followers_" + offerItem?.secondTabName + "_page")
            EventTracker.getInstance().trackPageView(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (AppConstants.bigSaleShown) return
        // Only the tab at first and second position 0 can request the first-time dialog.
        if (firstPosition != 0 || secondPosition != 0) return

        val progress: CheckInProgress? = AccountManager.getInstance().getCheckInProgress()
        // A check-in progress whose countdown is 0 cancels the request. A null progress does not.
        if (progress != null && progress.countdown == 0) return

        // These writes repeat the ones in showFirstBigSaleDialog, so the pending flag and
        // positions are already stored before the event is delivered.
        AccountManager.getInstance().setBigSaleDialogPending(true)
        AccountManager.getInstance().setFirstPosition(0)
        AccountManager.getInstance().setSecondPosition(0)
        // The string must match the case label in event() character for character, or the request
        // is lost. It is posted on the default bus, so every subscribed instance receives it, and
        // showFirstBigSaleDialog filters by position.
        EventBus.getDefault().post("showFirstBigSalseDialog")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupOffers looks up views through the fragment's view, so it runs here after
        // onCreateView has returned. Billing connects afterwards, using the same page name as the
        // tracked page view.
        setupOffers()
        connectBilling("followers_" + offerItem?.secondTabName + "_page")
    }

    /**
     * Merges cached store prices into the offers, then binds the intro text, the limit banner, the
     * offer list and the golden intro entry. Prices that are not cached yet are filled in later by
     * the "InAppUpdatePrice" and "SubUpdatePrice" events in event(), which repeat the merge blocks
     * below.
     */
    private fun setupOffers() {
        val item = offerItem ?: return
        if (item.lowLimitDialog != null) {
            // The low-limit dialog model is stored only when this tab has one, so an earlier
            // stored value stays in place otherwise.
            AccountManager.getInstance().setLowLimitDialog(item.lowLimitDialog)
        }

        // Map from store product id to formatted price string. Each entry is matched against
        // offerIdForGP, not against offerId.
        val inAppMap = AccountManager.getInstance().getInAppPrices()
        if (!inAppMap.isNullOrEmpty()) {
            // For each entry, every matching offer in newItems and limitBannerGroup gets
            // originalPrice set. The dialog shows originalPrice instead of the iap text. An entry
            // with a null or empty value changes nothing.
            inAppMap.entries.forEach { entry ->
                if (!offerItem?.newItems.isNullOrEmpty()) {
                    offerItem?.newItems?.forEach { offer ->
                        if (offer != null && entry != null && offer.offerIdForGP == entry.key && !entry.value.isNullOrEmpty()) {
                            offer.originalPrice = entry.value
                        }
                    }
                }

                if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                    offerItem?.limitBannerGroup?.forEach { offer ->
                        if (offer != null && entry != null && offer.offerIdForGP == entry.key && !entry.value.isNullOrEmpty()) {
                            offer.originalPrice = entry.value
                        }
                    }
                }

                // The low-limit offer held by AccountManager is matched the same way, but it must
                // also have a non-empty offerIdForGP. AccountManager is asked for it again to
                // assign the price.
                val lowLimitOffer: LowLimitOffer? = AccountManager.getInstance().getLowLimitOffer()
                if (lowLimitOffer != null &&
                    !lowLimitOffer.offerIdForGP.isNullOrEmpty() &&
                    lowLimitOffer.offerIdForGP == entry.key &&
                    !entry.value.isNullOrEmpty()
                ) {
                    AccountManager.getInstance().getLowLimitOffer()?.originalPrice = entry.value
                }
            }

            // Second pass, over the in-app product details. For each discounted offer whose
            // product id matches, oldPrice is set to the store price scaled by 100 divided by
            // discount. Offers with discount 0 or below are skipped, which also rules out a
            // division by zero, and so are details without positive micros.
            AccountManager.getInstance().getInAppDetails()?.let { skuDetails ->
                if (skuDetails.isNotEmpty()) {
                    skuDetails.forEach { detail ->
                        if (!offerItem?.newItems.isNullOrEmpty()) {
                            offerItem?.newItems?.forEach { offer ->
                                if (offer != null &&
                                    offer.discount > 0 &&
                                    detail != null &&
                                    offer.offerIdForGP == detail.sku &&
                                    detail.priceAmountMicros > 0L
                                ) {
                                    // price before the discount, derived from the store price
                                    val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                    // For example, priceAmountMicros 4,990,000 with discount 50
                                    // gives 4.99 × 100 / 50 = 9.98, stored as the currency symbol
                                    // followed by "9.98". The pattern "0.00" always keeps two
                                    // decimals, and the decimal separator follows the default
                                    // locale.
                                    offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                }
                            }
                        }

                        if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                            offerItem?.limitBannerGroup?.forEach { offer ->
                                if (offer != null &&
                                    offer.discount > 0 &&
                                    detail != null &&
                                    offer.offerIdForGP == detail.sku &&
                                    detail.priceAmountMicros > 0L
                                ) {
                                    val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                    offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                }
                            }
                        }

                        // The low-limit offer gets the same oldPrice formula, under the same
                        // discount and micros conditions.
                        val lowLimitOffer: LowLimitOffer? = AccountManager.getInstance().getLowLimitOffer()
                        if (lowLimitOffer != null &&
                            lowLimitOffer.discount > 0 &&
                            detail != null &&
                            lowLimitOffer.offerIdForGP == detail.sku &&
                            detail.priceAmountMicros > 0L
                        ) {
                            val basePrice = detail.priceAmountMicros / 1e6 * 100 / lowLimitOffer.discount
                            AccountManager.getInstance().getLowLimitOffer()?.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                        }
                    }
                }
            }
        }

        // Subscription prices are merged the same way into newItems and limitBannerGroup. This
        // pass and its details pass do not touch the low-limit offer.
        val subMap = AccountManager.getInstance().getSubPrices()
        if (!subMap.isNullOrEmpty()) {
            subMap.entries.forEach { entry ->
                if (!offerItem?.newItems.isNullOrEmpty()) {
                    offerItem?.newItems?.forEach { offer ->
                        if (offer != null && entry != null && offer.offerIdForGP == entry.key && !entry.value.isNullOrEmpty()) {
                            offer.originalPrice = entry.value
                        }
                    }
                }

                if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                    offerItem?.limitBannerGroup?.forEach { offer ->
                        if (offer != null && entry != null && entry.key == offer.offerIdForGP && !entry.value.isNullOrEmpty()) {
                            offer.originalPrice = entry.value
                        }
                    }
                }
            }

            // Subscription details set oldPrice with the same formula as the in-app details pass
            // above.
            AccountManager.getInstance().getSubDetails()?.let { skuDetails ->
                if (skuDetails.isNotEmpty()) {
                    skuDetails.forEach { detail ->
                        if (!offerItem?.newItems.isNullOrEmpty()) {
                            offerItem?.newItems?.forEach { offer ->
                                if (offer != null &&
                                    offer.discount > 0 &&
                                    detail != null &&
                                    offer.offerIdForGP == detail.sku &&
                                    detail.priceAmountMicros > 0L
                                ) {
                                    val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                    offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                }
                            }
                        }

                        if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                            offerItem?.limitBannerGroup?.forEach { offer ->
                                if (offer != null &&
                                    offer.discount > 0 &&
                                    detail != null &&
                                    offer.offerIdForGP == detail.sku &&
                                    detail.priceAmountMicros > 0L
                                ) {
                                    val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                    offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                }
                            }
                        }
                    }
                }
            }
        }

        // The intro text is shown only for a non-empty description; otherwise it is set to GONE
        // and takes no space.
        if (!item.description.isNullOrEmpty()) {
            view?.findViewById<TextView>(ServiceR.id.item_intro)?.text = item.description
            view?.findViewById<TextView>(ServiceR.id.item_intro)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(ServiceR.id.item_intro)?.visibility = View.GONE
        }

        // The banner and the list are built only when a context is available. Without one, only
        // the intro text and the golden entry are bound.
        val context: Context? = getContext()
        if (context != null) {
            if (!item.limitBannerGroup.isNullOrEmpty()) {
                view?.findViewById<FrameLayout>(ServiceR.id.limit_banner)?.visibility = View.VISIBLE
                // The banner adapter receives the tab's own limitBannerGroup list, so later price
                // merges into those Offer objects reach it.
                bannerAdapter = OfferAdapter(
                    context,
                    item.limitBannerGroup,
                    object : OfferAdapter.Listener {
                        override fun onItemClick(offer: Offer) {
                            // Click tracking runs in the background. The param is "not login" when
                            // tikTokApp exists but is not logged in. Otherwise it is "is secret"
                            // when the session exists and is secret, and "go to detail page" in
                            // every other case.
                            AppExecutors.runInBackground {
                                try {
                                    val tip = if (tikTokApp == null || tikTokApp!!.isLogin()) {
                                        if (tikTokSession == null || !tikTokSession!!.isSecret) {
                                            "go to detail page"
                                        } else {
                                            "is secret"
                                        }
                                    } else {
                                        "not login"
                                    }

                                    val obj = JSONObject()
                                    obj.put(EventKeys.getEventTypeKey(), "BUTTON")
                                    obj.put(EventKeys.getEventIdKey(), "limit_banner_click")
                                    obj.put(EventKeys.getEventNameKey(), "limit_banner_click")
                                    obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(getResources()))
                                    obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                                    obj.put("param", tip)
                                    obj.put("offer_id", offer.offerId)
                                    EventTracker.getInstance().trackClick(obj)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // A non-empty actionUrl takes precedence over everything below. It
                            // becomes a tab-jump or coupon event, and the method returns whether
                            // or not parsing succeeded.
                            val actionUrl = offer.actionUrl
                            if (!actionUrl.isNullOrEmpty()) {
                                try {
                                    if (actionUrl.startsWith("tik://popular?")) {
                                        val segments = actionUrl.split("\\?".toRegex()).toTypedArray()
                                        var tabName = "popular"
                                        var secondTabIndex = "0"
                                        var commentTabIndex = "0"
                                        if (segments.size >= 2) {
                                            tabName = segments[0].substring(6)
                                            val infos = segments[1].split("&".toRegex()).toTypedArray()
                                            if (infos.size >= 2) {
                                                // Each index is the text after the first "=" of its
                                                // pair, so any pairs after the first two are
                                                // ignored.
                                                secondTabIndex = infos[0].substring(infos[0].indexOf("=") + 1)
                                                commentTabIndex = infos[1].substring(infos[1].indexOf("=") + 1)
                                            }
                                        }
                                        // parseInt throws on non-numeric indexes; the catch below
                                        // prints the error, and no event is posted.
                                        EventBus.getDefault().post(
                                            TabJumpEvent(
                                                tabName,
                                                Integer.parseInt(secondTabIndex),
                                                Integer.parseInt(commentTabIndex)
                                            )
                                        )
                                    } else {
                                        val tabName = actionUrl.substring(
                                            actionUrl.indexOf("//") + 2,
                                            actionUrl.indexOf("?")
                                        )
                                        val tabIndex = actionUrl.substring(actionUrl.indexOf("=") + 1)
                                        EventBus.getDefault().post(
                                            CouponUseEvent(
                                                tabName,
                                                Integer.parseInt(tabIndex)
                                            )
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                // Every click with an actionUrl ends here, so the platform
                                // handling below never runs for it.
                                return
                            }

                            // Offers with a null platform or the platform "TikTok" are handed to
                            // subscribers through ItemClickNewEvent. Offers on any other platform
                            // open BuyDetailActivity below.
                            if (offer.platform == null || offer.platform == "TikTok") {
                                EventBus.getDefault().post(
                                    ItemClickNewEvent(offer, offer.type, null)
                                )
                            } else {
                                // Without tikTokApp, the click on an offer from another platform
                                // is dropped.
                                if (this@FollowersOfferFragment.tikTokApp == null) {
                                    return
                                }

                                // When the login type is "Instagram", an offer for that platform
                                // with no logged-in account posts "toLoginEvent" instead of
                                // opening the detail page.
                                if ("Instagram" == AccountManager.getInstance().getLoginType()) {
                                    if (offer.platform.lowercase(Locale.ROOT) == "instagram" && !hasLoginAccount()) {
                                        EventBus.getDefault().post("toLoginEvent")
                                        return
                                    }
                                }

                                // The offer and the whole tab model are passed as JSON strings.
                                // These extras use keys ("item", "offer_item", "intro_list") that
                                // differ from this fragment's own argument keys.
                                val gson = Gson()
                                val intent = Intent(
                                    this@FollowersOfferFragment.context,
                                    BuyDetailActivity::class.java
                                )
                                val bundle = Bundle()
                                bundle.putString("item", gson.toJson(offer))
                                bundle.putString("offer_item", gson.toJson(offerItem))
                                bundle.putString("app_name", appName)
                                bundle.putStringArrayList("intro_list", introList)
                                intent.putExtras(bundle)
                                this@FollowersOfferFragment.context?.startActivity(intent)
                            }
                        }
                    }
                )
                bannerAdapter?.setIncreaseCount(0)
                // The banner shows limitBannerGroup with auto-loop on and a MyIndicator. The
                // dismiss listener in showOfferDialog stops this loop and starts it again.
                view?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.setAdapter(bannerAdapter)
                view?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.isAutoLoop(true)
                view?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.start()
                view?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.setIndicator(MyIndicator(context))
            } else {
                // With no banner offers the banner container is hidden, and bannerAdapter stays
                // null.
                view?.findViewById<FrameLayout>(ServiceR.id.limit_banner)?.visibility = View.GONE
            }

            // The list adapter receives the app name and intro list for its own use. Its buy
            // callback is the only route into buyOffer.
            offerAdapter = OfferListAdapter(context, appName, introList)
            offerAdapter?.onBuy = { buyOffer(it) }
            view?.findViewById<RecyclerView>(ServiceR.id.rv)?.layoutManager =
                androidx.recyclerview.widget.LinearLayoutManager(
                    getContext(),
                    LinearLayoutManager.VERTICAL,
                    false
                )
            view?.findViewById<RecyclerView>(ServiceR.id.rv)?.adapter = offerAdapter
            // The whole tab model is handed to the list after the price merge, so the rows show
            // merged prices from the start.
            offerAdapter?.setData(item)
        }

        // The tab name is compared without regard to case. Tapping the entry opens
        // GoldenIntroDialog, which is cancelable and has a confirm listener that does nothing.
        if (item.secondTabName.equals("golden", ignoreCase = true)) {
            view?.findViewById<LinearLayout>(ServiceR.id.golden_intro_layout)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(ServiceR.id.golden_intro_layout)?.setOnClickListener {
                val introDialog = GoldenIntroDialog(getContext())
                introDialog.create()
                introDialog.setCancelable(true)
                introDialog.setOnConfirmListener { }
                introDialog.show()
            }
        } else {
            view?.findViewById<LinearLayout>(ServiceR.id.golden_intro_layout)?.visibility = View.GONE
        }
    }

    /**
     * Runs super first, then on the main thread completes the pending server request when the
     * result carries both "originalJson" and "signature" extras and buyOffer has built a request.
     * In any other case this override adds nothing beyond super.
     */
    override fun logPurchaseEvent(
        requestCode: Int,
        data: Intent?,
        priceValue: String,
        orderId: String,
        offerId: String
    ) {
        super.logPurchaseEvent(requestCode, data, priceValue, orderId, offerId)

        AppExecutors.runOnMain {
            if ((data != null) &&
                data.hasExtra("originalJson") &&
                data.hasExtra("signature") &&
                paymentRequest != null
            ) {
                // The store's original JSON and its signature are copied into the request that
                // buyOffer created, so the server call below sends them together with the offer
                // id.
                paymentRequest?.data = data.getStringExtra("originalJson")
                paymentRequest?.signature = data.getStringExtra("signature")
                // Resets the retry budget before the first attempt, so each store result gets one
                // retry.
                payRetryCount = 0
                // The server call starts before the success event is tracked. Both use
                // pendingOfferId from the latest buyOffer.
                requestGooglePayCallback(pendingOfferId)
                try {
                    val obj = JSONObject()
                    obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(getResources()))
                    obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                    obj.put("offerId", pendingOfferId)
                    // This status is tracked after the extras check and after the server call
                    // starts, whatever the server answers.
                    obj.put("pay_result", "GOOGLE_PAY_BANNER_LIMIT_SUCCESS")
                    EventTracker.getInstance().trackEvent(EventType.GOOGLE_PAY_STATUS, obj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Remembers the offer and builds the server request before the store flow starts, because
     * logPurchaseEvent needs both afterwards. A second call before the first result arrives
     * replaces both, so the result is matched to the latest offer. The request carries the
     * "PAY_ENV" meta-data value, the offer id, and a BuyViewRequest with the app name and tab
     * name. startPurchase gets offerIdForGP, the store product id, not offerId.
     */
    private fun buyOffer(offer: Offer) {
        pendingOfferId = offer.offerId
        paymentRequest = PaymentRequest(
            AppInfo.getMetaData(context, "PAY_ENV"),
            offer.offerId,
            BuyViewRequest(offer.offerId, appName, offerItem?.secondTabName, null, "")
        )
        startPurchase(offer.offerIdForGP, offer.purchaseType(), offer.shownPrice())
    }

    /**
     * Sends paymentRequest, as it stands at the time of the call, to googlePayCallBack and tracks
     * the outcome. For example, a first failure with the count at 0 raises it to 1 and calls
     * again. A second failure finds the count at 1 and tracks BUY_STATUS with the error message.
     * Success tracks BUY_SUCCESS and leaves the count unchanged.
     */
    private fun requestGooglePayCallback(offerId: String) {
        RepositoryNewNew.getInstance().googlePayCallBack(object : Observer<BaseBean<String>>() {
            // The disposable is not kept, so the request is never cancelled from here.
            override fun OnDisposable(d: Disposable) {}

            override fun OnSuccess(baseBean: BaseBean<String>) {
                try {
                    val obj = JSONObject()
                    obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(getResources()))
                    obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                    obj.put("offer_id", offerId)
                    obj.put("buy_result", "SUCCESS")
                    EventTracker.getInstance().trackEvent(EventType.BUY_SUCCESS, obj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun OnFail(errorMsg: String) {
                // one retry before reporting the failure
                if (payRetryCount < 1) {
                    payRetryCount++
                    requestGooglePayCallback(offerId)
                    return
                }

                try {
                    val obj = JSONObject()
                    obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(getResources()))
                    obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                    obj.put("offerId", offerId)
                    obj.put("fail_msg", errorMsg)
                    // The failure is reported only after the retry is used up, with the server's
                    // error text in fail_msg.
                    obj.put("buy_result", "BUY_BANNER_LIMIT_FAIL")
                    EventTracker.getInstance().trackEvent(EventType.BUY_STATUS, obj)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun OnCompleted() {}
        }, paymentRequest)
    }

    /**
     * Builds and shows the dialog for one limit-banner offer. `isFirst` only ends up in the page
     * event. It returns without showing anything for a null offer, a missing context or
     * an empty type.
     */
    private fun showOfferDialog(limitBannerOffer: Offer?, isFirst: Boolean) {
        if (limitBannerOffer == null) return
        if (context == null) return
        if (limitBannerOffer.type.isNullOrEmpty()) return

        // Inflated without a parent because the Dialog provides the window. Every id looked up
        // below belongs to this layout.
        val view: View = LayoutInflater.from(context).inflate(R.layout.ea, null, false)
        val luckyItemPrice1: TextView = view.findViewById(R.id.zv)
        val close: ImageView = view.findViewById(R.id.g2)
        val offCountWeekly: RelativeLayout = view.findViewById(R.id.wp)
        val consume: TextView = view.findViewById(R.id.xd)
        val luckyItemWordBg: LinearLayout = view.findViewById(R.id.xp)
        val weeklyImg: ImageView = view.findViewById(R.id.xo)
        val weeklyWord: TextView = view.findViewById(R.id.xl)
        val finalPrice1: TextView = view.findViewById(R.id.xm)
        val layoutTwo: LinearLayout = view.findViewById(R.id.a_n)
        val typeImgOne: ImageView = view.findViewById(R.id.a_l)
        val typeTxtOne: TextView = view.findViewById(R.id.a_j)
        val typeImgTwo: ImageView = view.findViewById(R.id.a_m)
        val typeTxtTwo: TextView = view.findViewById(R.id.a_k)
        val appPlatformTwo: TextView = view.findViewById(R.id.a_r)
        val layoutThree: LinearLayout = view.findViewById(R.id.a6b)
        val typeImgThree1: ImageView = view.findViewById(R.id.a69)
        val typeTxtThree1: TextView = view.findViewById(R.id.a66)
        val typeImgThree2: ImageView = view.findViewById(R.id.a6_)
        val typeTxtThree2: TextView = view.findViewById(R.id.a67)
        val typeImgThree3: ImageView = view.findViewById(R.id.a6a)
        val typeTxtThree3: TextView = view.findViewById(R.id.a68)
        val appPlatformThree: TextView = view.findViewById(R.id.a6d)
        val subscribeLayout: RelativeLayout = view.findViewById(R.id.a4s)
        val subscribeFold: ImageView = view.findViewById(R.id.a4p)
        val subscribeFoldType: TextView = view.findViewById(R.id.a4i)
        val subscribeCoin: ImageView = view.findViewById(R.id.a4q)
        val subscribePrice: TextView = view.findViewById(R.id.a4j)
        val subscribeDays: TextView = view.findViewById(R.id.hy)
        val subscribePlatform: TextView = view.findViewById(R.id.a4u)
        val subscribeProvider: TextView = view.findViewById(R.id.abk)
        val subscribeProviderWord: TextView = view.findViewById(R.id.abg)
        val subscribeOff: TextView = view.findViewById(R.id.a4t)

        // The context was checked for null above. The window is set to 320 × 427 dp, converted
        // with ScreenUtils.dpToPx, and dims the screen behind it to 0.8.
        val dialog = Dialog(context!!, R.style.nx)
        dialog.setContentView(view)
        val layoutParams: WindowManager.LayoutParams? = dialog.window?.attributes
        layoutParams?.width = ScreenUtils.dpToPx(320f)
        layoutParams?.height = ScreenUtils.dpToPx(427f)
        layoutParams?.dimAmount = 0.8f
        dialog.window?.setAttributes(layoutParams)
        dialog.window?.setWindowAnimations(R.style.ny)

        // On dismiss, if the limit banner is visible, the page scrolls to the top and the banner
        // returns to its first item with looping stopped. 1100 ms later the adapter is paused and
        // redrawn, and 1700 ms later it is unpaused and looping restarts. That leaves a paused
        // window of about 600 ms. Nothing happens when the banner is hidden or the view is gone.
        dialog.setOnDismissListener {
            val banner = getView()?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)
            if (banner == null || banner.visibility != View.VISIBLE) {
                return@setOnDismissListener
            }

            getView()?.findViewById<NestedScrollView>(ServiceR.id.main_scroll)?.scrollTo(0, 0)
            getView()?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.setCurrentItem(0)
            getView()?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.isAutoLoop(false)
            getView()?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.stop()

            // Both delayed blocks look the view up again when they run, so if the view no longer
            // exists the safe calls skip the banner steps.
            AppExecutors.runDelayed({
                bannerAdapter?.setPaused(true)
                bannerAdapter?.notifyDataSetChanged()
            }, 1100L)

            AppExecutors.runDelayed({
                bannerAdapter?.setPaused(false)
                getView()?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.isAutoLoop(true)
                getView()?.findViewById<Banner<Offer, OfferAdapter>>(ServiceR.id.limit_banner)?.start()
            }, 1700L)
        }

        close.setOnClickListener {
            dialog.dismiss()
        }

        // The button shows the merged store price when there is one, and otherwise the iap text
        // from the server model.
        if (!limitBannerOffer.originalPrice.isNullOrEmpty()) {
            luckyItemPrice1.text = limitBannerOffer.originalPrice
        } else {
            luckyItemPrice1.text = limitBannerOffer.iap
        }

        luckyItemPrice1.setOnClickListener {
            // isFastClick drops rapid repeat taps, so one tap cannot open the detail page twice.
            if (ScreenUtils.isFastClick()) return@setOnClickListener

            AppExecutors.runInBackground {
                try {
                    val obj = JSONObject()
                    obj.put(EventKeys.getEventTypeKey(), "BUTTON")
                    obj.put(EventKeys.getEventIdKey(), "GOODS_ITEM_CLICK")
                    obj.put(EventKeys.getEventNameKey(), "GOODS_ITEM_CLICK")
                    obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(getResources()))
                    obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                    obj.put("page_url", "big_sale_dialog_page")
                    obj.put("offerId", limitBannerOffer.offerId)
                    EventTracker.getInstance().trackClick(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // An app name containing "tiktok" in any case always posts ItemClickNewEvent and
            // closes the dialog, whatever the offer type.
            if (!appName.isNullOrEmpty()) {
                if (appName!!.lowercase(Locale.getDefault()).contains("tiktok")) {
                    EventBus.getDefault().post(
                        ItemClickNewEvent(limitBannerOffer, limitBannerOffer.type, null)
                    )
                    dialog.dismiss()
                    return@setOnClickListener
                }
            }

            // Offers that are not "free" open BuyDetailActivity with the same extras as the banner
            // click. "free" offers go through ItemClickNewEvent instead.
            if (limitBannerOffer.type != "free") {
                if (context == null) return@setOnClickListener

                if (!appName.isNullOrEmpty()) {
                    // For an app name containing "instagram", a missing access cookie together
                    // with an Instagram login type posts "toLoginEvent" and leaves the dialog
                    // open.
                    if (appName!!.lowercase(Locale.getDefault()).contains("instagram")) {
                        if (!instagramSession.hasAccessCookie() && LoginTypeChecker.isInstagram()) {
                            EventBus.getDefault().post("toLoginEvent")
                            return@setOnClickListener
                        }
                    }
                }

                val gson = Gson()
                val intent = Intent(context, BuyDetailActivity::class.java)
                val bundle = Bundle()
                bundle.putString("item", gson.toJson(limitBannerOffer))
                bundle.putString("offer_item", gson.toJson(offerItem))
                bundle.putString("app_name", appName)
                bundle.putStringArrayList("intro_list", introList)
                intent.putExtras(bundle)
                context?.startActivity(intent)
                dialog.dismiss()
            } else {
                EventBus.getDefault().post(
                    ItemClickNewEvent(limitBannerOffer, limitBannerOffer.type, null)
                )
                dialog.dismiss()
            }
        }

        // Types that contain "subscribe", other than exactly "iap_subscribe", use the subscription
        // block. Every other type, including null, uses the offCountWeekly block.
        if (
            (limitBannerOffer.type != null &&
                limitBannerOffer.type.contains("subscribe") &&
                limitBannerOffer.type != "iap_subscribe")
        ) {
            offCountWeekly.visibility = View.GONE
            subscribeLayout.visibility = View.VISIBLE

            subscribeCoin.setImageResource(R.drawable.i1)
            // The coin amount is buyCoin times cycle; for example, buyCoin 20 with cycle 7 shows
            // 140 and the label "7 Days".
            subscribePrice.text = (limitBannerOffer.buyCoin * limitBannerOffer.cycle).toString()
            subscribeDays.text = limitBannerOffer.cycle.toString() + " Days"
            subscribePlatform.text = limitBannerOffer.platform

            // Below 100, the extra is 100 minus vipDisCount; for example, 85 shows "+15% off" and
            // the matching sentence. At 100 or above, both views are hidden.
            if (limitBannerOffer.vipDisCount < 100) {
                subscribeProvider.visibility = View.VISIBLE
                subscribeProviderWord.visibility = View.VISIBLE
                val extra = 100 - limitBannerOffer.vipDisCount
                subscribeProvider.text = "+$extra% off"
                subscribeProviderWord.text = "All purchases receive an additional $extra% off"
            } else {
                subscribeProvider.visibility = View.GONE
                subscribeProviderWord.visibility = View.GONE
            }

            // The off label is 100 minus discount; for example, 70 shows "30%". A discount of 100
            // or more hides the label.
            if (limitBannerOffer.discount < 100) {
                subscribeOff.visibility = View.VISIBLE
                subscribeOff.text = (100 - limitBannerOffer.discount).toString() + "%"
            } else {
                subscribeOff.visibility = View.GONE
            }

            // On this path the type is a subscription type, so bindSubscribePrice multiplies the
            // counter by cycle.
            bindSubscribePrice(limitBannerOffer, subscribeFold, subscribeFoldType)
        } else {
            offCountWeekly.visibility = View.VISIBLE
            subscribeLayout.visibility = View.GONE

            // The same discount rule applies to the label in the non-subscription block.
            if (limitBannerOffer.discount < 100) {
                consume.visibility = View.VISIBLE
                consume.text = (100 - limitBannerOffer.discount).toString() + "%"
            } else {
                consume.visibility = View.GONE
            }

            // The package layout is used when type contains "package", or when type is exactly
            // "iap_subscribe" and offerId contains "package".
            var handlePackage = (limitBannerOffer.type != null && limitBannerOffer.type.contains("package"))
            if (!handlePackage && limitBannerOffer.type == "iap_subscribe") {
                if (limitBannerOffer.offerId != null && limitBannerOffer.offerId.contains("package")) {
                    handlePackage = true
                }
            }

            // Single-row layout. On this path the type is never a subscription type other than
            // "iap_subscribe", so bindSubscribePrice uses a multiplier of 1 and shows the raw
            // counter.
            if (!handlePackage) {
                luckyItemWordBg.visibility = View.VISIBLE
                layoutTwo.visibility = View.GONE
                layoutThree.visibility = View.GONE
                finalPrice1.text = limitBannerOffer.platform
                bindSubscribePrice(limitBannerOffer, weeklyImg, weeklyWord)
            } else {
                luckyItemWordBg.visibility = View.GONE

                // Collects the names of the positive counters in the fixed order follow, like,
                // view, comment. For example, buyFollow 100 and buyView 500 give ["follow",
                // "view"], which is bound to the two-item row, each amount multiplied by cycle.
                val list = ArrayList<String>()
                if (limitBannerOffer.buyFollow > 0) {
                    list.add("follow")
                }
                if (limitBannerOffer.buyLike > 0) {
                    list.add("like")
                }
                if (limitBannerOffer.buyView > 0) {
                    list.add("view")
                }
                if (limitBannerOffer.buyComment > 0) {
                    list.add("comment")
                }

                // Only exactly two or three counters get a row. With zero, one or four, this code
                // sets neither row's visibility, so both keep their visibility from the layout,
                // and the single-row block is already hidden.
                if (list.size == 2) {
                    layoutTwo.visibility = View.VISIBLE
                    layoutThree.visibility = View.GONE
                    appPlatformTwo.text = limitBannerOffer.platform
                    bindPackagePrice(list[0], limitBannerOffer, typeImgOne, typeTxtOne)
                    bindPackagePrice(list[1], limitBannerOffer, typeImgTwo, typeTxtTwo)
                } else if (list.size == 3) {
                    layoutTwo.visibility = View.GONE
                    layoutThree.visibility = View.VISIBLE
                    appPlatformThree.text = limitBannerOffer.platform
                    bindPackagePrice(list[0], limitBannerOffer, typeImgThree1, typeTxtThree1)
                    bindPackagePrice(list[1], limitBannerOffer, typeImgThree2, typeTxtThree2)
                    bindPackagePrice(list[2], limitBannerOffer, typeImgThree3, typeTxtThree3)
                }
            }
        }

        // The context is cast to Activity. The dialog is shown only while that activity is not
        // finishing, and the page event with isFirst is tracked in the background after it is
        // shown.
        if (!(context as Activity).isFinishing) {
            dialog.show()
            AppExecutors.runInBackground {
                try {
                    val obj = JSONObject()
                    obj.put("country_zip_code", CountryCodeHelper.getCountryZipCode(getResources()))
                    obj.put("deviceId", AppInfo.getDeviceId(AppContextHolder.getContext()))
                    obj.put("page_url", "big_sale_dialog_page")
                    obj.put("isFirst", isFirst)
                    EventTracker.getInstance().trackPageView(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Receives plain String events on the main thread through EventBus and dispatches on the exact
     * text. A string that matches no case is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(event: String) {
        when (event) {
            "needShowBigSale" -> {
                // Schedules the dialog only when AccountManager asks for it and its stored
                // positions match this tab, so only the tab it points to reacts. At least one
                // banner offer is needed, because showLimitBannerDelayed reads element 0.
                if (AccountManager.getInstance().isNeedShowBigSale() &&
                    firstPosition == AccountManager.getInstance().getFirstPosition() &&
                    secondPosition == AccountManager.getInstance().getSecondPosition()
                ) {
                    val limitBannerSize = offerItem?.limitBannerGroup?.size ?: 0
                    if (limitBannerSize > 0) {
                        AppExecutors.runDelayed({ showLimitBannerDelayed() }, 500L)
                    }
                }
            }

            "GP_PRICE_SUCCESS" -> {
            }

            "InAppUpdatePrice" -> {
                // Repeats the in-app merge from setupOffers on the current offers, then refreshes
                // both adapters. When the map is empty nothing is merged or refreshed. This block
                // and setupOffers must be changed together.
                val inAppMap = AccountManager.getInstance().getInAppPrices()
                if (!inAppMap.isNullOrEmpty()) {
                    inAppMap.entries.forEach { entry ->
                        if (!offerItem?.newItems.isNullOrEmpty()) {
                            offerItem?.newItems?.forEach { offer ->
                                if (offer != null && entry != null && offer.offerIdForGP == entry.key && !entry.value.isNullOrEmpty()) {
                                    offer.originalPrice = entry.value
                                }
                            }
                        }

                        if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                            offerItem?.limitBannerGroup?.forEach { offer ->
                                if (offer != null && entry != null && offer.offerIdForGP == entry.key && !entry.value.isNullOrEmpty()) {
                                    offer.originalPrice = entry.value
                                }
                            }
                        }

                        val lowLimitOffer: LowLimitOffer? = AccountManager.getInstance().getLowLimitOffer()
                        if (lowLimitOffer != null &&
                            !lowLimitOffer.offerIdForGP.isNullOrEmpty() &&
                            lowLimitOffer.offerIdForGP == entry.key &&
                            !entry.value.isNullOrEmpty()
                        ) {
                            AccountManager.getInstance().getLowLimitOffer()?.originalPrice = entry.value
                        }
                    }

                    // Sets oldPrice from the product details with the same formula, including the
                    // low-limit offer, as in setupOffers.
                    AccountManager.getInstance().getInAppDetails()?.let { skuDetails ->
                        if (skuDetails.isNotEmpty()) {
                            skuDetails.forEach { detail ->
                                if (!offerItem?.newItems.isNullOrEmpty()) {
                                    offerItem?.newItems?.forEach { offer ->
                                        if (offer != null &&
                                            offer.discount > 0 &&
                                            detail != null &&
                                            offer.offerIdForGP == detail.sku &&
                                            detail.priceAmountMicros > 0L
                                        ) {
                                            // The same example applies: 4,990,000 micros with
                                            // discount 50 gives the currency symbol followed by
                                            // "9.98".
                                            val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                            offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                        }
                                    }
                                }

                                if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                                    offerItem?.limitBannerGroup?.forEach { offer ->
                                        if (offer != null &&
                                            offer.discount > 0 &&
                                            detail != null &&
                                            offer.offerIdForGP == detail.sku &&
                                            detail.priceAmountMicros > 0L
                                        ) {
                                            val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                            offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                        }
                                    }
                                }

                                val lowLimitOffer: LowLimitOffer? = AccountManager.getInstance().getLowLimitOffer()
                                if (lowLimitOffer != null &&
                                    lowLimitOffer.discount > 0 &&
                                    detail != null &&
                                    lowLimitOffer.offerIdForGP == detail.sku &&
                                    detail.priceAmountMicros > 0L
                                ) {
                                    val basePrice = detail.priceAmountMicros / 1e6 * 100 / lowLimitOffer.discount
                                    AccountManager.getInstance().getLowLimitOffer()?.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                }
                            }
                        }
                    }

                    // Both adapters are refreshed because the merge changed the same Offer objects
                    // they display.
                    offerAdapter?.notifyDataSetChanged()
                    bannerAdapter?.notifyDataSetChanged()
                }
            }

            "SubUpdatePrice" -> {
                // Repeats the subscription merge from setupOffers. As there, the low-limit offer
                // is not updated.
                val subMap = AccountManager.getInstance().getSubPrices()
                if (!subMap.isNullOrEmpty()) {
                    subMap.entries.forEach { entry ->
                        if (!offerItem?.newItems.isNullOrEmpty()) {
                            offerItem?.newItems?.forEach { offer ->
                                if (offer != null && entry != null && offer.offerIdForGP == entry.key && !entry.value.isNullOrEmpty()) {
                                    offer.originalPrice = entry.value
                                }
                            }
                        }

                        if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                            offerItem?.limitBannerGroup?.forEach { offer ->
                                if (offer != null && entry != null && entry.key == offer.offerIdForGP && !entry.value.isNullOrEmpty()) {
                                    offer.originalPrice = entry.value
                                }
                            }
                        }
                    }

                    // Sets oldPrice from the subscription details, with the same guards against a
                    // non-positive discount and missing micros.
                    AccountManager.getInstance().getSubDetails()?.let { skuDetails ->
                        if (skuDetails.isNotEmpty()) {
                            skuDetails.forEach { detail ->
                                if (!offerItem?.newItems.isNullOrEmpty()) {
                                    offerItem?.newItems?.forEach { offer ->
                                        if (offer != null &&
                                            offer.discount > 0 &&
                                            detail != null &&
                                            offer.offerIdForGP == detail.sku &&
                                            detail.priceAmountMicros > 0L
                                        ) {
                                            val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                            offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                        }
                                    }
                                }

                                if (!offerItem?.limitBannerGroup.isNullOrEmpty()) {
                                    offerItem?.limitBannerGroup?.forEach { offer ->
                                        if (offer != null &&
                                            offer.discount > 0 &&
                                            detail != null &&
                                            offer.offerIdForGP == detail.sku &&
                                            detail.priceAmountMicros > 0L
                                        ) {
                                            val basePrice = detail.priceAmountMicros / 1e6 * 100 / offer.discount
                                            offer.oldPrice = AccountManager.getInstance().getCurrencySymbol() + DecimalFormat("0.00").format(basePrice)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // The refresh happens only when the subscription price map was non-empty.
                    offerAdapter?.notifyDataSetChanged()
                    bannerAdapter?.notifyDataSetChanged()
                }
            }

            "showFirstBigSalseDialog" -> {
                // Every instance that receives this string runs showFirstBigSaleDialog. That
                // method ignores every tab except 0/0 and does nothing once bigSaleShown is set.
                AppExecutors.runOnMain { showFirstBigSaleDialog() }
            }
        }
    }

    companion object {
        /**
         * Packs the arguments under the keys that onCreate reads back: "offeritem", "app_name",
         * "secondPosition", "firstPosition" and "introList". offerItem is expected to be the JSON
         * of one OffersNew.OfferItem. Passing them through setArguments keeps them available when
         * Android recreates the fragment.
         */
        fun newInstance(
            offerItem: String?,
            appName: String?,
            secondName: String?,
            firstName: String?,
            secondPosition: Int,
            firstPosition: Int,
            introList: ArrayList<String>?
        ): FollowersOfferFragment {
            val fragment = FollowersOfferFragment()
            val bundle = Bundle()
            bundle.putString("offeritem", offerItem)
            bundle.putString("app_name", appName)
            bundle.putString("secondName", secondName)
            bundle.putString("firstName", firstName)
            bundle.putInt("secondPosition", secondPosition)
            bundle.putInt("firstPosition", firstPosition)
            bundle.putStringArrayList("introList", introList)
            // The Bundle has to be attached before the fragment is added, so that onCreate finds
            // it.
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
