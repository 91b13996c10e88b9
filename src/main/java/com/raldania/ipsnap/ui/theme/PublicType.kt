package com.raldania.ipsnap.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Publication type codes and the colour used to mark each type.
 */
enum class PublicType(val code: String) {
    INVENTION_APP("1"),
    UTILITY("2"),
    DESIGN("3"),
    INVENTION_GRANT("4"),
    OTHER("5"),
    TRANSLATION("6"),
    SEARCH_REPORT("7"),
    SHORT_TERM("8"),
    ;

    /** Marker colour; the first four types take a `treemap` swatch, the rest use `ink3`. */
    val color: Color
        @Composable get() {
            val t = DsTheme.colors.treemap
            // Swatch order differs from declaration order. treemap needs at least four entries.
            return when (this) {
                INVENTION_GRANT -> t[0]
                INVENTION_APP -> t[1]
                DESIGN -> t[2]
                UTILITY -> t[3]
                // Because this when is exhaustive, a new entry must be listed here or it will not
                // compile.
                OTHER, SHORT_TERM, TRANSLATION, SEARCH_REPORT -> DsTheme.colors.ink3
            }
        }

    companion object {
        /**
         * A null or unmatched code gives null.
         */
        fun of(code: String?): PublicType? = entries.firstOrNull { it.code == code }
    }
}
