/*
 * Defines patent look-back windows, each a display title and month count.
 */
package com.raldania.ipsnap.feature.enterprise

enum class PatentWindow(val title: String, val months: Long) {
    HALF_YEAR("近半年", 6),
    ONE_YEAR("近一年", 12),
    THREE_YEARS("近三年", 36),
}
