/*
 * Builds one daily notification configuration when the device finishes booting and passes it to
 * NotificationSender.start. A fresh map is created on every boot broadcast, so nothing is shared
 * between calls.
 */
package com.lanravio.service.notify

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.lanravio.service.main.SplashV2Activity
import com.fanstracker.like.follower.fans.app.R
import java.util.HashMap

class BootBroadcastReceiver : BroadcastReceiver() {

    private val notifyId = 17895697

    /**
     * 24 * 3,600,000 ms = 86,400,000 ms, one day. The Long literal keeps the multiplication in
     * Long.
     */
    private val intervalMillis = 24 * 3600_000L

    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.apply {
            // Any action other than boot-completed returns at this point, and nothing is
            // scheduled.
            if (action != Intent.ACTION_BOOT_COMPLETED) return@apply

            // Schedule the daily notification again after a reboot
            context?.apply {
                val notifications = HashMap<Int, NotificationConfig>()
                // The map holds a single entry under key 0. Its only delay is the one-day
                // interval.
                notifications[0] = NotificationConfig().apply {
                    cls = SplashV2Activity::class.java
                    id = notifyId
                    delays = mutableListOf(intervalMillis)
                    smallIcon = R.mipmap.icon_tikfame
                    title = "Get More Followers Today"
                    countText = "free followers already delivered, get free followers"
                    noCountText = "free followers already delivered, get ree followers"
                }
                NotificationSender.start(this, notifications, 100)
            }
        }
    }
}
