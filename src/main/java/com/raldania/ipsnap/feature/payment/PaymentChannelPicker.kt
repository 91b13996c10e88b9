/*
 * Renders a row with one selectable card per PaymentChannel entry, in enum declaration order. The
 * caller owns the selection: the picker only reports taps through onSelect, and the highlighted
 * card changes only when a new selected value is passed in. ChannelChip draws each card, and its
 * equal weight splits the row width. When enabled is false, taps are ignored and labels use a
 * dimmer ink.
 */
package com.raldania.ipsnap.feature.payment

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 支付渠道选择器。
 * 一排卡片：品牌图标 + 名称 + 选中态（描边加粗 + 圆点）。
 * 等宽均分（weight 1f + softWrap=false，名称不换行）。
 */
@Composable
fun PaymentChannelPicker(
    selected: PaymentChannel,
    onSelect: (PaymentChannel) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    Row(
        modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.Top,
    ) {
        // Adding an enum entry adds a card here and narrows every card, since each takes an equal
        // share of the width.
        PaymentChannel.entries.forEach { c ->
            ChannelChip(
                channel = c,
                selected = selected == c,
                enabled = enabled,
                onClick = { onSelect(c) },
            )
        }
    }
}

/**
 * Declared on RowScope so it can use weight, which means it can only be called inside a Row such
 * as the picker's.
 */
@Composable
private fun RowScope.ChannelChip(
    channel: PaymentChannel,
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val ds = DsTheme.colors
    // clip before background makes the fill follow the rounded corners; clickable after clip keeps
    // the ripple inside them, and padding comes last so it stays within the touch area.
    Row(
        Modifier
            .weight(1f)
            .clip(RoundedCornerShape(DsRadius.field))
            .background(if (selected) ds.phDim else ds.sur)
            .border(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) ds.ph else ds.line,
                shape = RoundedCornerShape(DsRadius.field),
            )
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = DsSpace.block, vertical = DsSpace.block),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // contentDescription is null, so screen readers skip the icon and get the channel name
        // from the label beside it.
        Image(
            painter = painterResource(channel.icon),
            contentDescription = null,
            modifier = Modifier.size(22.dp),
        )
        // weight(1f) gives the label the width left after the 22 dp icon and 18 dp marker, and
        // with maxLines 1 a long name is clipped rather than pushing the marker out.
        Text(
            channel.label,
            Modifier.weight(1f),
            color = if (enabled) ds.ink else ds.ink3,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            softWrap = false, maxLines = 1,
            style = MaterialTheme.typography.bodyMedium,
        )
        // 选中标记：选中时外圈填充 ph 并显示内部小圆点，未选中为 sur2 圆
        Box(
            Modifier
                .size(18.dp)
                .clip(CircleShape)
                .background(if (selected) ds.ph else ds.sur2),
            contentAlignment = Alignment.Center,
        ) {
            if (selected) {
                Box(Modifier.size(6.dp).clip(CircleShape).background(ds.onPh))
            }
        }
    }
}
