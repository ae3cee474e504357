package com.lanravio.service.utils

/**
 * Cleans a store price to the text shown: spaces and no-break spaces dropped.
 */
object PriceParser {
    fun parse(price: String?): String {
        if (price.isNullOrBlank()) return ""
        return price.replace("\u00A0", "").replace(" ", "").trim()
    }
}
