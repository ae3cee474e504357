package com.lanravio.service.notify

/**
 * One scheduled notification: the screen it opens, its id, the delays (ms) after which it is
 * posted, its icon, title, the text put after the count (tpl) and the text used without a count (tmp).
 */
class NotificationConfig {
    var cls: Class<*>? = null
    var id: Int = 0
    var dlrs: MutableList<Long> = mutableListOf()
    var smallIcon: Int = 0
    var title: String? = null
    var tpl: String? = null
    var tmp: String? = null
}
