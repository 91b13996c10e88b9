package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Hoisted composable lambdas used by the discovery axis sections.
object ComposableSingletonsDiscoveryAxisSections {
    /**
     * The RowScope receiver fits a Material3 button's content slot. The text matches gotItLabel in
     * ComposableSingletonsNodeDashboardScreen.
     */
    val gotItButtonLabel: @Composable RowScope.() -> Unit = { Text("知道了") }
}
