/*
 * Renders a node's statistics dashboard: a top bar with a subscribe action, a header tile with
 * subtitle, and a lazy column whose body depends on the view model's state. NodeDashboardContent
 * reads that state and passes it to NodeDashboardItem, which picks in order a shimmering skeleton,
 * a member veil over sample data, the real response, or a failure with retry. Every section helper
 * takes a redact flag that covers numbers with placeholder blocks, so the skeleton and veiled
 * preview share the real layout. Dialog, sheet and detail visibility live in caller-owned
 * MutableState<Boolean> holders flipped through small setters. Pure helpers turn axis codes,
 * shares, quota periods and snapshot strings into display text.
 */
package com.raldania.ipsnap.feature.discovery

import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.generated.model.DiscoveryMeta
import com.raldania.ipsnap.generated.model.DiscoveryNodeResponse
import com.raldania.ipsnap.generated.model.NodeTechMixLevel
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DeltaTone
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.StatusKind
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer
import kotlin.math.abs

// Item content for the dashboard's loading, load-gate, response and failure states,
// plus the subscribe dialog's title, text and buttons and the sheet's confirm button.
// Used here, declared in other parts:
//   private fun setDialogVisible(state: MutableState<Boolean>, z: Boolean)
//   private fun setSheetVisible(state: MutableState<Boolean>, z: Boolean)
//   private fun setDetailVisible(state: MutableState<Boolean>, z: Boolean)
//   private fun sampleNode(seed: String): NodeUi
//   private fun NodeSections(ui: NodeUi, redact: Boolean)
//   private fun MethodLink(onRead: () -> Unit)
//   private fun MemberVeilBox(gate: NodeDashboardViewModel.LoadGate, tier: String, onAction: () -> Unit, content: @Composable (Boolean) -> Unit)
//   private fun FailureState(failure: NodeDashboardViewModel.Failure, onRetry: () -> Unit)
//   private fun dashboardState(state: State<NodeDashboardViewModel.State>): NodeDashboardViewModel.State

@Composable
internal fun LazyItemScope.NodeDashboardItem(
    session: Session,
    onGateAction: () -> Unit,
    response: DiscoveryNodeResponse?,
    vm: NodeDashboardViewModel,
    taxonomyCode: String,
    name: String,
    scopeCode: String,
    s: State<NodeDashboardViewModel.State>,
    cravingKey: String,
    detailVisible: MutableState<Boolean>,
) {
    // The branches are tested in order, so loading beats a gate, a gate beats data, and data beats
    // a failure; when none holds the item draws nothing. Each read goes through dashboardState, so
    // the item recomposes whenever the view model publishes a new state.
    when {
        // While loading, a sample node seeded by cravingKey, or by name when that is blank, is
        // drawn fully redacted under a shimmer. NodeDashboardContent passes the page title as
        // cravingKey and the node code as name.
        dashboardState(s).loading -> Box(Modifier.fillMaxWidth().shimmer()) {
            NodeSections(sampleNode(cravingKey.ifBlank { name }), true)
        }
        // Redaction is chosen by the veil: on API 31+ the sample is blurred and receives
        // redact=false, while older APIs cannot blur and so pass redact=true to hide the numbers
        // behind placeholders.
        dashboardState(s).loadGate != null -> MemberVeilBox(dashboardState(s).loadGate!!, session.tier, onGateAction) { redact ->
            NodeSections(sampleNode(cravingKey.ifBlank { name }), redact)
        }
        // Real data gets the sections plus the method link; the link exists only in this branch,
        // so the method sheet is only reachable once a response is present.
        response != null -> Column(verticalArrangement = Arrangement.spacedBy(DsSpace.page)) {
            NodeSections(NodeUi(response), false)
            // The callback is remembered without keys, so one lambda is reused across
            // recompositions; it only raises detailVisible, and NodeDashboardContent opens the
            // method sheet from that flag.
            MethodLink(remember { { setDetailVisible(detailVisible, true) } })
        }
        // Retry reloads with the same three identifiers the screen was opened with (axis, code and
        // scope in the caller); FailureState shows the button only for retryable failures.
        dashboardState(s).failure != null -> FailureState(dashboardState(s).failure!!) { vm.load(taxonomyCode, name, scopeCode) }
    }
}

@Composable
internal fun SubscribeDialogTitle(target: TechSubscribeTarget) {
    Text("订阅「${target.name}」")
}

@Composable
internal fun SubscribeDialogText(target: TechSubscribeTarget) {
    Text(target.scopeNote + "\n\n订阅后，这个范围里的新增与异动会进入你的动态；移除订阅在「关注 › 领域」。")
}

@Composable
internal fun SubscribeConfirmButton(
    vm: NodeDashboardViewModel,
    target: TechSubscribeTarget,
    onSubscribed: () -> Unit,
    dialogVisible: MutableState<Boolean>,
) {
    // The lambda is rebuilt only when the view model, target or callback changes, and it hides the
    // dialog before starting the request so the dialog is gone while the subscription runs.
    TextButton(onClick = remember(vm, target, onSubscribed) {
        {
            setDialogVisible(dialogVisible, false)
            // onSubscribed is handed to vm.subscribe, which decides when to invoke it; this button
            // never calls it directly.
            vm.subscribe(target.name, target.taxonomy, target.code, target.level, onSubscribed)
        }
    }) {
        Text("订阅")
    }
}

@Composable
internal fun SubscribeDismissButton(dialogVisible: MutableState<Boolean>) {
    // Cancelling only hides the dialog; no view-model call is made.
    TextButton(onClick = remember { { setDialogVisible(dialogVisible, false) } }) {
        Text("取消")
    }
}

@Composable
private fun SheetConfirmButton(onConfirm: () -> Unit, sheetVisible: MutableState<Boolean>) {
    TextButton(onClick = remember(onConfirm) {
        {
            // The sheet is hidden before the confirm action runs, so the action sees the sheet
            // already closed.
            setSheetVisible(sheetVisible, false)
            onConfirm()
        }
    }) {
        Text("确定")
    }
}

/**
 * Reading value inside a composable registers the read, so callers recompose on each new state.
 */
private fun dashboardState(state: State<NodeDashboardViewModel.State>): NodeDashboardViewModel.State = state.value

/**
 * Each of the three setters writes z into the holder it is given; a write to a MutableState
 * schedules recomposition of everything that reads it.
 */
private fun setDialogVisible(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setSheetVisible(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun setDetailVisible(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

// Draws the icon or code tile, the title row with its scope chip, and an optional subtitle.
@Composable
internal fun NodeHeader(
    code: String,
    codeIsClassification: Boolean,
    title: String,
    scopeKey: String,
    subtitle: String?,
) {
    val c = DsTheme.colors
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block), verticalAlignment = Alignment.CenterVertically) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(46.dp).clip(RoundedCornerShape(DsRadius.icon))
                .background(Brush.linearGradient(listOf(c.ph.copy(alpha = 0.30f), c.sur2))),
        ) {
            // Classification codes are printed inside the 46dp tile, shrunk to 11sp past four
            // characters; other axes show the hub icon instead.
            if (codeIsClassification) {
                Text(
                    text = code,
                    style = DsText.identifier.copy(
                        // Codes longer than 4 characters get a smaller size to fit the fixed tile.
                        fontSize = if (code.length > 4) 11.sp else 13.sp,
                    ),
                    color = c.ph,
                    maxLines = 1,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = DsSpace.tight),
                )
            } else {
                Icon(painter = painterResource(R.drawable.ic_hub_filled), contentDescription = null, tint = c.ph, modifier = Modifier.size(22.dp))
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.hair), modifier = Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.CenterVertically) {
                // weight with fill=false lets a short title take only its own width so the chip
                // sits right after it, while a long title shrinks to leave room and ellipsizes
                // after two lines.
                Text(title, style = MaterialTheme.typography.titleLarge, color = c.ink, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(weight = 1f, fill = false))
                // The chip shows the title of the DbScope whose key matches exactly; an unknown
                // key is printed raw.
                val scope = DiscoveryViewModel.DbScope.entries.firstOrNull { it.key == scopeKey }
                Text((scope?.title) ?: scopeKey, style = DsText.identifier.copy(fontSize = 11.sp), color = c.ink3, maxLines = 1, modifier = Modifier.clip(RoundedCornerShape(50)).background(c.sur2).padding(horizontal = DsSpace.snug, vertical = DsSpace.hair))
            }
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = c.ink2) }
        }
    }
}

/**
 * Human-readable subtitle for a node's [axis] and [code], or null for axes
 * without one. Outside the "cn" [dbScope], the nec and strnew subtitles are
 * marked as using the Chinese policy scope.
 */
internal fun nodeSubtitle(
    axis: String,
    code: String,
    dbScope: String,
    name: String,
    legacy: Boolean = false,
): String? {
    // Inside the "cn" scope the suffix is empty, so nec yields "行业门类，国民经济"; any other scope
    // appends "（中国政策口径）". Only the nec and strnew branches use it.
    val scopeWord = if (dbScope == "cn") "" else "（中国政策口径）"
    // Axes match exactly. strnew depth 2 or more reads 大类, lower reads 门类. A geo code counts as a
    // province only if non-empty and all digits, and a blank name is filtered out so no trailing
    // space is left; an empty code falls to the country branch.
    return when (axis) {
        "domain" -> "领域预设"
        "tech" ->
            // Legacy codes are labelled as historical instead of by level.
            if (legacy) "技术领域，IPC $code（历史码）" else "技术领域，${techLevelLabel("ipc", techDepth("ipc", code))} $code"
        "cpc" ->
            if (legacy) "技术领域，CPC $code（历史码）" else "技术领域，${techLevelLabel("cpc", techDepth("cpc", code))} $code"
        "nec" -> "行业门类，国民经济$scopeWord" // the code itself is not shown
        "geo" ->
            // All-digit codes are Chinese provinces shown by name; other codes are applicant countries.
            if (code.isNotEmpty() && code.all { it.isDigit() }) listOf("地域，中国省级", name)
                .filter { it.isNotBlank() }.joinToString(" ")
            else "地域，申请人所属国 $code"
        "strnew" -> "产业赛道，战新${if (techDepth("strnew", code) >= 2) "大类" else "门类"}$scopeWord"
        else -> null // no subtitle for other axes
    }
}

@Composable
private fun NodeSections(ui: NodeUi, redact: Boolean) {
    val colors = DsTheme.colors
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.page)) {
        // Section order is fixed. The trend section is skipped when there are no points,
        // distribution sections vanish when their rows are empty, and the share sections when
        // their value is null.
        if (ui.trend.isNotEmpty()) {
            Section("存量与趋势", ui.verdicts?.stockYear, redact) {
                // Total, year-on-year chip and the yearly bars.
                nodeSectionsContent(ui, redact, colors)
            }
        }
        // mono switches the percentage column to the smaller stat style when the technology mix is
        // at group level.
        DistSection("技术构成", ui.techMix, colors.ph, redact,
            mono = ui.techMixLevel == NodeTechMixLevel.group, verdict = ui.verdicts?.techMix)
        DistSection("地域构成", ui.geoMix, colors.cyan, redact, verdict = ui.verdicts?.geoMix)
        // Subject bars take a colour per known subject label from subjectPalette; labels missing
        // from the map fall back to cyan.
        DistSection("主体构成", ui.subjectMix, colors.cyan, redact, colorFor = subjectPalette(colors), verdict = ui.verdicts?.subjectMix)
        LegalSection(ui.legalMix, redact, ui.verdicts?.legalMix)
        TopApplicantsSection(ui.topApplicants, redact, ui.verdicts?.topApplicants)
        // Share sections are only shown when their value is present.
        if (ui.green != null) ShareSection("绿色技术占比", ui.green, colors.jade, redact, ui.verdicts?.greenShare)
        DistSection("战新赛道", ui.strnewMix, colors.violet, redact, verdict = ui.verdicts?.strnewMix)
        if (ui.family != null) ShareSection("同族布局", ui.family, colors.cyan, redact, ui.verdicts?.familyLayout)
    }
}

@Composable
private fun Section(title: String, verdict: String?, redact: Boolean, stat: String? = null,
                    content: @Composable () -> Unit) {
    val c = DsTheme.colors
    // The layout is title with an optional headline stat, then the body, then an optional verdict
    // under an accent rule.
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.Top) {
            // Title and stat are aligned by baseline so the two text styles share one line; only
            // the stat is placeholdered when redacting.
            Text(title, style = MaterialTheme.typography.titleSmall,
                color = c.ink, fontWeight = FontWeight.Bold, modifier = Modifier.alignByBaseline())
            if (stat != null) Text(stat, style = DsText.statSmall, color = c.ink,
                modifier = Modifier.alignByBaseline().placeholder(redact, DsSkeleton.color))
        }
        content()
        // A null or blank verdict draws neither the rule nor the text.
        if (!verdict.isNullOrBlank()) {
            // A thin accent rule followed by the verdict text.
            Row(verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                modifier = Modifier.height(IntrinsicSize.Min)) {
                // The row's IntrinsicSize.Min height lets this 3dp rule's fillMaxHeight match the
                // verdict text's height.
                Box(Modifier.width(3.dp).fillMaxHeight().clip(RoundedCornerShape(2.dp))
                    .background(c.ph))
                Text(verdict, style = MaterialTheme.typography.bodyMedium, color = c.ink2)
            }
        }
    }
}

/** A section listing the rows as relative bars, headed by the first row's share. */
@Composable
private fun DistSection(title: String, rows: List<NodeSlice>, tint: Color, redact: Boolean,
                        mono: Boolean = false, colorFor: Map<String, Color>? = null, verdict: String?) {
    // The headline stat is just the first row's share; an empty list returns before anything is
    // drawn, so the section disappears.
    val total = rows.firstOrNull() ?: return
    val c = DsTheme.colors
    Section(title, verdict, redact, CnNumber.percentSmart(total.share)) {
        Column {
            // Bars are scaled to the largest count, not to share. Counts 40 and 10 give widths
            // 1.0 and 0.25. The floor of 1 keeps the division defined when every count is 0, and
            // all bars are then empty.
            val max = rows.maxOf { it.count.toLong() }.coerceAtLeast(1L)
            rows.forEach { s ->
                val frac = s.count.toFloat() / max
                // With per-label colours the track stays neutral; otherwise it is a faint tint of the bar.
                val barFill = colorFor?.get(s.label) ?: tint
                val trackColor = if (colorFor != null) c.bdSub else barFill.copy(alpha = 0.16f)
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                    Text(s.label, style = DsText.label, color = c.ink, modifier = Modifier.width(56.dp),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                    // The track fills the full width and the bar is drawn over it at frac of that
                    // width, both 10dp high.
                    BoxWithConstraints(Modifier.weight(1f).height(10.dp)) {
                        Box(Modifier.fillMaxSize().clip(RoundedCornerShape(3.dp)).background(trackColor))
                        Box(Modifier.fillMaxWidth(frac).fillMaxHeight().clip(RoundedCornerShape(3.dp))
                            .background(barFill))
                    }
                    val share = CnNumber.percentSmart(s.share)
                    // The share column has a fixed 86dp width and clips, so varying text lengths
                    // never shift where the bars start.
                    Text(share, style = if (mono) DsText.statSmall else DsText.stat, color = c.ink3,
                        modifier = Modifier.width(86.dp).placeholder(redact, DsSkeleton.color),
                        maxLines = 1, overflow = TextOverflow.Clip)
                }
            }
        }
    }
}

/** Single-series share bar card. */
@Composable
private fun ShareSection(title: String, share: Double, tint: Color, redact: Boolean, verdict: String?) {
    // The same share drives both the headline stat and the bar.
    Section(title, verdict, redact, CnNumber.percentSmart(share)) {
        ShareBar(
            ratio = share,
            tint = tint,
            height = 12.dp,
            redact = redact,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

// ── Top applicants section ─────────────────────────────────
@Composable
private fun TopApplicantsSection(rows: List<NodeSlice>, redact: Boolean, verdict: String?) {
    // An empty list draws nothing; the first row is passed on as the reference that every bar is
    // scaled against.
    val max = rows.firstOrNull() ?: return
    val d = DsTheme.colors
    Section("龙头 Top 5", verdict, redact) {
        TopApplicantsList(rows, d, max, redact)
    }
}

@Composable
private fun ShareBar(
    ratio: Double,
    tint: Color,
    height: Dp,
    redact: Boolean,
    modifier: Modifier = Modifier,
) {
    val d = DsTheme.colors
    // Non-finite ratios count as 0 and the rest is clamped: 1.4 draws a full bar and -0.2 an empty
    // one.
    val safe = (if (ratio.isFinite()) ratio else 0.0).coerceIn(0.0, 1.0).toFloat()
    Box(
        modifier
            .height(height)
            .clip(RoundedCornerShape(50))
            .background(d.neutralFill),
    ) {
        // A non-empty bar is never narrower than it is tall.
        Box(
            Modifier
                .then(if (safe > 0f) Modifier.widthIn(min = height) else Modifier)
                .fillMaxWidth(safe)
                .fillMaxHeight()
                .clip(RoundedCornerShape(50))
                .background(if (redact) DsSkeleton.color else tint),
        )
    }
}

/** 前五名申请人列表；份额条按第一名的份额归一。 */
@Composable
private fun TopApplicantsList(list: List<NodeSlice>, colors: DsColors, top: NodeSlice, redact: Boolean) {
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // At most five rows are listed; ranks 1 to 3 get the accent colour for both number and
        // bar, later ranks a muted one.
        list.take(5).forEachIndexed { i, a ->
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row), verticalAlignment = Alignment.Top) {
                Text(
                    "${i + 1}", modifier = Modifier.width(18.dp), color = if (i < 3) colors.ph else colors.ink3,
                    fontWeight = FontWeight.Black, style = DsText.numberSmall,
                )
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            a.label,
                            modifier = Modifier.weight(1f).placeholder(redact, DsSkeleton.color),
                            color = colors.ink,
                            style = MaterialTheme.typography.bodyLarge,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        Text(
                            "${CnNumber.exact(a.count)} 件",
                            modifier = Modifier.padding(start = DsSpace.row).placeholder(redact, DsSkeleton.color),
                            color = colors.ink3,
                            style = DsText.numberSmall,
                        )
                    }
                    // Bars are scaled to the first row: with top share 0.20, a row at 0.05 fills
                    // 0.25 of the width. The 1e-4 floor keeps the divisor positive when the top
                    // share is 0, and a row above the top is clamped full by ShareBar.
                    ShareBar(a.share / maxOf(top.share, 1e-4), if (i < 3) colors.ph else colors.ph.copy(alpha = 0.55f), 5.dp, redact, Modifier.fillMaxWidth())
                }
            }
        }
    }
}

@Composable
private fun LegalSection(rows: List<NodeSlice>, redact: Boolean, verdict: String?) {
    // An empty list draws no section at all.
    val top = rows.firstOrNull() ?: return
    val colors = DsTheme.colors
    // 优先取「有效」那一行，没有就退回第一行。
    val valid = rows.firstOrNull { it.label.contains("有效") } ?: top
    // valid only drives the verdict note under the bar, not the bar or legend.
    Section("法律健康度", verdict, redact) {
        LegalSectionBody(rows, redact, valid, colors)
    }
}

@Composable
private fun LegalSectionBody(rows: List<NodeSlice>, redact: Boolean, valid: NodeSlice, colors: DsColors) {
    // Only rows whose label contains 有效, 审中 or 失效 get a segment, tested in that order; other rows
    // are dropped from the bar but keep a legend entry in ink4. When nothing matches, a single
    // grey "-" segment fills the bar.
    DsSegmentedBar(
        modifier = Modifier.fillMaxWidth().height(10.dp),
        segments = rows.mapNotNull { s ->
            val c = when {
                s.label.contains("有效")  -> colors.ink
                s.label.contains("审中")  -> colors.ink3
                s.label.contains("失效")  -> colors.ph
                else                        -> return@mapNotNull null
            }
            DsSeg(s.label, s.share, c)
        }.ifEmpty { listOf(DsSeg("-", 1.0, colors.ink4)) },
    )
    // The legend uses the same colour order and shows count plus share rounded to a whole percent,
    // so share 0.724 reads "72%"; String.format uses the default locale.
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.group)) {
        rows.forEach { s ->
            Legend(
                color   = when {
                    s.label.contains("有效")    -> colors.ink
                    s.label.contains("审中")    -> colors.ink3
                    s.label.contains("失效")    -> colors.ph
                    else                       -> colors.ink4
                },
                label   = CnNumber.exact(s.count) + " 件 · " + "%.0f%%".format(s.share * 100),
                colors  = colors,
            )
        }
    }
    when {
        // The thresholds are inclusive: 0.85 is Good, 0.72 is Warn and 0.59 is Bad. The note text
        // is placeholdered when redacting.
        valid.share >= 0.85 -> Note("有效率 " + "%.0f%%".format(valid.share * 100) + "。对该节点发证数量的判断可靠性较好。",       Sev.Good, colors, redact)
        valid.share >= 0.60 -> Note("有效率 " + "%.0f%%".format(valid.share * 100) + "。节点内存在较多审中/失效专利，申请占比仅反映「发证了多少」，不代表「现在还活着多少」。", Sev.Warn, colors, redact)
        else                -> Note("有效率仅 " + "%.0f%%".format(valid.share * 100) + "。节点内大部分专利已失效或审中，上面占比排名仅作地位参考，不宜跟真实活跃度混为一谈。", Sev.Bad, colors, redact)
    }
}


/** 分段条的一段：标签、占比与颜色。 */
private data class DsSeg(val label: String, val share: Double, val color: Color)

/** 横向分段条：各段按占比分宽，依次排开；占比为 0 的段不画。 */
@Composable
private fun DsSegmentedBar(modifier: Modifier, segments: List<DsSeg>) {
    /**
     * Clipping the row rounds only the outer ends; inner segment borders stay square.
     */
    Row(modifier.clip(RoundedCornerShape(50))) {
        // Non-positive shares are filtered because Compose's weight must be positive. Weights are
        // relative, so shares 0.5 and 0.25 fill two thirds and one third of the bar even though
        // they do not sum to 1.
        segments.filter { it.share > 0.0 }.forEach { s ->
            Box(Modifier.weight(s.share.toFloat()).fillMaxHeight().background(s.color))
        }
    }
}

/** 图例：色点 + 文字。 */
@Composable
private fun Legend(color: Color, label: String, colors: DsColors) {
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.tight), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(8.dp).clip(RoundedCornerShape(50)).background(color))
        Text(label, color = colors.ink2, style = MaterialTheme.typography.labelSmall)
    }
}

/** 判断的轻重：好 / 提醒 / 差。 */
private enum class Sev { Good, Warn, Bad }

/** 带色条的判断文字，色条按轻重取色。 */
@Composable
private fun Note(text: String, sev: Sev, colors: DsColors, redact: Boolean) {
    // Severity picks the rule colour: jade for Good, amber for Warn, coral for Bad.
    val bar = when (sev) {
        Sev.Good -> colors.jade
        Sev.Warn -> colors.amber
        Sev.Bad -> colors.coral
    }
    // IntrinsicSize.Min lets the 3dp rule stretch to the text's height.
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row), modifier = Modifier.height(IntrinsicSize.Min)) {
        Box(Modifier.width(3.dp).fillMaxHeight().clip(RoundedCornerShape(2.dp)).background(bar))
        Text(text, color = colors.ink2, style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.placeholder(redact, DsSkeleton.color))
    }
}

/**
 * Labels match exactly, and several synonyms share one colour, such as 企业 and 工矿企业 both mapping to
 * cyan.
 */
private fun subjectPalette(ds: DsColors): Map<String, Color> = mapOf(
    "工矿企业" to ds.cyan,
    "企业" to ds.cyan,
    "大专院校" to ds.violet,
    "院校" to ds.violet,
    "高校" to ds.violet,
    "科研单位" to ds.ph,
    "科研机构" to ds.ph,
    "个人" to ds.ink3,
    "机关团体" to ds.treemap.last(),
)

@Composable
private fun legalTint(label: String): Color = when {
    // Conditions are tested in order and the first match wins, so a label containing both 失效 and
    // 有效 gets the invalid colour.
    label.contains("失效") || label.contains("届满") -> StatusKind.INVALID.color
    label.contains("在审") || label.contains("审中") -> StatusKind.PENDING.color
    label.contains("有效") -> StatusKind.VALID.color
    else -> DsTheme.colors.ink3
}

/**
 * 主机映射行的染色: 仅当 [labelColors] 提供了该标签的专属色才用它, 否则回落 [base]。
 * 唯一例外: 标签恰为 "其他" 时用中性灰 ink3。
 */
private fun rowTint(
    label: String,
    base: Color,
    labelColors: Map<String, Color>?,
    ds: DsColors,
): Color {
    // A map entry wins even for "其他"; ink3 is used only when the map has no entry for that label.
    labelColors?.get(label)?.let { return it }
    if (label == "其他") return ds.ink3
    return base
}

// The trend chart: a bar for each point, the guide lines, the axis labels and the
// tap or drag selection with its value bubble.
@Composable
internal fun TrendChart(points: List<Pair<String, Long>>, redact: Boolean) {
    val c = DsTheme.colors
    // The selection is keyed on points, so a new series starts with nothing selected.
    val selected = remember(points) { mutableStateOf<Int?>(null) }
    // The scale top is the largest count, floored at 1, so an empty or all-zero series still
    // divides without error.
    val max = (points.maxOfOrNull { it.second } ?: 1L).coerceAtLeast(1L)
    val h = 180.dp
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
        Box(Modifier.fillMaxWidth().height(h)) {
            // Three guide lines sit at the top, middle and bottom; the 44dp end padding leaves
            // room for the axis label column.
            Canvas(Modifier.fillMaxSize().padding(end = 44.dp)) {
                listOf(0f, 0.5f, 1f).forEach { f ->
                    val y = size.height * f
                    drawLine(c.line, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
                }
            }
            // A tap maps x to a bar by x / width × count: width 300px, 10 points, tap at 145 gives
            // 4.83, so bar 4. Tapping the selected bar clears it; dragging selects without
            // toggling. The clamp keeps edge touches in range, and keying pointerInput on points
            // restarts detectors with the new list.
            Row(
                Modifier.fillMaxSize().padding(end = 44.dp)
                    .pointerInput(points) { detectTapGestures { off -> if (points.isEmpty()) return@detectTapGestures; val i = (off.x / size.width * points.size).toInt().coerceIn(0, points.size - 1); selected.value = if (selected.value == i) null else i } }
                    .pointerInput(points) { detectHorizontalDragGestures { ch, _ -> if (points.isEmpty()) return@detectHorizontalDragGestures; selected.value = (ch.position.x / size.width * points.size).toInt().coerceIn(0, points.size - 1) } },
                horizontalArrangement = Arrangement.spacedBy(if (points.size > 16) 1.dp else 3.dp),
                verticalAlignment = Alignment.Bottom) {
                // Bars share the width equally, with 1dp gaps above 16 points and 3dp otherwise.
                points.forEachIndexed { i, p ->
                    val v = (p.second.toFloat() / max).coerceIn(0f, 1f)
                    // While any bar is selected, the others fade to 0.45 alpha.
                    val barAlpha = if (selected.value != null && selected.value != i) 0.45f else 1f
                    // Height is h × v, and positive counts get at least 2dp so tiny values stay
                    // visible; zero counts draw nothing. The latest bar is full accent, earlier
                    // ones 0.28, and redaction paints all of them grey.
                    Box(Modifier.weight(1f).height(if (p.second > 0L) (h * v).coerceAtLeast(2.dp) else 0.dp).alpha(barAlpha)
                        .clip(RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp))
                        .background(if (redact) DsSkeleton.color else if (i == points.lastIndex) c.ph else c.ph.copy(alpha = 0.28f)))
                }
            }
            Column(Modifier.fillMaxHeight().align(Alignment.CenterEnd).width(44.dp),
                verticalArrangement = Arrangement.SpaceBetween, horizontalAlignment = Alignment.End) {
                // SpaceBetween spreads the labels top to bottom as max, max/2 and 0; max/2 is
                // integer division, so max 7 gives 7, 3 and 0.
                listOf(max, max / 2, 0L).forEach { v -> Text(CnNumber.compact(v), Modifier.placeholder(redact, DsSkeleton.color), color = c.ink3, maxLines = 1, style = DsText.identifier.copy(fontSize = 11.sp)) }
            }
            val sel = selected.value
            // The range check drops a stale index, and the bubble is hidden entirely while
            // redacting.
            if (sel != null && sel in points.indices && !redact) {
                // The index maps linearly onto -1..1: the first bar aligns left and the last
                // right; with 5 points, index 2 gives 0, centred. A single point is centred.
                val bias = if (points.size <= 1) 0f else -1f + 2f * sel / (points.size - 1)
                Column(Modifier.align(BiasAlignment(bias, -1f)).clip(RoundedCornerShape(DsRadius.tag)).background(c.sur2)
                    .padding(horizontal = DsSpace.row, vertical = DsSpace.tight), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) { Text(points[sel].first, color = c.ink3, style = DsText.identifier.copy(fontSize = 11.sp)); Text("${CnNumber.compact(points[sel].second)} 件", color = c.ink, fontWeight = FontWeight.SemiBold, style = DsText.numberSmall) }
            }
        }
    }
}

/** 末两点的同比；点数不足或前值不为正时返回 null。 */
internal fun yoy(points: List<Pair<String, Long>>): Double? {
    if (points.size < 2) return null
    val last = points[points.size - 1].second
    val prev = points[points.size - 2].second
    if (prev <= 0L) return null
    // With prev 80, last 100 gives 0.25 and last 60 gives -0.25; a prev of zero or below returned
    // null above, so there is no division by zero.
    return (last - prev).toDouble() / prev
}

@Composable
internal fun YoyChip(ratio: Double, redact: Boolean, modifier: Modifier = Modifier) {
    val c = DsTheme.colors
    // A magnitude under 0.0005 shows 持平 instead of a percentage.
    val flat = abs(ratio) < 0.0005
    // 持平用中性文字色，其余用 DeltaTone.NEUTRAL 的颜色。
    val delta = if (flat) c.neutralText else DeltaTone.NEUTRAL.color
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight), verticalAlignment = Alignment.Top) {
        Text("同比", Modifier.alignByBaseline(), color = c.ink3, style = MaterialTheme.typography.labelMedium)
        // 与「同比」按 baseline 对齐。
        Text(
            if (flat) "持平" else CnNumber.percent(ratio),
            modifier = Modifier.alignByBaseline().clip(RoundedCornerShape(DsRadius.tag))
                .background(delta.copy(alpha = 0.14f)).padding(horizontal = DsSpace.snug, vertical = 2.dp)
                .placeholder(redact, DsSkeleton.color),
            color = delta, fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = DsText.numberSmall,
        )
    }
}

/** 「怎么算的」入口；点开方法论面板。 */
@Composable
private fun MethodLink(onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            // 命中区垂直尽量按到 ≥44
            .heightIn(min = 44.dp)
            .padding(horizontal = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("怎么算的", color = c.ph, style = MaterialTheme.typography.bodyMedium)
        // The chevron is decorative, so it has no content description; the text carries the
        // meaning.
        Icon(painterResource(R.drawable.ic_chevron_right), null, Modifier.size(14.dp), tint = c.ph)
    }
}

/** 方法论面板：逐项列出接口返回的统计口径。 */
@Composable
internal fun NodeMethodSheet(meta: DiscoveryMeta, onDismiss: () -> Unit) {
    val c = DsTheme.colors
    DsSheet(onDismiss = onDismiss) {
        NodeMethodSheetContent(c, meta)
    }
}

/** 「怎么算的」：逐项展示接口返回的统计口径。 */
@Composable
private fun ColumnScope.NodeMethodSheetContent(
    colors: DsColors,
    meta: DiscoveryMeta,
) {
    // The content scrolls so long notes still fit inside the sheet.
    Column(
        modifier = Modifier
            .verticalScroll(rememberScrollState())
            .padding(horizontal = DsSpace.margin)
            .padding(bottom = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Text("怎么算的", style = MaterialTheme.typography.titleLarge, color = colors.ink, fontWeight = FontWeight.Bold)
        // Scope and unit are always listed; the denominator, coverage, truncation, note and
        // snapshot rows appear only when present.
        MethodRow(label = "口径", value = meta.scope)
        MethodRow(label = "计数单位", value = meta.unit)
        // The denominator is printed as an exact number followed by the unit.
        meta.denominator?.let { MethodRow(label = "分母", value = "${CnNumber.exact(it)} ${meta.unit}") }
        meta.coverage?.takeIf { it.isNotBlank() }?.let { MethodRow(label = "覆盖", value = it) }
        if (meta.truncated) MethodRow(label = "截断", value = "统计条目已达上限，本页只列前若干名，不是全部")
        meta.note?.takeIf { it.isNotBlank() }?.let { MethodRow(label = "补充", value = it) }
        // The snapshot row appears only when ymd can parse asOf.
        ymd(meta.asOf)?.let { MethodRow(label = "快照", value = it) }
    }
}

@Composable
private fun MethodRow(label: String, value: String) {
    val colors = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
        Text(label, style = MaterialTheme.typography.labelMedium, color = colors.ink3, fontWeight = FontWeight.Bold)
        Text(value, style = MaterialTheme.typography.bodyMedium, color = colors.ink2)
    }
}

/** "20250402" → "2025-04-02"；接不出就返回 null，不展示。 */
private fun ymd(raw: String?): String? {
    // A null or empty input yields null, and the snapshot row is skipped.
    val s = raw?.takeIf { it.isNotEmpty() } ?: return null
    return when {
        // Eight digits are split 4-2-2 and joined with hyphens.
        s.length == 8 && s.all { it.isDigit() } -> "${s.substring(0, 4)}-${s.substring(4, 6)}-${s.substring(6, 8)}"
        // A string of ten or more characters keeps its first ten, so an ISO timestamp keeps its
        // date part; anything else, including eight characters that are not all digits, yields
        // null.
        s.length >= 10 -> s.substring(0, 10) // ISO 前缀
        else -> null
    }
}

// ---------------------------------------------------------------------------
// MEMBER-FEATURE GATE — BLUR VEIL
// ---------------------------------------------------------------------------

/**
 * Renders [content] under a veil plus an upgrade gate: a gold crown, the gate
 * title, an upgrade button and an optional reset hint. The content is blurred
 * on API 31+; [content] receives `true` when it is drawn un-blurred (older
 * APIs, where blur is unsupported).
 */
@Composable
private fun MemberVeilBox(
    gate: NodeDashboardViewModel.LoadGate,
    tier: String?,
    onUpgrade: () -> Unit,
    content: @Composable (unblurred: Boolean) -> Unit,
) {
    val colors = DsTheme.colors
    // VERSION_CODES.S is API 31; Modifier.blur has no visual effect below it.
    val blurSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    Box(Modifier.fillMaxWidth()) {
        // The gated content, blurred on API 31+; older APIs render it un-blurred.
        Box(
            modifier = if (blurSupported) Modifier.fillMaxWidth().blur(4.dp) else Modifier.fillMaxWidth(),
        ) {
            // content receives true exactly when no blur is applied, and NodeDashboardItem uses it
            // as its redact flag.
            content(!blurSupported)
        }
        // Veil scrim + upgrade gate on top.
        Box(
            Modifier
                .matchParentSize()
                // Swallow pointer input on the veil so taps don't reach the
                // content underneath. The upgrade button is a SIBLING of this
                // box (below), so it's NOT inside this modifier and stays
                // tappable.
                .pointerInput(Unit) { awaitPointerEventScope { } }
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colors.bg.copy(alpha = 0.25f),
                            colors.bg.copy(alpha = 0.65f),
                        ),
                    ),
                ),
        )
        // The Box's size comes from the content, since the veil uses matchParentSize; the gate
        // column overlays the top of that area.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(DsSpace.section),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // Gold disc holding the crown icon.
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(50))
                    .background(colors.memberGold),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_crown_filled),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = colors.onMemberGold,
                )
            }
            // The title depends on whether the user lacks membership or which quota period ran
            // out.
            Text(
                gateTitle(gate),
                color = colors.ink,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            // The member gate shows exactly one action: the upgrade.
            MemberUpgradeButton(tier, onUpgrade, Modifier, false)
            // Optional reset hint for the gate.
            gateResetHint(gate)?.let { hint ->
                Text(
                    hint,
                    color = colors.ink3,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

@Composable
private fun FailureState(
    failure: NodeDashboardViewModel.Failure,
    onRetry: () -> Unit,
) {
    val colors = DsTheme.colors

    // The failure view is centred in a column 40dp below the header.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 40.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_warning),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = colors.ink3,
        )

        Text(
            text = failure.title,
            color = colors.ink,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium,
        )

        Text(
            text = failure.text,
            color = colors.ink2,
            style = MaterialTheme.typography.bodyMedium,
        )

        // The retry pill appears only when the failure is retryable. Clipping before clickable
        // keeps the ripple inside the pill shape.
        if (failure.retryable) {
            Text(
                text = "重试",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onRetry)
                    .background(colors.phDim)
                    .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
                color = colors.ph,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// Title for the member gate, depending on whether the user lacks membership or which quota period ran out.
private fun gateTitle(gate: NodeDashboardViewModel.LoadGate): String =
    when {
        // notEntitled is tested first, so it overrides any period; an unrecognised or missing
        // period gets the generic title.
        gate.notEntitled -> "开通会员解锁更多功能"
        gate.period == "hourly" -> "本小时指标大屏次数已用完"
        gate.period == "daily" -> "今日指标大屏次数已用完"
        gate.period == "monthly" -> "本月指标大屏次数已用完"
        gate.period == "yearly" -> "本年度指标大屏次数已用完"
        else -> "指标大屏需要会员"
    }

// When the used-up quota comes back; null if there is no quota period to wait for.
private fun gateResetHint(gate: NodeDashboardViewModel.LoadGate): String? =
    when {
        // There is no reset hint without membership or for an unrecognised period, because there
        // is no known moment when access returns.
        gate.notEntitled -> null
        gate.period == "hourly" -> "下个整点恢复"
        gate.period == "daily" -> "明天 00:00 恢复"
        gate.period == "monthly" -> "下月 1 日恢复"
        gate.period == "yearly" -> "明年 1 月 1 日恢复"
        else -> null
    }

/** 顶栏：返回、标题，以及可订阅范围的订阅钮（已订阅点开说明，未登录先提示登录）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun NodeDashboardTopBar(
    colors: DsColors,
    title: String,
    code: String,
    onBack: () -> Unit,
    target: TechSubscribeTarget?,
    session: Session,
    state: State<NodeDashboardViewModel.State>,
    showInfo: MutableState<Boolean>,
    showLoginDialog: MutableState<Boolean>,
    tierGate: MutableState<MemberGateKind?>,
    showSubscribe: MutableState<Boolean>,
) {
    // The state is read once per composition of the bar, and the button label and enabled flag
    // come from that snapshot.
    val s = dashboardState(state)
    TopAppBar(
        title = {
            Text(title.ifBlank { code }, style = MaterialTheme.typography.titleMedium, color = colors.ink,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = colors.ink)
            }
        },
        actions = {
            // Only a subscribable tech scope has the button; it waits while a request runs.
            if (target != null) {
                // A null subscribed value counts as not subscribed.
                val subscribed = s.subscribed == true
                TextButton(
                    enabled = !s.subscribing,
                    onClick = {
                        // A new attempt starts without a gate left from the previous one.
                        tierGate.value = null
                        when {
                            // Order matters: a subscribed user always gets the info dialog, a
                            // logged-out user gets the login prompt, and only then does the
                            // subscribe dialog open.
                            subscribed -> setDialogVisible(showInfo, true)
                            !session.isLoggedIn -> setDialogVisible(showLoginDialog, true)
                            else -> setDialogVisible(showSubscribe, true)
                        }
                    },
                ) {
                    // Subscribed reads 已订阅 in muted ink; otherwise 订阅 in the accent colour.
                    Text(if (subscribed) "已订阅" else "订阅", color = if (subscribed) colors.ink3 else colors.ph,
                        fontWeight = FontWeight.SemiBold)
                }
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
    )
}

/** 正文：节点头部 + 仪表盘（加载 / 会员门 / 数据 / 失败）+ 「怎么算的」面板。 */
@Composable
internal fun NodeDashboardContent(
    axis: String,
    code: String,
    title: String,
    dbScope: String,
    legacy: Boolean,
    state: State<NodeDashboardViewModel.State>,
    session: Session,
    onMemberCenter: () -> Unit,
    viewModel: NodeDashboardViewModel,
    padding: PaddingValues,
) {
    // The detail flag is remembered by this composable, so it survives recomposition but resets
    // when the content leaves composition.
    val detailVisible = remember { mutableStateOf(false) }
    // data is null until a response arrives; it feeds both the item and the method sheet.
    val data = dashboardState(state).data
    LazyColumn(
        Modifier.fillMaxSize().padding(padding),
        contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(DsSpace.section),
    ) {
        // The header is its own lazy item, drawn in every state, above the dashboard body.
        item {
            // Classification axes show their code in the tile; geo and domain nodes show the icon.
            NodeHeader(code, axis in setOf("tech", "cpc", "strnew", "nec"), title, dbScope,
                nodeSubtitle(axis, code, dbScope, title, legacy))
        }
        // Arguments map by position: axis becomes taxonomyCode, code becomes name, dbScope becomes
        // scopeCode and title becomes cravingKey.
        item { NodeDashboardItem(session, onMemberCenter, data, viewModel, axis, code, dbScope, state, title, detailVisible) }
    }
    // The sheet needs data because its meta comes from the response; dismissing clears the flag so
    // it stays closed until the link is tapped again.
    if (detailVisible.value && data != null) {
        NodeMethodSheet(data.meta) { setSheetVisible(detailVisible, false) }
    }
}
