package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.generated.model.PoolCompareResponse
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

// Result list item: patent selector chips above the six-dimension radar chart.
@Composable
private fun LazyItemScope.PoolCompareResults(
    response: PoolCompareResponse,
    colors: DsColors,
    selectedState: MutableState<Int>,
    seriesColors: List<Color>,
    dimKeys: List<String>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // 专利选择器：可横向滚动切换；选中整块染 14% 序列色。
        SectionLabel("六维形状 · 组内相对")
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            response.patents.forEachIndexed { patentIndex, patent ->
                val active = patentIndex == selectedState.value
                // The chip and the radar series use the same index-based color, so a chip visibly
                // matches its shape.
                val color = seriesColor(seriesColors, colors, patentIndex)
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(if (active) color.copy(alpha = 0.14f) else colors.neutralFill)
                        .clickable { selectedState.value = patentIndex }
                        .padding(horizontal = DsSpace.row, vertical = DsSpace.tight),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(8.dp)
                            .clip(CircleShape)
                            .background(color),
                    )
                    Text(
                        letterOf(patentIndex),
                        style = MaterialTheme.typography.labelMedium,
                        fontWeight = FontWeight.Bold,
                        color = if (active) color else colors.ink2,
                    )
                }
            }
        }

        // 雷达图：分数按 100 归一；缺分维度按 0 画并记入 zeroMids。
        // 雷达图占满宽度（强制正方形）。
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f),
            contentAlignment = Alignment.Center,
        ) {
            val labels = dimKeys.map { labelOf(it, response) }
            val series = response.patents.mapIndexed { patentIndex, patent ->
                val scores = dimKeys.map { key ->
                    patent.dimensions.firstOrNull { it.key.value == key }?.score
                }
                // A present score of 0 keeps its index out of zeroMids, so only missing dimensions
                // are flagged; for example a score of 85 gives 0.85, and a missing third dimension
                // gives 0.0 with zeroMids = {2}.
                RadarSeries(
                    values = scores.map { (it ?: 0.0) / 100.0 },
                    zeroMids = scores.indices.filter { scores[it] == null }.toSet(),
                    color = seriesColor(seriesColors, colors, patentIndex),
                )
            }
            // Chips and radar read the same state, so tapping a chip updates both.
            CompareRadar(labels, series, selectedState.value)
        }
    }

}
