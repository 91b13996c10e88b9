package com.raldania.ipsnap.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

/** Accessor: `DsTheme.colors` — the semantic palette for the active light/dark mode. */
object DsTheme {
    val colors: DsColors
        /**
         * Resolves to the nearest LocalDsColors provider above the call site.
         */
        @Composable @ReadOnlyComposable get() = LocalDsColors.current

    /** Accessor: `DsTheme.type` (also `DsTheme.typography`) — the DS text roles, see [DsType]. */
    val type: DsType get() = DsType
    val typography: DsType get() = DsType
}
