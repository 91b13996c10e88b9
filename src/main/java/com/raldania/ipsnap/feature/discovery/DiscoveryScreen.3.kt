package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun LazyItemScope.techTreemapItem(
    state: DiscoveryViewModel.State,
    selectedCode: String,
    onOverflow: () -> Unit,
    canDrill: (DiscoveryViewModel.Node) -> Boolean,
    onNodeSelected: (String?) -> Unit,
    locateCode: String,
) {
    // Only these four fields reach the treemap. Clicks map back to the full node by code.
    val mapNodes = state.nodes.map {
        TreemapNode(
            code = it.code,
            name = it.name,
            count = it.count,
            isLegacy = it.isLegacy,
        )
    }
    TechTreemap(
        nodes = mapNodes,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .height(treemapCanvasHeight())
            .clip(RoundedCornerShape(DsRadius.card))
            .border(1.dp, DsTheme.colors.line, RoundedCornerShape(DsRadius.card)),
        selectedCode = selectedCode,
        onNodeClick = remember(onOverflow, state, canDrill, onNodeSelected, locateCode) {
            { node ->
                when {
                    // Overflow nodes are checked first, so they never go through the code lookup
                    // or change the selection.
                    node.overflowItems != null -> onOverflow()
                    else -> {
                        // If codes repeat, the first matching node wins.
                        val real = state.nodes.firstOrNull { it.code == node.code }
                        // A node selects only when drilling is off for the screen or for that
                        // node. Codes not found in state.nodes are ignored.
                        if (real != null && !(state.canDrill && canDrill(real))) {
                            // Clicking the located node again clears the selection.
                            onNodeSelected(if (locateCode == real.code) null else real.code)
                        }
                    }
                }
            }
        },
    )
}

@Composable
private fun LazyItemScope.strnewSegmentsItem(
    sections: List<DiscoveryViewModel.Node>,
    techExpanded: MutableState<Boolean>,
) {
    // The expand request only ever sets the flag to true. It never collapses.
    StrnewSegmentsSection(
        sections = sections,
        onExpandRequest = remember { { techExpanded.value = true } },
        modifier = Modifier.padding(top = DsSpace.section),
    )
}

@Composable
private fun LazyItemScope.axisTopItem(
    response: DiscoveryOverviewResponse,
    state: DiscoveryViewModel.State,
    onLocate: (code: String, name: String) -> Unit,
    onStrnewClick: () -> Unit,
) {
    AxisTopSection(
        axisTop = response,
        axis = state.axis.toAxisKind(),
        subscribedTech = state.subscribedTech,
        locatedCode = state.locateCode,
        onLocate = onLocate,
        modifier = Modifier.padding(top = DsSpace.section),
        onStrnewSectionClick = if (state.axis != DiscoveryViewModel.Axis.STRNEW) {
            // On the STRNEW axis null is passed instead, so that section gets no click handler.
            onStrnewClick
        } else {
            null
        },
    )
}

/**
 * This exhaustive when stops a new Axis case from compiling until it is mapped here.
 */
private fun DiscoveryViewModel.Axis.toAxisKind(): DiscoveryAxisKind = when (this) {
    DiscoveryViewModel.Axis.GEO -> DiscoveryAxisKind.GEO
    DiscoveryViewModel.Axis.NEC -> DiscoveryAxisKind.NEC
    DiscoveryViewModel.Axis.IPC -> DiscoveryAxisKind.IPC
    DiscoveryViewModel.Axis.CPC -> DiscoveryAxisKind.CPC
    DiscoveryViewModel.Axis.STRNEW -> DiscoveryAxisKind.STRNEW
}
