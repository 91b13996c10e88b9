/*
 * Renders one country or province row in a lazy list; the class is itself the item content
 * function, called with the item scope and an index into items. The row shows a rank only when q
 * is empty and a flag only for countries, then the name, code and compacted count, and tapping it
 * hands the node to onPick.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText

/** 国家/省份 LazyColumn item。 */
private class GeoRegionListItem(
    private val items: List<DiscoveryViewModel.Node>,
    private val onPick: (DiscoveryViewModel.Node) -> Unit,
    private val q: String,
    private val ds: DsColors,
    private val province: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable override fun invoke(scope: LazyItemScope, i: Int) {
    with(scope) {
    // The index must lie within items, or this throws.
    val n = items[i]
    // Keyed on onPick and n, so the same click lambda survives recomposition until either changes.
    val rowClick = remember(onPick, n) { { onPick(n) } }
    Row(
        Modifier.fillMaxWidth()
            .clickable(onClick = rowClick)
            .heightIn(min = 44.dp)
            .padding(vertical = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 排名序号（无搜索时；top 3 强调色 / 其余灰）
        if (q.isEmpty()) {
            // Rank is i + 1, so indexes 0 to 2 show 1 to 3 in ds.ph; the fixed 22dp width keeps
            // the columns aligned across rows.
            Text(
                (i + 1).toString(),
                Modifier.width(22.dp),
                color = if (i < 3) ds.ph else ds.ink3,
                style = DsText.numberSmall,
            )
        }
        // 国家行带旗帜；省份行不带
        if (!province) {
            Text(flagEmoji(n.code), style = MaterialTheme.typography.titleMedium)
        }
        // Falls back to the code when name is null; weight 1f lets it take the leftover width and
        // ellipsize, so the code and count stay visible.
        Text(
            n.name ?: n.code,
            Modifier.weight(1f),
            color = ds.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(n.code, color = ds.ink2, style = DsText.identifier)
        Text(CnNumber.compact(n.count) + " 件", color = ds.ink2, style = DsText.numberSmall)
    }
    }
    }
}
