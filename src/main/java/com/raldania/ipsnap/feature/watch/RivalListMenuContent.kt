/*
 * Builds the dropdown menu for one followed rival: a heading, one entry per level in BELL_LEVELS,
 * and an unfollow entry. An entry whose value equals the item's stored alert setting shows a check
 * in the accent tint, and the others show a bell outline. Each entry calls dismiss before its
 * callback.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

/** 操作菜单内容：推送档位 + 取消关注。 */
internal class RivalListMenuContent(
    private val ds: DsColors,
    private val onUnfollow: (WatchRosterItem) -> Unit,
    private val item: WatchRosterItem,
    private val onSetAlerts: (String, AlertLevel) -> Unit,
) {
    @Composable
    operator fun invoke(dismiss: () -> Unit) {
        // This heading is a plain Text, not a DropdownMenuItem, so tapping it does nothing.
        Text(
            text = "推送",
            style = MaterialTheme.typography.labelSmall,
            color = ds.ink3,
            modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
        )
        BELL_LEVELS.forEach { level ->
            val active = item.notify.alerts == level.value
            DropdownMenuItem(
                text = {
                    val icon = if (active) Icons.Default.Check else Icons.Default.NotificationsNone
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The raw level value serves as the accessibility description, while the
                        // visible text comes from alertLevelLabel.
                        Icon(icon, contentDescription = level.value, tint = if (active) ds.accent else ds.ink3)
                        Text(
                            alertLevelLabel(level),
                            modifier = Modifier.padding(start = DsSpace.iconTextGap),
                        )
                    }
                },
                onClick = { dismiss(); onSetAlerts(item.id, level) },
            )
        }
        DropdownMenuItem(
            text = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Delete, contentDescription = "取消关注", tint = ds.accent)
                    Text(
                        "取消关注",
                        color = ds.accent,
                        modifier = Modifier.padding(start = DsSpace.iconTextGap),
                    )
                }
            },
            onClick = { dismiss(); onUnfollow(item) },
        )
    }
}
