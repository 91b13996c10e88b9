package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.shimmer

/** Centre hint with a tappable action. */
@Composable
private fun CenterHint(text: String, action: String, onAction: () -> Unit) {
    val colors = DsTheme.colors
    // spacedBy with CenterVertically keeps the hint and action a block apart while centring the
    // pair in the full-size column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.margin),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
    ) {
        Text(text = text, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        // Clickable precedes padding, so the snug padding lies inside the tap area and enlarges
        // the target beyond the text.
        Text(
            text = action,
            color = colors.ph,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .clickable(onClick = onAction)
                .padding(DsSpace.snug),
        )
    }
}

/** A card-shaped pulsing placeholder shown while the roster loads. */
@Composable
fun RosterSkeleton() {
    // Shimmer comes before the padding, so it wraps the whole padded width, not only the card.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shimmer()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    ) {
        DigestSkeletonCard()
    }
}
