/*
 * Pairs a back-stack entry with its content and exposes them as a parameterless composable
 * function.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

class AgreementGateContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
    private val entry: NavBackStackEntry,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Passes the entry fixed at construction.
        content(entry)
    }
}
