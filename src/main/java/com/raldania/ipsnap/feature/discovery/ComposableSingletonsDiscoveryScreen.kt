package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.raldania.ipsnap.ui.theme.DsSpace

// Hoisted composable lambdas used by DiscoveryScreen's lazy list:
// the loading skeleton rows and the trailing page-height spacer.
object ComposableSingletonsDiscoveryScreen {
    /**
     * The Int is the item index that items(count) passes in. It is ignored, so every skeleton row
     * is identical.
     */
    val nodeSkeletonItem: @Composable LazyItemScope.(Int) -> Unit = { NodeSkeleton() }
    /**
     * Takes no index, so it fits a single item call.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit =
        { Box(Modifier.height(DsSpace.page)) }
}
