package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * The screen content of a gated destination, shown for [entry] once the
 * auth gate lets it through.
 */
internal class GatedRouteContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
    private val entry: NavBackStackEntry,
) : @Composable () -> Unit {
    /**
     * Always renders the entry captured at construction, giving the gate a parameterless content
     * lambda.
     */
    @Composable override fun invoke() = content(entry)
}
