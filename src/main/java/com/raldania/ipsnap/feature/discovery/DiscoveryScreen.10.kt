package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.shimmer

// Loading placeholder for a node: two skeleton lines in a padded, shimmering column.
@Composable
private fun NodeSkeleton() {
    // Shimmer comes before padding in the chain, so it spans the whole padded area rather than
    // only the inset lines.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shimmer()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        horizontalAlignment = Alignment.Start) {
        // Widths differ (0.62 then full) so the two lines read as separate rows.
        SkeletonLine(fractionWidth = 0.62f)
        SkeletonLine(fractionWidth = 1f)
    }
}
