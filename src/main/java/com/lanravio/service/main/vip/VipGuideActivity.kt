/*
 * Shows a VIP intro layout whose button opens ReviewVipActivity.
 */
package com.lanravio.service.main.vip

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.R
import com.lanravio.service.review.ReviewVipActivity

/**
 * A short VIP introduction; its button opens the VIP offers.
 */
class VipGuideActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip_guide)
        findViewById<View>(R.id.vip_guide_button).setOnClickListener {
            startActivity(Intent(this, ReviewVipActivity::class.java))
            // Closing the guide after starting the offers screen means pressing back from the
            // offers skips the guide.
            finish()
        }
    }
}
