/*
 * Builds two discovery panes as Compose lazy lists driven by DiscoveryViewModel.State, and defines
 * a province drill check. TechPane shows either a pending card or the treemap, caption and
 * readout, then adds segment and axis-top sections from ui.overview. A local showSegments flag
 * opens a sheet of segment rows. NecPane derives bands, a code-to-tint map and year labels from
 * necRows, each remembered against its inputs, and feeds them to a structure chart, a scatter
 * chart and an axis-top section. Apart from that flag, user actions leave only through the
 * callback parameters.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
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
    // The STRNEW axis gets its own wording whatever the scope is; other axes name the scope's
    // title.
    val isStrNew = state.axis == DiscoveryViewModel.Axis.STRNEW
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
        // Three-way body text: STRNEW comes first, then the China scope (refresh runs in hourly
        // shards, come back later), otherwise another scope that has not been reached yet, with a
        // hint to switch back to the China scope.
        Text(
            text = if (isStrNew) "分类名有了，件数还没有。"
                   else if (state.dbScope.isChina)
                       "预计算按「档 × 块」逐小时分片刷，一轮只跑一部分。过一阵再来。"
                   else "预计算按「档 × 块」逐小时分片刷，这一档还没轮到。\n先换回中国档，或过一阵再来。",
            color = c.ink2,
            style = MaterialTheme.typography.bodySmall,
        )
        // Only axes accepted by isTechAxis get this line, which says no blank treemap is drawn and
        // China-scope counts are not used in place of the missing ones.
        if (isTechAxis(state.axis)) {
            Text(
                text = "面积＝件数，件数没到就画不出图 —— 这里不摆一张空白 treemap，也不拿中国档的数顶替。",
                color = c.ink2,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The note is skipped when it is null or blank.
        state.note?.takeIf(String::isNotBlank)?.let { note ->
            Text(note, color = c.ink3, style = MaterialTheme.typography.labelSmall)
        }
    }
}

// Technology pane: a lazy list of the treemap, captions, readout and axis cards,
// plus a sheet listing the strategic emerging industry segments.
@Composable
internal fun TechPane(
  ui: DiscoveryViewModel.State,
  selectedLeaf: String?,
  onSelect: (String) -> Unit,
  onDrill: (DiscoveryViewModel.Node) -> Boolean,
  onOpenNode: (DiscoveryViewModel.Node) -> Unit,
  onOpenList: () -> Unit,
  onOpenAxisNode: (String, String) -> Unit,
) {
  val c = DsTheme.colors
  // Plain remember, so the sheet flag resets when TechPane leaves composition.
  var showSegments by remember { mutableStateOf(false) }
  // With no user selection, the located code acts as the selection, so the readout still
  // highlights something; the treemap receives both this value and the raw selectedLeaf.
  val sel = selectedLeaf ?: ui.locateCode
  LazyColumn(Modifier.fillMaxSize()) {
    // Pending replaces only the treemap, caption and readout; the segment and axis sections below
    // still render from overview.
    if (ui.pending) { item { ScopePendingCard(ui) } } else {
      // A null leaf from the treemap becomes an empty string, because onSelect takes a non-null
      // String.
      item { techTreemapItem(ui, sel, onOpenList, onDrill, { onSelect(it.orEmpty()) }, selectedLeaf) }
      item {
        Column(
          Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
          verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        ) {
          if (ui.axis == DiscoveryViewModel.Axis.STRNEW) {
            // The caption uses the deepest path entry: once drilled it names that parent (name,
            // else code); at the root it shows the fixed 9-category, 40-class caption.
            val parent = ui.path.lastOrNull()
            Text(
              parent?.let { "${it.name ?: it.code} 下的大类，中国政策口径" } ?: "战略性新兴产业 9 门类 40 大类，中国政策口径",
              color = c.ink3,
              style = MaterialTheme.typography.labelSmall,
            )
          }
          ui.note?.takeIf { it.isNotBlank() }?.let { note ->
            Text(note, color = c.ink3, style = MaterialTheme.typography.labelSmall)
          }
        }
      }
      item { TechReadout(ui, sel, onOpenNode) }
    }
    val strnewSegments = ui.overview?.strnewSegments
    // A null or empty segment list adds no section.
    if (!strnewSegments.isNullOrEmpty()) {
      item { StrnewSegmentsSection(strnewSegments, onAll = { showSegments = true }, Modifier.padding(top = DsSpace.section)) }
    }
    val overview = ui.overview
    // This check and the one below are complementary, so a non-null overview yields either this
    // pending card or the axis-top section, never both.
    if (overview != null && overview.axisTop.isEmpty()) {
      item { ScopePendingCard(ui, Modifier.padding(top = DsSpace.section)) }
    }
    ui.overview?.let { overview ->
      if (overview.axisTop.isNotEmpty()) {
        item {
          axisTopItem(
            response = overview,
            state = ui,
            onLocate = onOpenAxisNode,
            onStrnewClick = onOpenList,
          )
        }
      }
    }
    // Trailing space below the last card
    item { Spacer(Modifier.height(DsSpace.section)) }
  }
  // The sheet sits outside the LazyColumn and re-reads rows from overview, falling back to an
  // empty list; dismissing clears the flag.
  if (showSegments) {
    StrnewSegmentsListSheet(
      rows = ui.overview?.strnewSegments.orEmpty(),
      onDismiss = { showSegments = false },
    )
  }
}

/**
 * Drillable only at province level with a positive count; for example, count 0 gives false even
 * when province is true.
 */
internal fun geoReadoutDrillable(n: DiscoveryViewModel.Node, province: Boolean): Boolean =
    province && n.count > 0

/** NEC 产业变迁 tab：结构变迁(堆叠面积) + 体量×增速散点。 */
@Composable
internal fun NecPane(
    ui: DiscoveryViewModel.State,
    onOpenNode: (DiscoveryViewModel.Node) -> Unit,
) {
    val c = DsTheme.colors
    // Bands recompute only when necRows changes; a null result hides both charts.
    val bands = remember(ui.necRows) { necBands(ui.necRows, c) }
    // 散点用色（与面积图同一 code→tint 映射；"其他" 不进散点）。
    val necCodeColor = remember(bands) {
        (bands ?: emptyList()).filter { it.code != "__other" }.associate { it.code to it.tint }
    }
    // 与 axisSeriesWindow 对齐的年份标签。
    val necYears = remember(bands, ui.axisSeriesWindow) {
        // The number of year labels equals the first band's number of values; first() throws if a
        // non-null bands list is empty.
        bands?.let { necYears(ui.axisSeriesWindow, it.first().values.size) }
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.section),
    ) {
        // Both charts need bands and year labels; the scatter also needs at least one tint that is
        // not "__other".
        if (bands != null && necYears != null) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                    // The header range comes from the first and last year labels.
                    DiscoverySectionHeader("产业结构变迁", "${necYears.first()}–${necYears.last()}")
                    NecStructureChart(
                        bands = bands,
                        years = necYears,
                        modifier = Modifier.padding(horizontal = DsSpace.margin),
                    )
                }
            }
            if (necCodeColor.isNotEmpty()) {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                        DiscoverySectionHeader("体量 × 增速", "近一年")
                        NecScatterChart(
                            rows = ui.necRows,
                            tints = necCodeColor,
                            modifier = Modifier.padding(horizontal = DsSpace.margin),
                        )
                    }
                }
            }
        }
        // The axis-top section depends only on overview, so it still appears when the charts are
        // hidden.
        ui.overview?.let { ov ->
            item {
                // A clicked code is looked up in ui.nodes; if it is missing, a Node(code, name, 0)
                // is built, so onOpenNode always receives a node.
                AxisTopSection(ov, DiscoveryAxisKind.NEC, ui.subscribedTech, ui.locateCode, onOpenNode = { code, name ->
                    (ui.nodes.firstOrNull { it.code == code }
                        ?: DiscoveryViewModel.Node(code, name, 0)).also(onOpenNode)
                })
            }
        }
    }
}
