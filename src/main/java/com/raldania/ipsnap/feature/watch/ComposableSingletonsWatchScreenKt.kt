package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Shared composable lambdas used by the watch screen. */
internal object ComposableSingletonsWatchScreenKt {

    /** Roster skeleton placeholder item. */
    val rosterSkeletonItem: @Composable LazyItemScope.(Int) -> Unit = { _ ->
        RosterSkeleton()
    }

    /** 暂不 text button label. */
    val notNowLabel: @Composable RowScope.() -> Unit = {
        Text("暂不")
    }
}
