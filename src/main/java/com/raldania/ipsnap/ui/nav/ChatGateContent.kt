package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

// The content passed to `AuthGate`: renders the route's content for its entry.
internal class ChatGateContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
    private val entry: NavBackStackEntry,
) : @Composable () -> Unit {
    /**
     * Every invoke hands `content` the entry captured when the gate was built.
     */
    @Composable
    override fun invoke() = content(entry)
}
