package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Both map lookups use the item's id.
 */
@Composable
private fun RivalList(
    items: List<WatchRosterItem>,
    pulse: Map<String, WatchViewModel.Pulse>,
    digests: Map<String, WeeklyDigestResponse>,
    onNeedDigest: (String) -> Unit,
    onOpen: (String, String) -> Unit,
    onBenchmark: () -> Unit,
    onUnfollow: (WatchRosterItem) -> Unit,
    onAdd: () -> Unit,
    onSetAlerts: (String, AlertLevel) -> Unit,
) {
    val c = DsTheme.colors
    if (items.isEmpty()) {
        EmptyState(
            "还没有盯防的主体",
            "搜一个主体就能盯上它，还能顺手看看同领域还有谁在做。",
            "添加主体" to onAdd,
        )
        // With an empty roster, the list is never built and the empty state's add action is the
        // only control.
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // 至少两个主体才有对标入口
        if (items.size >= 2) {
            // This benchmark row has no key and sits above every card. It appears only when there
            // are two or more items.
            item {
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(DsRadius.field))
                        .background(c.sur)
                        .clickable(onClick = onBenchmark)
                        .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "战力对标",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = c.ink,
                    )
                    // The chevron has no content description. The clickable Row carries the
                    // action.
                    Icon(
                        painterResource(R.drawable.ic_chevron_right),
                        null,
                        Modifier.size(16.dp),
                        tint = c.ink3,
                    )
                }
            }
        }
        // Keying by id keeps each card's state with its item when the roster reorders or an item
        // is unfollowed. Ids must be unique, because LazyColumn rejects duplicate keys. An id
        // missing from pulse or digests passes null to the card.
        items(items, key = { it.id }) { item ->
            RivalCard(
                item = item,
                pulse = pulse[item.id],
                digest = digests[item.id],
                colors = c,
                onNeedDigest = onNeedDigest,
                onOpen = onOpen,
                onUnfollow = { onUnfollow(item) },
                onSetAlerts = onSetAlerts,
            )
        }
    }
}
