/*
 * Binds a back-stack entry to content, giving a no-argument composable that the gate invokes
 * immediately.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

@Composable
internal fun DashboardGateContent(
    content: @Composable (NavBackStackEntry) -> Unit,
    backStackEntry: NavBackStackEntry,
): @Composable () -> Unit = { content(backStackEntry) }
