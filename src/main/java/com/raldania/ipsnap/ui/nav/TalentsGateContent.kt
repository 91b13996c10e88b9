/*
 * Holds the content composable with its back-stack entry, so TalentsGate can render it inside
 * AuthGate's content slot.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class TalentsGateContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
    private val entry: NavBackStackEntry,
) {
    @Composable
    fun Content() = content(entry)
}
