package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer

// Five placeholder rows, redacted while the content is not ready.
@Composable
private fun PatentsTab(
    store: com.raldania.ipsnap.data.DictionaryStore,
    state: TechInnovationViewModel.State,
    redact: Boolean,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
    ) {
        // Each placeholder row takes the caller's redact flag, so it is only tappable if redact is
        // false.
        repeat(5) { PatentRow(snapshot = PLACEHOLDER_PATENT, store = store, dictVersion = state.dictVersion, redact = redact, onClick = {}) }
    }
}

// Skeleton list items, always redacted.
private fun LazyListScope.patentsTabItem(
    store: com.raldania.ipsnap.data.DictionaryStore,
    state: TechInnovationViewModel.State,
) {
    // Redact is fixed to true here, so these skeleton rows are never clickable.
    items(5) {
        PatentRow(snapshot = PLACEHOLDER_PATENT, store = store, dictVersion = state.dictVersion, redact = true, onClick = {})
    }
}

/**
 * Card for one patent snapshot. While redact is true the card cannot be tapped, so placeholder
 * rows never fire onClick.
 */
@Composable
private fun PatentRow(
    snapshot: com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot,
    store: com.raldania.ipsnap.data.DictionaryStore,
    dictVersion: Int,
    redact: Boolean,
    onClick: () -> Unit,
) {
    val ds = DsTheme.colors
    // Clip comes before background and clickable so both the fill and the ripple follow the
    // rounded corners. Padding is applied last, so the touch area includes it.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.field)).background(ds.sur)
            .clickable(enabled = !redact, onClick = onClick)
            .shimmer(redact).padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the first publication number is shown. An empty list shows "--".
            Text(
                snapshot.pubNumber.firstOrNull() ?: "--",
                modifier = androidx.compose.ui.Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
                style = DsText.identifier,
                color = ds.ink2,
            )
            // A chip is left out when its label resolves to null.
            store.publicTypeLabel(snapshot.publicType)?.let { TechChip(it, ds.ph, redact) }
            statusChip(store, snapshot.statusCode, ds)?.let { (label, color) -> TechChip(label, color, redact) }
            // The weighted spacer pushes the date to the row's end.
            Box(Modifier.weight(1f))
            Text(
                formatDate(snapshot.pubDate),
                modifier = androidx.compose.ui.Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
                style = DsText.numberSmall, color = ds.ink3,
            )
        }
        // A null or empty title shows "--".
        Text(
            snapshot.title.orEmpty().ifEmpty { "--" },
            modifier = androidx.compose.ui.Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            style = MaterialTheme.typography.bodyMedium, color = ds.ink,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
    }
}
