/*
 * Holds the pool compare screen's reusable composable lambdas as values of one object: two
 * titleMedium title texts, two section labels passed through SectionLabel, and a shimmering
 * skeleton row for lazy lists. Because each is a val, callers share one lambda instance instead of
 * building a new one on each composition. The skeleton lambda ignores its Int item index, so every
 * placeholder row looks the same.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.shimmer
import com.raldania.ipsnap.ui.theme.SkeletonLine

/** Shared composable lambdas used by the pool compare screen. */
internal object ComposableSingletonsPoolCompareScreenKt {

    /** 选择对比专利 title. */
    val selectCompareTitle: @Composable () -> Unit = {
        Text("选择对比专利", style = MaterialTheme.typography.titleMedium)
    }

    /** Skeleton row: circle placeholder followed by two lines (80% / 40%). */
    val skeletonRow: @Composable LazyItemScope.(Int) -> Unit = { _ ->
        Row(
            modifier = Modifier.fillMaxWidth().shimmer(),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clip comes before background so the neutral fill is drawn inside the circle shape;
            // reversing the order would paint a square 22dp block.
            Box(
                Modifier
                    .size(22.dp)
                    .clip(CircleShape)
                    .background(DsTheme.colors.neutralFill)
            )
            // Weight is available because this sits in the Row's scope; the column takes the width
            // left after the 22dp circle and the row spacing, so both lines size against that
            // remainder rather than the full row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
            ) {
                SkeletonLine(0.8f)
                SkeletonLine(0.4f)
            }
        }
    }

    /** 我的专利 section label. */
    val myPatentsLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("我的专利")
    }

    /** 我盯防的专利 section label. */
    val watchedPatentsLabel: @Composable LazyItemScope.() -> Unit = {
        SectionLabel("我盯防的专利")
    }

    /** 专利对比 title. */
    val compareTitle: @Composable () -> Unit = {
        Text("专利对比", style = MaterialTheme.typography.titleMedium)
    }
}
