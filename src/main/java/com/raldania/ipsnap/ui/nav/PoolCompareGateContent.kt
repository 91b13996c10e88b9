/*
 * PoolCompareGate builds this inside the AuthGate slot, only for routes whose requiresAuth is
 * true, and then calls Show.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/** Shows [content] for [entry] inside [AuthGate]. */
class PoolCompareGateContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
    private val entry: NavBackStackEntry,
) {
    @Composable
    fun Show() = content(entry)
}
