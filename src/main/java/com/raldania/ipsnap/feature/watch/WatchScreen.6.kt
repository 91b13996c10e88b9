package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.Pair

@Composable
private fun RosterCard(
    f: WatchRosterItem,
    beat: WatchViewModel.Pulse?,
    onOpen: () -> Unit,
    menuItems: @Composable (dismiss: () -> Unit) -> Unit,
) {
    var menuOpen by remember { mutableStateOf(false) }
    DsCard(onClick = onOpen) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text column take only the width left after the menu button, so
            // long names ellipsize instead of pushing the button off the card.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(f.displayName, color = DsTheme.colors.ink, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The default "all" level shows no chip, so only a level the user changed away
                    // from the default is tagged.
                    if (f.alertLevel != AlertLevel.all) {
                        Spacer(Modifier.width(DsSpace.snug))
                        TagChip(alertLevelLabel(f.alertLevel), DsTheme.colors.ink3)
                    }
                }
                // 按告警档位显示副标题
                val sub = rivalSubtitle(f, beat)
                // The spacer is added only together with the subtitle, so a card without one
                // leaves no empty gap.
                if (sub != null) {
                    Spacer(Modifier.height(DsSpace.space2))
                    Text(sub, style = PlottedStyles.tag, color = DsTheme.colors.ink3, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            Box {
                IconButton(onClick = { menuOpen = true }) { Icon(painterResource(R.drawable.ic_more), contentDescription = "更多", modifier = Modifier.size(18.dp), tint = DsTheme.colors.ink3) }
                // 菜单项由调用方提供，传入的回调用于关闭菜单
                DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                    // The dismiss lambda is remembered so menu items get the same instance across
                    // recompositions; calling it sets menuOpen to false, which collapses the
                    // DropdownMenu.
                    menuItems(remember { { menuOpen = false } })
                }
            }
        }
    }
}

/**
 * 迷你分类 chip：着色文字叠 12% 同色圆角底，单行显示。
 */
@Composable
private fun TagChip(
    text: String,
    color: Color,
) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = color,
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        maxLines = 1,
    )
}

/**
 * The when is exhaustive over AlertLevel, so adding a constant fails to compile here until it gets
 * a label.
 */
internal fun alertLevelLabel(level: AlertLevel): String = when (level) {
    AlertLevel.off -> "静音"
    AlertLevel.all -> "全部"
    AlertLevel.change -> "仅变化"
    AlertLevel.new_patent -> "仅新公开"
}

/**
 * 按告警档位给出卡片副标题；未知档位返回 null。
 */
internal fun rivalSubtitle(
    f: WatchRosterItem,
    beat: WatchViewModel.Pulse?,
): String? = when (f.notify.alerts) {
    "off" -> "已静音"
    "new_patent" -> "只推送新公开"
    "change" -> "只推送状态变化"
    // 「全部」档位：无 beat 时不显示；有 delta 时显示近期新增件数，否则提示近两周无新动向
    "all" -> if (beat == null) null
    else if (beat.delta > 0) "近期新增 ${CnNumber.exact(beat.delta.toLong())} 件" else "近两周无新动向"
    else -> null
}

/**
 * 事件类型对应的颜色。
 */
@Composable
internal fun eventColor(event: WatchViewModel.RosterEvent): Color {
    val ds = DsTheme.colors
    // Exhaustive over RosterEvent, so a new event type must be given a color here.
    return when (event) {
        WatchViewModel.RosterEvent.CITATION -> ds.violet
        WatchViewModel.RosterEvent.TRANSFER -> ds.cyan
        WatchViewModel.RosterEvent.DIGEST -> ds.ink2
    }
}

/**
 * 专利法律状态 chip：按状态码分组取文案与语义色
 * （active → jade / pending → cyan / lapsed → coral），
 * 无分组时退回状态标签并用中性色；都没有时返回 null。
 */
internal fun patentStatusChip(dict: DictionaryStore, code: String, ds: DsColors): Pair<String, Color>? {
    // The status group takes precedence; the plain status label is used only when the code has no
    // known group.
    return when (dict.statusGroupKey(code)) {
        "active" -> AssetQuickFilter.ACTIVE.title to ds.jade
        "pending" -> AssetQuickFilter.PENDING.title to ds.cyan
        "lapsed" -> AssetQuickFilter.LAPSED.title to ds.coral
        else -> dict.statusLabel(code)?.let { it to ds.neutralText }
    }
}

@Composable
private fun GuestGate(onLogin: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg)
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(painterResource(R.drawable.ic_target), null, Modifier.size(44.dp), tint = colors.ink3)
        Text("关注中心", color = colors.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text("登录后管理盯防的企业 / 专利 / 行业，收到每周纪要", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
        // clickable comes before padding, so the padded area is part of the tap target.
        Text("去登录", Modifier.clickable(onClick = onLogin).padding(DsSpace.snug), color = colors.ph, style = MaterialTheme.typography.bodyMedium)
    }
}
