package com.lanravio.service.utils

object PriceUtils {
    /**
     * Index of the first digit, or -1 when there is none.
     */
    fun indexOfDigit(text: String): Int = text.indexOfFirst { it.isDigit() }
}
