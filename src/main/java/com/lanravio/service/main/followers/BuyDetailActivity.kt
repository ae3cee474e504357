package com.lanravio.service.main.followers

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.lanravio.service.R
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.data.bean.reponse.Offer

/**
 * One offer (Gson JSON in the "item" extra): its counts, platform and price, and a buy button.
 */
class BuyDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_detail)
        val offer = Gson().fromJson(intent.getStringExtra("item"), Offer::class.java)
        if (offer == null) {
            finish()
            return
        }
        findViewById<TextView>(R.id.buy_detail_count).text = offer.countText(this)
        findViewById<TextView>(R.id.buy_detail_platform).text = offer.platform ?: "TikTok"
        findViewById<TextView>(R.id.buy_detail_price).text = offer.shownPrice()
        findViewById<Button>(R.id.buy_detail_buy).setOnClickListener {
            startPurchase(offer.offerIdForGP, offer.purchaseType(), offer.shownPrice())
        }
    }
}
