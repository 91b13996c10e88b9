package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.placeholder

// 节点区块内容:总数行(总数、单位、占位、同比 chip)+ 趋势图
@Composable
private fun nodeSectionsContent(ui: NodeUi, z: Boolean, colors: DsColors) {
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // 主数字 + placeholder
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            verticalAlignment = Alignment.Top,
        ) {
            // Only the number gets the skeleton placeholder; the unit stays visible.
            Text(
                text = CnNumber.compact(ui.total),
                style = DsText.hero,
                color = colors.ink,
                modifier = Modifier
                    .alignByBaseline()
                    .placeholder(z, DsSkeleton.color),
            )
            // Baseline alignment on both texts keeps this unit on the hero number's baseline
            // despite different sizes; Top alignment applies only to other children.
            Text("件",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ink2,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.alignByBaseline(),
            )
            // Takes all leftover width so the chip sits at the right edge; with no chip the space
            // stays empty.
            Box(Modifier.weight(1f))
            // 同比 chip — yoy 返 null 时整块不渲染
            val yoy = yoy(ui.trend)
            if (yoy != null) {
                YoyChip(yoy, z, Modifier.alignByBaseline())
            }
        }
        // 趋势图
        TrendChart(ui.trend, z)
    }
}
