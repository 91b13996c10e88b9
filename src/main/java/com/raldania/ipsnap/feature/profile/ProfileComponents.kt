package com.raldania.ipsnap.feature.profile

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 确认弹窗文案。 */
object ConfirmCopy {
    const val LOGOUT_CONFIRM = "退出后需重新登录，才能使用盯防、订单与会员功能。"
    const val CANCEL = "取消"
}

/** 设置分组的小标题（卡片上方的灰字）。 */
@Composable
fun GroupHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(start = DsSpace.margin, end = DsSpace.margin, top = DsSpace.margin, bottom = DsSpace.tight),
        color = DsTheme.colors.ink3,
        style = MaterialTheme.typography.labelMedium,
    )
}

/** 设置分组卡片：左右留页边距的圆角 sur 底，行自上而下排列。 */
@Composable
fun GroupCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(DsTheme.colors.sur),
    ) { content() }
}

/**
 * 设置行：图标 + 标题，右侧依次为 [trailingText]、[trailing] 与箭头（[showChevron]）。
 */
@Composable
fun SettingsRow(
    title: String,
    @DrawableRes leadingIcon: Int,
    onClick: () -> Unit,
    trailingText: String? = null,
    iconTint: Color = DsTheme.colors.ink3,
    showChevron: Boolean = true,
    trailing: (@Composable () -> Unit)? = null,
) {
    val colors = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Icon(
            painter = painterResource(leadingIcon),
            contentDescription = null,
            modifier = Modifier.size(DsSize.settingsRowIcon),
            tint = iconTint,
        )
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = colors.ink,
            style = MaterialTheme.typography.bodyLarge,
        )
        trailingText?.let { Text(it, color = colors.ink3, style = MaterialTheme.typography.bodySmall) }
        trailing?.invoke()
        if (showChevron) {
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = colors.ink3,
            )
        }
    }
}

/**
 * 外观分段选择：浅色 / 深色 / 跟随系统。[value] 为 [AppearanceMode.key]，不认识的值按跟随系统显示。
 */
@Composable
fun AppearancePicker(value: String, onChange: (String) -> Unit) {
    val colors = DsTheme.colors
    val current = AppearanceMode.entries.firstOrNull { it.key == value } ?: AppearanceMode.SYSTEM
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .padding(DsSpace.tight)
            .selectableGroup(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
    ) {
        AppearanceMode.entries.forEach { mode ->
            val selected = mode == current
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(DsRadius.tag))
                    .background(if (selected) colors.ph else Color.Transparent)
                    .selectable(selected = selected, role = Role.RadioButton) { onChange(mode.key) }
                    .padding(vertical = DsSpace.row),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = mode.title,
                    color = if (selected) colors.onPh else colors.ink2,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/** 圆形头像占位：主色浅底 + 人像图标。 */
@Composable
fun ProfileAvatar() {
    Box(
        modifier = Modifier
            .size(56.dp)
            .clip(CircleShape)
            .background(DsTheme.colors.ph.copy(alpha = 0.12f)),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_tab_profile_filled),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = DsTheme.colors.ph,
        )
    }
}

/** 会员档位徽章：会员为金色字 + 会员浅底，免费/未知为中性色。 */
@Composable
fun MemberBadge(tier: String?, modifier: Modifier = Modifier) {
    val colors = DsTheme.colors
    val member = tier != null && tier != "free"
    Text(
        text = tierLabel(tier),
        modifier = modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(if (member) colors.memberSoft else colors.neutralFill)
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        color = if (member) colors.memberText else colors.neutralText,
        maxLines = 1,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.labelSmall,
    )
}
