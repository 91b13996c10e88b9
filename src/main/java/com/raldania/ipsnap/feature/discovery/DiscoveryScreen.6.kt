package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.DbScope
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

// 搜索栏：数据源范围胶囊(下拉菜单) + 查询框，切换受限范围时弹出会员门槛
@Composable
private fun SearchHub(
    scope: DbScope,
    lastQuery: String,
    session: Session,
    onScope: (DbScope) -> Unit,
    onUpgrade: () -> Unit,
    onSearch: () -> Unit,
    onClearQuery: () -> Unit,
    onOpenDomain: (String, String) -> Unit,
) {
    val colors = DsTheme.colors
    // Menu and gate visibility are local UI state. They reset when this composable leaves the
    // composition.
    var menuExpanded by remember { mutableStateOf(false) }
    var gateVisible by remember { mutableStateOf(false) }
    val sessionState by session.state.collectAsStateWithLifecycle()
    // Keyed on the collected session state so the entitlement check reruns whenever the session
    // changes. Without the key, a login or upgrade would leave the lock icons and the gate stale.
    val canUseGlobal = remember(sessionState) { session.can("discovery:global") }

    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Box anchors the DropdownMenu to the scope pill so the menu opens from the pill's
        // top-left corner.
        Box(contentAlignment = Alignment.TopStart) {
            Row(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(colors.sur2)
                    .clickable { menuExpanded = true }
                    .height(DsSize.searchField)
                    .padding(horizontal = DsSpace.block),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A single line keeps the label within the fixed searchField height.
                Text(scope.shortName, maxLines = 1, color = colors.ink, style = MaterialTheme.typography.bodyMedium)
                Icon(
                    painterResource(R.drawable.ic_chevron_right),
                    null,
                    tint = colors.ink3,
                    modifier = Modifier.size(14.dp),
                )
            }
            DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                // Every DbScope entry is listed in declaration order, including locked ones, so
                // the user can see what upgrading unlocks.
                DbScope.entries.forEach { candidate ->
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(candidate.shortName)
                                // This matches the check in onClick, so a lock icon appears
                                // exactly on the entries that open the gate instead of switching.
                                if (candidate.global && !canUseGlobal) {
                                    Spacer(Modifier.width(DsSpace.tight))
                                    Icon(
                                        painterResource(R.drawable.ic_lock),
                                        null,
                                        tint = colors.amber,
                                        modifier = Modifier.size(12.dp),
                                    )
                                }
                            }
                        },
                        leadingIcon = {
                            if (scope == candidate) {
                                Icon(painterResource(R.drawable.ic_check), null, tint = colors.blue, modifier = Modifier.size(16.dp))
                            }
                        },
                        onClick = {
                            menuExpanded = false
                            if (candidate.global && !canUseGlobal) {
                                gateVisible = true
                            } else {
                                onScope(candidate)
                            }
                        },
                    )
                }
            }
        }

        Row(
            Modifier
                .weight(1f)
                .height(DsSize.searchField)
                .clip(RoundedCornerShape(50))
                .background(colors.sur2)
                .padding(horizontal = DsSpace.block),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            // The icon, the query text and the "联合" chip all call onSearch. Any of them opens the
            // same search entry.
            Icon(
                painterResource(R.drawable.ic_search),
                contentDescription = "搜索",
                tint = colors.ink3,
                modifier = Modifier
                    .size(18.dp)
                    .clickable(onClick = onSearch),
            )
            // With a non-empty query the bar shows that query and a clear button. When it is empty
            // it shows the hot word and the "联合" chip instead.
            if (lastQuery.isNotEmpty()) {
                Text(
                    lastQuery,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = colors.ink,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = onSearch),
                )
                Icon(
                    painterResource(R.drawable.ic_cancel),
                    contentDescription = "清空搜索",
                    tint = colors.ink3,
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(onClick = onClearQuery),
                )
            } else {
                DomainHotWord(
                    onOpenDomain = onOpenDomain,
                    onSearch = onSearch,
                    modifier = Modifier.weight(1f),
                )
                // The chip has no weight, so it keeps its natural width and the hot word takes the
                // remaining space.
                Text(
                    "联合",
                    color = colors.ink3,
                    style = DsText.identifier,
                    modifier = Modifier
                        .clickable(onClick = onSearch)
                        .border(1.dp, colors.line, RoundedCornerShape(50))
                        .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                )
            }
        }
    }

    // 切全球库属会员能力
    if (gateVisible) {
        // Both callbacks clear gateVisible first. Otherwise the dialog would reappear on the next
        // recomposition after the upgrade flow or a dismiss.
        MemberGateDialog(
            kind = MemberGateKind.NOT_ENTITLED,
            featureName = "数据源切换",
            requiredTier = null,
            currentTier = session.tier,
            onUpgrade = {
                gateVisible = false
                onUpgrade()
            },
            onDismiss = { gateVisible = false },
        )
    }
}
