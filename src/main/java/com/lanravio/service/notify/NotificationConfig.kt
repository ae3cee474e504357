package com.lanravio.service.notify

/**
 * One scheduled notification: the screen it opens, its id, the delays (ms) after which it is
 * posted, its icon, its title, and its text: countText follows the count, noCountText is used
 * without one.
 */
class NotificationConfig {
    var cls: Class<*>? = null
    var id: Int = 0
    var delays: MutableList<Long> = mutableListOf()
    var smallIcon: Int = 0
    var title: String? = null
    var countText: String? = null
    var noCountText: String? = null
}
