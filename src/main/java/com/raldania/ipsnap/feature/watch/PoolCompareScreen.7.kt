package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.raldania.ipsnap.generated.model.CompareDimension
import com.raldania.ipsnap.generated.model.PoolCompareResponse
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

private fun LazyListScope.resultItem(
    keys: List<String>,
    response: PoolCompareResponse,
    palette: List<Color>,
    colors: DsColors,
) {
    item {
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
            SectionLabel("六维对比 · 组内归一")
            for (key in keys) {
                // Bar color per patent index, rebuilt only when the palette or theme colors change
                val barColor = remember(palette, colors) {
                    { index: Int -> palette.getOrElse(index) { colors.ink } }
                }
                DimensionBlock(response, key, barColor)
            }
        }
    }
}

@Composable
private fun DimensionBlock(
    response: PoolCompareResponse,
    dimensionKey: String,
    barColor: (Int) -> Color,
) {
    val colors = DsTheme.colors
    // One entry per patent in response.patents order, so index i matches the bar color; null when
    // that patent lacks the key, and only the first matching dimension counts.
    val cells: List<CompareDimension?> =
        response.patents.map { patent -> patent.dimensions.firstOrNull { it.key.value == dimensionKey } }
    val scores = cells.mapNotNull { it?.score }
    // Null when no patent scores this key, since nulls are dropped first; all bars of the key
    // share this max.
    val groupMax = scores.maxOrNull()
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.row)) {
        // Label comes from the first patent that has this dimension, else the raw key
        val label = cells.firstOrNull { it != null }?.label ?: dimensionKey
        androidx.compose.material3.Text(
            text = label,
            color = colors.ink,
            style = androidx.compose.material3.MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        // Patents past the palette's end get colors.ink, e.g. 3 colors and 5 patents give ink to
        // bars 3 and 4.
        cells.forEachIndexed { i, cell -> DimensionBar(i, cell, groupMax, barColor(i)) }
    }
}
