package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.feature.watch.AssetQuickFilter
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

/**
 * Known status groups reuse the quick-filter titles, so chip text matches the filter labels. Other
 * codes fall back to the dictionary label in neutral color. Null, meaning no chip, when the
 * dictionary has no label either.
 */
private fun statusChip(dict: DictionaryStore, code: String, ds: DsColors): Pair<String, Color>? = when (dict.statusGroupKey(code)) {
    "pending" -> AssetQuickFilter.PENDING.title to ds.cyan
    "lapsed" -> AssetQuickFilter.LAPSED.title to ds.coral
    "active" -> AssetQuickFilter.ACTIVE.title to ds.jade
    else -> dict.statusLabel(code)?.let { it to ds.neutralText }
}

/** Compact colored tag. */
@Composable
private fun TechChip(text: String, color: Color, redact: Boolean) {
    // The fill is the text color at 12% alpha. The placeholder comes after clip and background so
    // the skeleton covers the rounded tag while redacted. Padding comes last, so it sits inside.
    Box(
        Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .placeholder(redact, DsSkeleton.color, DsSkeleton.corner)
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
    ) {
        // One line only, so tags keep a fixed height.
        Text(text, style = MaterialTheme.typography.labelSmall, color = color, maxLines = 1)
    }
}

/** Slice an ISO date ("YYYY-MM-DDT…") down to "YYYY-MM-DD"; a compact "YYYYMMDD" gets dashes. */
private fun formatDate(raw: String?): String = raw
    ?.takeIf { it.isNotEmpty() }
    ?.let { s -> if (s.contains("T")) s.take(10) else if (s.length == 8) "${s.take(4)}-${s.substring(4, 6)}-${s.substring(6, 8)}" else s }
    ?: "--"

/**
 * Full-width surface card; children are spaced by DsSpace.block.
 */
@Composable
private fun TechCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(DsTheme.colors.sur)
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        content = content,
    )
}
