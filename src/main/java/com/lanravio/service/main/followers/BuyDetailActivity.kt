/*
 * Shows one offer decoded from the "item" extra and starts a purchase from the buy button through
 * BaseActivity's startPurchase. When logPurchaseEvent is called with result data that carries
 * originalJson and signature, that data is wrapped in a PaymentRequest and sent to the backend.
 * The backend's reply appears as a toast.
 */
package com.lanravio.service.main.followers

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.lanravio.common.net.BaseBean
import com.lanravio.common.net.Observer
import com.lanravio.common.utils.AppInfo
import com.lanravio.common.utils.ToastUtils
import com.lanravio.service.R
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.data.RepositoryNewNew
import com.lanravio.service.data.bean.reponse.Offer
import com.lanravio.service.data.bean.request.BuyViewRequest
import com.lanravio.service.data.bean.request.PaymentRequest
import io.reactivex.disposables.Disposable

/**
 * One offer (Gson JSON in the "item" extra): its counts, platform and price, and a buy button.
 */
class BuyDetailActivity : BaseActivity() {
    /**
     * Kept in a field so logPurchaseEvent can name the offer; null when the extra is missing or
     * empty.
     */
    private var offer: Offer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_detail)
        val offer = Gson().fromJson(intent.getStringExtra("item"), Offer::class.java)
        this.offer = offer
        // A missing extra parses to null and closes the screen before any view is filled.
        if (offer == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.buy_detail_count).text = offer.countText(this)
        // TikTok is the label when the offer names no platform.
        findViewById<TextView>(R.id.buy_detail_platform).text = offer.platform ?: "TikTok"
        findViewById<TextView>(R.id.buy_detail_price).text = offer.shownPrice()
        findViewById<Button>(R.id.buy_detail_buy).setOnClickListener {
            // purchaseType decides the kind of purchase; e.g. type "subscribe" becomes a
            // subscription while "iap_subscribe" stays one-time.
            startPurchase(offer.offerIdForGP, offer.purchaseType(), offer.shownPrice())
        }
    }

    /**
     * A paid purchase is reported to the backend, which grants the offer.
     */
    override fun logPurchaseEvent(resultCode: Int, data: Intent?, price: String, orderId: String, productId: String) {
        super.logPurchaseEvent(resultCode, data, price, orderId, productId)
        // A result that lacks either extra stops after the base handling and is not reported.
        if (data == null || !data.hasExtra("originalJson") || !data.hasExtra("signature")) return
        // The app name is the extra MainActivity set, and it is absent when MainActivity's offer
        // list never loaded.
        val request = PaymentRequest(AppInfo.getMetaData(this, "PAY_ENV"), offer?.offerId,
            BuyViewRequest(offer?.offerId, intent.getStringExtra("app_name"), null, null, ""))
        request.data = data.getStringExtra("originalJson")
        request.signature = data.getStringExtra("signature")
        RepositoryNewNew.getInstance().googlePayCallBack(object : Observer<BaseBean<String>>() {
            override fun OnSuccess(bean: BaseBean<String>) {
                // The backend's reply text is shown as it is.
                ToastUtils.show(bean.data)
            }

            override fun OnFail(errorMsg: String?) {
                ToastUtils.show(errorMsg)
            }

            override fun OnCompleted() {}

            override fun OnDisposable(d: Disposable) {}
        }, request)
    }
}
