package com.raldania.ipsnap.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * DS status kinds keyed by their code, each with its display color. The Material scheme carries no
 * status colors, so these resolve via [DsTheme].
 */
enum class StatusKind(val code: String) {
    VALID("10"), INVALID("20"), EXPIRED("21"), PENDING_OVERDUE("22"), PENDING("30");

    /** Display color: jade = valid, cyan = pending, coral = invalid, ink3 = expired. */
    val color: Color @Composable get() = when (this) {
        VALID -> DsTheme.colors.jade
        // Overdue pending shares the pending color.
        PENDING, PENDING_OVERDUE -> DsTheme.colors.cyan
        INVALID -> DsTheme.colors.coral
        EXPIRED -> DsTheme.colors.ink3
    }

    companion object {
        /**
         * Returns null for a null or unrecognized code; codes are unique, so at most one entry
         * matches.
         */
        fun of(code: String?): StatusKind? = entries.find { it.code == code }
    }
}
