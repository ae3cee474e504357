/*
 * Builds its whole screen in code as one padded TextView that shows the coin balance of the user
 * held by AccountManager, or 0 when there is no user.
 */
package com.lanravio.service.main

import android.os.Bundle
import android.widget.TextView
import com.lanravio.service.base.activity.BaseActivity
import com.lanravio.service.AccountManager
import com.lanravio.service.R

/**
 * Shows the user's coin balance.
 */
class CoinBuyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 24 dp converted to pixels, e.g. 72 px at density 3.0.
        val padding = (24 * resources.displayMetrics.density).toInt()
        setContentView(TextView(this).apply {
            setPadding(padding, padding, padding, padding)
            textSize = 20f
            text = getString(R.string.coin_buy_balance, AccountManager.getInstance().user?.coins ?: 0)
        })
    }
}
