package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Drillable only at province level and only when the node's count is above zero.
 */
private fun geoReadoutDrillable(n: DiscoveryViewModel.Node, province: Boolean): Boolean =
    province && n.count > 0

/** NEC 产业变迁 tab：结构变迁(堆叠面积) + 体量×增速散点。 */
@Composable
private fun NecPane(
    ui: DiscoveryViewModel.State,
    onOpenNode: (DiscoveryViewModel.Node) -> Unit,
) {
    val c = DsTheme.colors
    val bands = remember(ui.necRows) { necBands(ui.necRows, c) }
    // 散点用色（与面积图同一 code→tint 映射；"其他" 不进散点）。
    val necCodeColor = remember(bands) {
        (bands ?: emptyList()).filter { it.code != "__other" }.associate { it.code to it.tint }
    }
    // 与 axisSeriesWindow 对齐的年份标签。
    val necYears = remember(bands, ui.axisSeriesWindow) {
        // Bands must be non-empty when non-null. One label per value in the first band keeps the
        // years in step with the points.
        bands?.let { necYears(ui.axisSeriesWindow, it.first().values.size) }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.section),
    ) {
        if (bands != null && necYears != null) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                    // The range shows the first and last year labels.
                    DiscoverySectionHeader("产业结构变迁", "${necYears.first()}–${necYears.last()}")
                    NecStructureChart(
                        bands = bands,
                        years = necYears,
                        modifier = Modifier.padding(horizontal = DsSpace.margin),
                    )
                }
            }
            // The scatter appears only when some band other than "__other" has a colour. It also
            // depends on bands existing.
            if (necCodeColor.isNotEmpty()) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                        DiscoverySectionHeader("体量 × 增速", "近一年")
                        NecScatterChart(
                            rows = ui.necRows,
                            codeColor = necCodeColor,
                            modifier = Modifier.padding(horizontal = DsSpace.margin),
                        )
                    }
                }
            }
        }
        ui.overview?.let { ov ->
            item {
                // When the code is not in ui.nodes, a Node with count 0 is built from the given
                // name, so the open callback still fires.
                AxisTopSection(ov, DiscoveryAxisKind.NEC, ui.subscribedTech, ui.locateCode) { code, name ->
                    (ui.nodes.firstOrNull { it.code == code }
                        ?: DiscoveryViewModel.Node(code, name, 0)).also(onOpenNode)
                }
            }
        }
    }
}
