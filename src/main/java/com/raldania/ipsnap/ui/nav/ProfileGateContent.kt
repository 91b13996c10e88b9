/*
 * Binds a back-stack entry to a content lambda so AuthGate can compose it without arguments.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

internal class ProfileGateContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
    private val entry: NavBackStackEntry,
) : @Composable () -> Unit {
    @Composable override fun invoke() = content(entry)
}
