package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Card explaining why the scope's counts are not ready yet and what the user can do.
@Composable
private fun ScopePendingCard(state: DiscoveryViewModel.State, modifier: Modifier = Modifier) {
    val c = DsTheme.colors
    val isStrNew = state.axis == DiscoveryViewModel.Axis.STRNEW
    // The first padding is the gap outside the card and the last is the inset inside it. Clipping
    // comes before the background so the fill follows the rounded corners, and the border reuses
    // the same shape.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .border(1.dp, c.line, RoundedCornerShape(DsRadius.card))
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Text(
            text = if (isStrNew) "这一屏的件数还没到" else "「${state.dbScope.title}」档的分类量还在预计算",
            color = c.ink,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
        // There are three cases. The STRNEW axis only lacks counts. For the China scope the counts
        // are still being computed. Other scopes also suggest switching back to China.
        Text(
            text = if (isStrNew) "分类名有了，件数还没有。"
                   else if (state.dbScope.isChina())
                       "预计算按「档 × 块」逐小时分片刷，一轮只跑一部分。过一阵再来。"
                   else "预计算按「档 × 块」逐小时分片刷，这一档还没轮到。\n先换回中国档，或过一阵再来。",
            color = c.ink2,
            style = MaterialTheme.typography.bodySmall,
        )
        // The treemap explanation appears only when isTechAxis accepts the axis.
        if (isTechAxis(state.axis)) {
            Text(
                text = "面积＝件数，件数没到就画不出图 —— 这里不摆一张空白 treemap，也不拿中国档的数顶替。",
                color = c.ink2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // A null, empty or whitespace-only note adds no line.
        state.note?.takeIf(String::isNotBlank)?.let { note ->
            Text(note, color = c.ink3, style = MaterialTheme.typography.labelSmall)
        }
    }
}
