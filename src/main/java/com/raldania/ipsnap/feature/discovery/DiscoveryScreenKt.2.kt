package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Technology pane: a lazy list of the treemap, captions, readout and axis cards,
// plus a sheet listing the strategic emerging industry segments.
@Composable
private fun TechPane(
  ui: DiscoveryViewModel.State,
  selectedLeaf: String?,
  onSelect: (String) -> Unit,
  onDrill: (DiscoveryViewModel.Node) -> Boolean,
  onOpenNode: (DiscoveryViewModel.Node) -> Unit,
  onOpenList: () -> Unit,
  onOpenAxisNode: (String, String) -> Unit,
) {
  val c = DsTheme.colors
  var showSegments by remember { mutableStateOf(false) }
  // A leaf the user picked wins; otherwise the highlight falls back to the located code. Treemap
  // still receives the raw selectedLeaf separately, so it can tell a user pick from a located one.
  val sel = selectedLeaf ?: ui.locateCode
  LazyColumn(Modifier.fillMaxSize()) {
    // While pending, one card replaces the treemap, captions and readout; the segment and axis
    // cards below still render.
    if (ui.pending) { item { ScopePendingCard(ui) } } else {
      item { Treemap(state = ui, selectedCode = sel, onOpenList = onOpenList, onDrill = onDrill, onSelect = onSelect, selectedNodeCode = selectedLeaf) }
      item {
        Column(
          Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
          verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        ) {
          if (ui.axis == DiscoveryViewModel.Axis.STRNEW) {
            val parent = ui.path.lastOrNull()
            // When drilled in, the caption names the last path node, by code if it has no name. At
            // the root it shows the fixed overall caption.
            Text(
              parent?.let { "${it.name ?: it.code} 下的大类，中国政策口径" } ?: "战略性新兴产业 9 门类 40 大类，中国政策口径",
              color = c.ink3,
              style = MaterialTheme.typography.labelSmall,
            )
          }
          // A blank note is skipped, not shown as an empty line.
          ui.note?.takeIf { it.isNotBlank() }?.let { note ->
            Text(note, color = c.ink3, style = MaterialTheme.typography.labelSmall)
          }
        }
      }
      item { TechReadout(ui, sel, onOpenNode) }
    }
    val strnewSegments = ui.overview?.strnewSegments
    if (!strnewSegments.isNullOrEmpty()) {
      item { StrnewSegmentsCard(strnewSegments, onOpenList = { showSegments = true }) }
    }
    val overview = ui.overview
    // A loaded overview with no axis entries shows a pending card where the axis list would go. A
    // null overview shows neither.
    if (overview != null && overview.axisTop.isEmpty()) {
      item { ScopePendingCard(ui, Modifier.padding(top = DsSpace.section)) }
    }
    ui.overview?.let { overview ->
      if (overview.axisTop.isNotEmpty()) {
        item {
          AxisTopList(
            overview = overview,
            state = ui,
            onOpenNode = onOpenAxisNode,
            onOpenList = onOpenList,
          )
        }
      }
    }
    // Trailing space below the last card
    item { Spacer(Modifier.height(DsSpace.section)) }
  }
  // The sheet sits outside the LazyColumn and reads the segments again on each composition. It
  // opens empty if the overview has since become null.
  if (showSegments) {
    StrnewSegmentsListSheet(
      segments = ui.overview?.strnewSegments.orEmpty(),
      onDismiss = { showSegments = false },
    )
  }
}
