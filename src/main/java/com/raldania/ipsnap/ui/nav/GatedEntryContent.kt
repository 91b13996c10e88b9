/*
 * Pairs a content lambda with one back-stack entry, so that calling it with no arguments renders
 * the content for that entry.
 */
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

private class GatedEntryContent(
    private val content: @Composable (NavBackStackEntry) -> Unit,
    private val entry: NavBackStackEntry,
) {
    @Composable
    operator fun invoke() {
        content(entry)
    }
}
