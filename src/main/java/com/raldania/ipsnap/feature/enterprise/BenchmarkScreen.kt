/*
 * Builds the Compose screen that compares two to five named entrants on assessment data, with a
 * full-screen picker for choosing them. BenchmarkScreen collects BenchmarkViewModel's state and
 * the session state, seeds the model with the incoming names once, and shares a single
 * MutableState<Boolean> that both the roster's pick action and the picker's own buttons use to
 * open and close the picker. Each run request is routed through one callback: a session without
 * the benchmark permission gets the member gate dialog, any other session calls
 * model.runBenchmark. BenchmarkContent reads loading, failure and outcome and shows a loading,
 * failure, empty or result page, where the results are a radar chart, standalone bar cards and a
 * scrollable hard-metric table, each coloured per entrant name. The picker sends typed keywords to
 * EnterpriseSearchHistory and model.search, and it toggles candidates from the search hits, the
 * follows and the history through model.toggle.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.activity.compose.BackHandler
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.Typo
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.res.painterResource
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.ui.theme.DeltaTone
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.PaperCream
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.ui.platform.LocalContext
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.DsSearchField
import androidx.compose.foundation.layout.defaultMinSize

/**
 * Entry composable: orgnames only seeds the model, and onUpgrade is reached either from the member
 * gate dialog or from an upgradable failure on the result page.
 */
@Composable
fun BenchmarkScreen(
    orgnames: List<String>,
    session: Session,
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
    model: BenchmarkViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // The State object itself is passed down to the bottom bar and the content so they read the
    // value at their own recomposition. The delegated value on the next line is for reads inside
    // this function.
    val uiState = model.state.collectAsStateWithLifecycle()
    val state by uiState
    val sessionState by session.state.collectAsStateWithLifecycle()
    // Kept as a MutableState object rather than a delegate alone so BenchmarkContent can open the
    // picker by writing to it, while showPicker below reads and writes the same cell.
    val pickerOpen = remember { mutableStateOf(false) }
    var showPicker by pickerOpen
    var showGate by remember { mutableStateOf(false) }

    // Keyed on Unit, so the model is seeded only when this screen enters composition. A later
    // change to orgnames while the screen stays shown does not reseed it.
    LaunchedEffect(Unit) { model.seed(orgnames) }

    // True when the session lacks the benchmark permission. In that case the run action opens the
    // gate dialog instead of running.
    val canUpgrade = !session.can(BENCHMARK_PERMISSION)
    // A missing session snapshot counts as the "free" tier. For that tier the upgrade label reads
    // "开通会员", and for any other tier it reads "升级会员".
    val tier = sessionState.snapshot?.tier ?: "free"
    val registered = tier == "free"
    val runLabel = if (registered) "开通会员" else "升级会员"

    // Five series colours in a fixed order. The colour lookups passed to the sections pick from
    // this list per entrant name.
    val palette = listOf(colors.ph, colors.coral, colors.jade, colors.violet, colors.amber)
    fun colorOf(name: String): Color = palette[state.colorIndex(name) % palette.size]
    // Remembered on canUpgrade and model, so the lambda is rebuilt when the permission changes and
    // never uses a stale gate decision. It sets showGate directly through the remembered state.
    val onRun: () -> Unit = remember(canUpgrade, model) {
        { if (canUpgrade) showGate = true else model.runBenchmark() }
    }

    // The top bar's back button calls onBack directly. Closing the picker is handled by the
    // BackHandler below, not by this button.
    Scaffold(
        modifier = modifier,
        containerColor = colors.bg,
        topBar = {
            TopAppBar(
                title = { Text("战力对标", style = Typo.AppBar.asStyle(DsTheme.colors.text), maxLines = 1) },
                navigationIcon = { BenchmarkBackButton(onBack, colors) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        bottomBar = { BenchmarkBottomBar(canUpgrade, onRun, uiState) },
    ) { inner ->
        BenchmarkContent(uiState, palette, runLabel, onUpgrade, model, pickerOpen, inner)
    }

    // Enabled only while the picker is open. With the picker closed, back presses fall through to
    // the other handlers and leave the screen.
    BackHandler(enabled = showPicker) { showPicker = false }   // 先关 picker，不连带退出当前页

    // Drawn after the Scaffold, so the picker covers the result page instead of replacing it in
    // the layout.
    if (showPicker) {
        // The picker's run button first closes the picker and then goes through onRun. A session
        // without permission therefore lands on the result page with the gate dialog open.
        BenchmarkPickerSheet(model, { showPicker = false }) { showPicker = false; onRun() }
    }
    // The dialog gets the current tier and onUpgrade, and its dismiss callback only clears
    // showGate.
    if (showGate) {
        MemberGateDialog(MemberGateKind.NOT_ENTITLED, "战力对标", null, tier, onUpgrade, { showGate = false })
    }
}

/**
 * Permission key checked through session.can to decide between running and gating.
 */
private const val BENCHMARK_PERMISSION = "enterprise:benchmark"

@Composable
private fun BenchmarkBackButton(
    onClick: () -> Unit,
    colors: DsColors
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_back),
            contentDescription = "返回",
            tint = colors.ink
        )
    }
}

/**
 * Chooses the bar label and the enabled flag from the current state and forwards function as the
 * click handler.
 */
@Composable
fun BenchmarkBottomBar(
    z: Boolean,
    function: () -> Unit,
    state: State<BenchmarkViewModel.State>
) {
    // The label reads "开始对标" until an outcome exists, and "重新对标" after the first result.
    return RunBar(
        if (currentState(state).outcome == null) {
            "开始对标"
        } else {
            "重新对标"
        }, if (z || currentState(state).canRun && !currentState(state).loading) {
            true
        } else {
            false
        },
        function
    )
}

/**
 * Picks what the scrolling result page shows from the current state. s is the label for the
 * upgrade action and function is its callback, and state1 is the picker flag that the roster sets
 * to true.
 */
@Composable
fun BenchmarkContent(
    state: State<BenchmarkViewModel.State>,
    list: List<Color>,
    s: String?,
    function: () -> Unit,
    model: BenchmarkViewModel,
    state1: MutableState<Boolean>,
    inner: PaddingValues
) {
    LazyColumn(
        modifier = Modifier.padding(inner).fillMaxSize(),
        contentPadding = PaddingValues(start = DsSpace.margin, top = DsSpace.row, end = DsSpace.margin, bottom = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.page)
    ) {
        // The roster is always the first item, whatever the loading or failure state, so the
        // entrant chips and the pick action stay reachable.
        item {
            RosterSection(
                currentState(state).selected,
                currentState(state).outcome?.unmatchedNames ?: emptyList(),
                currentState(state).isStale,
                remember(list, state) { BenchmarkColorLookup(list, state) },
                { setStateFlag(state1, true) }
            )
        }
        // The loading item replaces the results only when no earlier outcome exists. A rerun keeps
        // the previous outcome on screen while it loads.
        if (currentState(state).loading && currentState(state).outcome == null) {
            item(content = ComposableSingletonsBenchmarkScreen.`lambda-2`)
        } else if (currentState(state).failure == null || currentState(state).outcome != null) {
            if (currentState(state).outcome != null) {
                val outcome = currentState(state).outcome!!
                // With no entrant matched, the results are replaced by a single item instead of
                // empty charts.
                if (outcome.hasAnyMatch) {
                    item {
                        RadarSection(
                            outcome,
                            remember(list, state) { BenchmarkColorLookup2(list, state) }
                        )
                    }
                    // One list item per standalone card, in the order the outcome lists them.
                    for (standaloneCard in outcome.standaloneCards) {
                        item {
                            StandaloneSection(
                                standaloneCard,
                                remember(list, state) { BenchmarkColorLookup3(list, state) }
                            )
                        }
                    }
                    item {
                        HardTableSection(
                            outcome,
                            remember(list, state) { BenchmarkColorLookup4(list, state) }
                        )
                    }
                } else {
                    item(content = ComposableSingletonsBenchmarkScreen.`lambda-3`)
                }
            } else {
                // Neither an outcome nor a failure yet, as before the first run.
                item(content = ComposableSingletonsBenchmarkScreen.`lambda-4`)
            }
        } else {
            val failure = currentState(state).failure!!
            item {
                FailureState(
                    failure.text,
                    if (!failure.upgradable) (if (failure.retryable) "重试" else null) else s,
                    if (failure.upgradable) function else remember(model) { BenchmarkRunAction(model) }
                )
            }
        }
    }
}

/** The current value of [state] (a delegated state read, in static form). */
private fun currentState(state: State<BenchmarkViewModel.State>): BenchmarkViewModel.State = state.value

/** Writes [value] into [state] (a delegated state write, in static form). */
private fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Clears the flag before invoking the callback, so a callback that sets the flag again leaves it
 * set.
 */
private fun dismissAndInvoke(function: () -> Unit, state: MutableState<Boolean>) {
    setStateFlag(state, false)
    function.invoke()
}

// Picker list sections: current selection, search results (or loading / error / hint),
// followed enterprises and search history.
private fun LazyListScope.pickerSheetItems(
    history: EnterpriseSearchHistory,
    state: State<BenchmarkViewModel.State>,
    model: BenchmarkViewModel,
    query: MutableState<String>,
    colors: DsColors,
) {
    // Sections appear in a fixed order: the current selection with its count out of five, then
    // search results, follows and history.
    if (state.value.selected.isNotEmpty()) {
        item { PickerHeader("已选 ${state.value.selected.size} / 5") }
        // Section prefixes keep item keys unique when one name appears in several sections. Lazy
        // list keys must be unique, and a duplicate key throws.
        items(state.value.selected, key = { "sel-$it" }) { pickerSheetRow(it, model, state) }
    }
    if (query.value.isNotBlank()) {
        item { PickerHeader("搜索结果") }
        // Only one search outcome shows, checked in this order: the spinner while searching, then
        // the error text, then the hint when there are no hits, and otherwise the hits.
        if (state.value.searching) {
            item {
                Box(
                    Modifier.fillMaxWidth().padding(DsSpace.section),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = colors.ink3,
                        strokeWidth = 2.dp,
                    )
                }
            }
        } else if (state.value.searchError != null) {
            val searchError = state.value.searchError!!
            item {
                Text(searchError, color = colors.ink3, style = MaterialTheme.typography.bodySmall)
            }
        } else if (state.value.hits.isEmpty()) {
            item {
                Text(
                    "回车搜索。需要主体全称，简称查不到。",
                    color = colors.ink3,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        } else {
            items(state.value.hits, key = { "hit-$it" }) { pickerSheetRow(it, model, state) }
        }
    }
    // Follows and history are listed whether or not a query is typed.
    if (state.value.follows.isNotEmpty()) {
        item { PickerHeader("关注") }
        items(state.value.follows, key = { "fol-$it" }) { pickerSheetRow(it, model, state) }
    }
    if (history.items.isNotEmpty()) {
        item { PickerHeader("最近搜索") }
        items(history.items, key = { "his-$it" }) { pickerSheetRow(it, model, state) }
    }
}

@Composable
internal fun PickerHeader(s: String) {
    Text(
        s,
        color = DsTheme.colors.ink3,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(top = DsSpace.block, bottom = DsSpace.tight),
    )
}

@Composable
internal fun pickerSheetRow(code: String, model: BenchmarkViewModel, state: State<BenchmarkViewModel.State>) {
    val col = DsTheme.colors
    // The whole row toggles the code in the model, whether it is selected or not.
    Row(
        Modifier.fillMaxWidth().clickable { model.toggle(code) }.padding(vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(code, color = col.ink1, modifier = Modifier.weight(1f))
        // The check mark follows membership in the current selection, read from state at
        // recomposition.
        if (code in state.value.selected) {
            Text("✓", color = col.ink3, style = MaterialTheme.typography.bodySmall)
        }
    }
}

// This part of the benchmark screen draws the roster block: the count of chosen
// entrants, the chip list of each entrant with its colour dot and match note,
// and the note shown when the selection has changed since the last run.
@Composable
private fun RosterSection(
    selected: List<String>,
    unmatched: List<String>,
    isStale: Boolean,
    colorOf: (String) -> Color,
    onPick: () -> Unit,
) {
    val c = DsTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row: "参赛主体 N  2–5 家" on the left, "选主体/改选" on the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "参赛主体",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = c.ink,
            )
            // Shows the live count of selected entrants. The "2–5 家" hint beside it is static text
            // and is not checked against this count.
            Text(
                selected.size.toString(),
                style = DsText.numberSmall,
                color = c.ink,
                modifier = Modifier.padding(start = DsSpace.snug),
            )
            Text(
                "2–5 家",
                style = MaterialTheme.typography.labelSmall,
                color = c.ink3,
                modifier = Modifier.padding(start = DsSpace.tight).weight(1f),
            )
            // The action text changes once something is selected. Either way it calls onPick,
            // which opens the picker.
            Text(
                if (selected.isEmpty()) "选主体" else "改选",
                style = MaterialTheme.typography.bodyMedium,
                color = c.ph,
                modifier = Modifier.clickable { onPick() }.padding(DsSpace.tight),
            )
        }

        // An empty selection shows a hint instead of an empty chip row.
        if (selected.isEmpty()) {
            Text(
                "还没有选主体。",
                style = MaterialTheme.typography.bodySmall,
                color = c.ink2,
            )
        } else {
            // Chips wrap to a second line when the entrants don't fit in one row.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                selected.forEach { name ->
                    val unmatchedThis = name in unmatched
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(c.neutralFill)
                            .heightIn(min = 36.dp)
                            .padding(horizontal = DsSpace.block),
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The dot uses the same per-name colour as that entrant's radar series,
                        // bars and table header, so chips and charts match.
                        Box(
                            Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(colorOf(name)),
                        )
                        Text(
                            name,
                            style = MaterialTheme.typography.bodyMedium,
                            color = c.ink,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        if (unmatchedThis) {
                            Text(
                                "无评估数据",
                                style = MaterialTheme.typography.labelSmall,
                                color = c.ink3,
                            )
                        }
                    }
                }
            }
        }

        // Stale notice: entrants changed since the last run, so results below are from before.
        if (isStale) {
            Text(
                "选手已改动，下方仍是上一次的结果 —— 重新对标以更新。",
                style = MaterialTheme.typography.bodySmall,
                color = DeltaTone.NEGATIVE.color,
            )
        }
    }
}

/** Closed dropdown row: shows the current letterLabel and a chevron that rotates when open. */
@Composable
private fun LetterFilterRow(
    letterLabel: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    // The whole row is the click target, and onToggle receives no value, so the caller owns the
    // expanded flag.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(DsRadius.metric))
            .background(c.neutralFill)
            .clickable { onToggle() }
            .padding(DsSpace.topSurface),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            letterLabel,
            style = MaterialTheme.typography.labelMedium,
            color = c.ink3,
            fontWeight = FontWeight.SemiBold,
        )
        // Animate the chevron rotation: 0° (collapsed, pointing right) → 90° (open, pointing down)
        val rotation by animateFloatAsState(
            targetValue = if (expanded) 90f else 0f,
            animationSpec = tween(durationMillis = 180),
            label = "letterFilterChevron",
        )
        // The rotation is applied in the graphics layer, so only the drawing turns and the row's
        // layout size stays the same.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = c.ink3,
            modifier = Modifier
                .size(18.dp)
                .graphicsLayer { rotationZ = rotation },
        )
    }
}

/** Dropdown option row: hairline top divider, primary letterWell + label, check circle on selected. */
@Composable
private fun LetterOptionRow(
    letter: Char,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    Column(modifier = modifier.fillMaxWidth()) {
        // The rule sits above each option, so stacked options are separated by one hairline each,
        // including above the first.
        HairlineRule()
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() }
                .padding(vertical = DsSpace.row, horizontal = DsSpace.tight),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            // A fixed 26dp tile that shows a single character in the primary colour.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(26.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(c.primary),
            ) {
                Text(
                    letter.toString(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = PaperCream,
                )
            }
            Text(
                label,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ink,
                modifier = Modifier.weight(1f),
            )
            // Only the selected option shows the check icon. The others leave the space empty, and
            // the label's weight absorbs the width.
            if (selected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = c.ink,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}

/** 0.5dp rule in the line colour, across the full width. */
@Composable
private fun HairlineRule() {
    // Half a dp tall, so on low-density screens it may render as a single device pixel.
    Box(Modifier.fillMaxWidth().height(0.5.dp).background(DsTheme.colors.line))
}

// Radar chart section: draws the six-axis ability chart, a colour
// legend for each series, and a warning line for series with missing axes.
@Composable
private fun RadarSection(outcome: BenchmarkOutcome, colorOf: (String) -> Color) {
    val c = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Text("六维能力", color = c.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        // Each series keeps only the second element of each axis pair and uses the list order as
        // axis order. The axis pairs must therefore follow radarAxisLabels.
        OverlayRadar(
            outcome.radarAxisLabels,
            outcome.radarSeries.map { s -> s.axes.map { it.second } to colorOf(s.orgname) },
            Modifier.fillMaxWidth().height(280.dp),
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
            verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            outcome.radarSeries.forEach { s ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                    // The legend swatch uses 0.55 alpha of the series colour, a lighter version of
                    // the radar outline.
                    Box(Modifier.width(16.dp).height(8.dp).clip(CircleShape).background(colorOf(s.orgname).copy(alpha = 0.55f)))
                    Text(s.orgname, color = c.ink3, style = MaterialTheme.typography.labelSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // One warning per series with missing axes. These axes are drawn at the centre, because
        // the polygon maps absent values to 0.
        outcome.radarSeries.filter { it.missingAxes.isNotEmpty() }.forEach { s ->
            Text(
                "⚠️「${s.orgname}」的 ${s.missingAxes.joinToString("、")} 暂无数据，图上落在中心点，请勿读作 0 分。",
                color = com.raldania.ipsnap.ui.theme.DeltaTone.NEGATIVE.color,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

private const val RADAR_RINGS = 4

@Composable
private fun OverlayRadar(
    axisLabels: List<String>,
    series: List<Pair<List<Double>, Color>>,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    val labelMeasurer = rememberTextMeasurer()
    val labelStyle = MaterialTheme.typography.bodySmall.copy(color = colors.ink3)
    val count = axisLabels.size
    // With fewer than three axes there is no polygon to draw, so nothing is drawn at all. The
    // returns happen after the text measurer is remembered.
    if (count < 3) return
    Canvas(modifier = modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // The chart uses 68% of the smaller half-dimension to leave room for labels. For example,
        // a 360×280 px canvas gives a centre of (180, 140) and a radius of 140 × 0.68 = 95.2 px.
        val radius = min(cx, cy) * 0.68f
        (RADAR_RINGS downTo 1).forEach { level ->
            val r = radius * level / RADAR_RINGS
            // Rings are drawn from the outermost inward, so each smaller disc paints over the
            // larger one. The result is alternating bands: level 4 is filled with sur, level 3
            // with bg, and so on, and every level also gets a 1dp outline.
            drawCircle(if (level % 2 == 1) colors.bg else colors.sur, r, Offset(cx, cy))
            drawCircle(
                color = colors.sur2,
                radius = r,
                center = Offset(cx, cy),
                style = Stroke(width = 1.dp.toPx()),
            )
        }
        // One spoke per axis, from the centre to full radius.
        repeat(count) { i ->
            drawLine(
                color = colors.sur2,
                start = Offset(cx, cy),
                end = overlayRadarPoint(cx, cy, radius, count, i, 1f),
                strokeWidth = 1.dp.toPx(),
            )
        }
        // All translucent fills are drawn before any outline, so no series' fill covers another
        // series' edge.
        series.forEach { (values, color) ->
            drawPath(overlayRadarPolygon(cx, cy, radius, count, values), color.copy(alpha = 0.18f))
        }
        series.forEach { (values, color) ->
            drawPath(
                path = overlayRadarPolygon(cx, cy, radius, count, values),
                color = color,
                style = Stroke(width = 1.5.dp.toPx()),
            )
        }
        // Labels sit 20dp beyond the outer ring along each axis direction, and drawAxisLabel
        // clamps them back inside the canvas.
        val labelRadius = radius + 20.dp.toPx()
        axisLabels.forEachIndexed { i, label ->
            val lx = cx + labelRadius * cos(angle(count, i))
            val ly = cy + labelRadius * sin(angle(count, i))
            drawAxisLabel(labelMeasurer, label, labelStyle, Offset(lx, ly))
        }
    }
}

/** Point on axis [index] of [count], at [scale] times [radius] from the center. */
private fun overlayRadarPoint(cx: Float, cy: Float, radius: Float, count: Int, index: Int, scale: Float): Offset {
    // scale is a fraction of radius: 1 reaches the outer ring and 0 is the centre.
    val r = radius * scale
    val a = angle(count, index)
    return Offset(cx + r * cos(a), cy + r * sin(a))
}

private fun overlayRadarPolygon(cx: Float, cy: Float, radius: Float, count: Int, values: List<Double>): Path {
    val path = Path()
    repeat(count) { i ->
        val v = values.getOrNull(i)?.coerceIn(0.0, 1.0)?.toFloat() ?: 0f
        val point = overlayRadarPoint(cx, cy, radius, count, i, v)
        // The first vertex starts the path and each later one adds an edge. close() then joins the
        // last vertex back to the first.
        if (i == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
    }
    path.close()
    return path
}

private fun DrawScope.drawAxisLabel(measurer: TextMeasurer, text: String, style: TextStyle, center: Offset) {
    val layout = measurer.measure(text, style, maxLines = 1)
    // The label is centred on the point, then its top-left corner is clamped so the text stays
    // inside the canvas. For example, on a 300 px canvas an 80 px label centred at x = 290 would
    // start at 250 and is clamped to 220. coerceAtLeast(0f) keeps the range valid when the label
    // is wider than the canvas.
    drawText(
        textLayoutResult = layout,
        topLeft = Offset(
            x = (center.x - layout.size.width / 2f).coerceIn(0f, (size.width - layout.size.width).coerceAtLeast(0f)),
            y = (center.y - layout.size.height / 2f).coerceIn(0f, (size.height - layout.size.height).coerceAtLeast(0f)),
        ),
    )
}

// Draws a standalone benchmark card: a title and one row per cell carrying
// a name, a proportional bar and a value.
@Composable
private fun StandaloneSection(card: BenchmarkStandaloneCard, colorOf: (String) -> Color) {
    val colors = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Text(
            card.label,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = colors.ink,
        )
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.row)) {
            for (cell in card.cells) {
                Row(
                    Modifier.fillMaxWidth().heightIn(min = 32.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                ) {
                    Text(
                        cell.orgname,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.ink,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // A null value gives no bar. Otherwise the card's scale turns the value into
                    // the bar's fill fraction.
                    val barFraction = cell.value?.let { card.scale.normalized(it) }
                    if (barFraction != null) {
                        Box(
                            modifier = Modifier
                                .width(96.dp)
                                .height(6.dp)
                                .clip(CircleShape)
                                .background(colors.neutralFill),
                        ) {
                            // The coloured bar fills that fraction of the 96dp track, so 0.5 draws
                            // 48dp in the entrant's colour.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(barFraction.toFloat())
                                    .height(6.dp)
                                    .clip(CircleShape)
                                    .background(colorOf(cell.orgname)),
                            )
                        }
                    }
                    // The value column keeps a fixed 64dp width, so names line up across rows. A
                    // missing text shows "无数据", dimmed when the value itself is null.
                    Text(
                        cell.text ?: "无数据",
                        style = DsText.numberSmall,
                        color = if (cell.value != null) colors.ink else colors.ink3,
                        maxLines = 1,
                        modifier = Modifier.width(64.dp),
                        textAlign = TextAlign.End,
                    )
                }
            }
        }
    }
}

private val METRIC_COL_WIDTH = 92.dp
private val VALUE_COL_WIDTH = 84.dp

// 段 B：硬指标对比。横向可滚动表格：第一列指标名 + 每个机构 1 列，
// 表头与数据行之间用 0.5dp hairline 分隔，hairline 与表格内容同宽。
@Composable
private fun HardTableSection(outcome: BenchmarkOutcome, colorOf: (String) -> Color) {
    val colors = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // 表头
        Text(
            text = "硬指标对峙",
            style = MaterialTheme.typography.titleSmall,
            color = colors.ink,
            fontWeight = FontWeight.Bold,
        )
        // 表格总宽 = 指标列 + 每个机构一列（含列间距）
        val tableWidth =
            METRIC_COL_WIDTH + (VALUE_COL_WIDTH + DsSpace.block) * outcome.items.size
        // The table can be wider than the screen, so the header, rule and rows scroll horizontally
        // together as one column.
        Column(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = "指标",
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ink3,
                    modifier = Modifier.width(METRIC_COL_WIDTH),
                )
                // Header columns follow outcome.items in order. Each data row places its cells by
                // index under these headers.
                outcome.items.forEach { item ->
                    Row(
                        modifier = Modifier.width(VALUE_COL_WIDTH),
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight, Alignment.End),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .clip(CircleShape)
                                .background(colorOf(item.orgname)),
                        )
                        Text(
                            text = item.orgname,
                            style = MaterialTheme.typography.labelSmall,
                            color = colors.ink,
                            fontWeight = FontWeight.SemiBold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
            // Spans exactly the metric column plus one value column and one spacing gap per
            // entrant, which is the same width the rows take.
            Box(
                modifier = Modifier
                    .width(tableWidth)
                    .height(0.5.dp)
                    .background(colors.line),
            )
            // 段 B 行
            outcome.hardRows.forEach { row ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = row.label,
                        style = MaterialTheme.typography.bodySmall,
                        color = colors.ink,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.width(METRIC_COL_WIDTH),
                    )
                    // Cells are drawn by position, so a row whose cells do not follow
                    // outcome.items in order and count would land under the wrong headers.
                    row.cells.forEach { cell ->
                        val tone = when {
                            cell.isBest -> DeltaTone.POSITIVE.color
                            cell.isWorst -> DeltaTone.NEGATIVE.color
                            cell.value == null -> colors.ink3
                            else -> colors.ink
                        }
                        Text(
                            text = cell.text ?: "无数据",
                            style = DsText.numberSmall,
                            color = tone,
                            fontWeight = if (cell.isBest || cell.isWorst) FontWeight.SemiBold else FontWeight.Medium,
                            textAlign = TextAlign.End,
                            modifier = Modifier.width(VALUE_COL_WIDTH),
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}

// ---------------------------------------------------------------------------
// 加载 / 错误 / 空态
// ---------------------------------------------------------------------------

@Composable
internal fun LoadingState() {
    val colors = DsTheme.colors

    // Takes at least 240dp so the page keeps its height while data loads, and it is used by both
    // the result page and the picker.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 240.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(22.dp),
            color = colors.ink3,
            strokeWidth = 2.dp,
        )
        Text(
            text = "正在取回评估数据…",
            color = colors.ink2,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun FailureState(text: String, actionLabel: String?, onAction: () -> Unit) {
    val colors = DsTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 240.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = text,
            color = colors.ink2,
            style = MaterialTheme.typography.bodyMedium,
        )
        // With a null label the message shows alone and onAction is never reachable.
        if (actionLabel != null) {
            Text(
                text = actionLabel,
                modifier = Modifier
                    .clickable(onClick = onAction)
                    .padding(DsSpace.snug),
                color = colors.ph,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

@Composable
internal fun CenterState(title: String, note: String) {
    val colors = DsTheme.colors

    // A centred icon, title and note with a 200dp minimum height, for placeholder states.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 200.dp),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_hub),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = colors.ink3,
        )
        Text(
            text = title,
            color = colors.ink2,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            text = note,
            color = colors.ink3,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun RunBar(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val c = DsTheme.colors
    // Background comes before the navigation bar padding, so the bar colour extends under the
    // system navigation bar while the button sits above it.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.sur)
            .navigationBarsPadding()
            .padding(DsSpace.margin),
    ) {
        // Both the main screen and the picker use this bar. A disabled button ignores onClick.
        DsPrimaryButton(label, onClick = onClick, enabled = enabled)
    }
}

// ── 对标选择 sheet ───────────────────────────────────────────────────────
// 多选，至少 2 家才能开始；复用 EnterpriseSearchHistory 作搜索历史。

@Composable
private fun BenchmarkPickerSheet(
    model: BenchmarkViewModel,
    onDismiss: () -> Unit,
    onRun: () -> Unit,
) {
    val c = DsTheme.colors
    // Collects the same model state as the main screen, so selections made here show up in the
    // roster as soon as the picker closes.
    val state by model.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Remembered without keys, so one history instance lives as long as this sheet is in
    // composition.
    val history = remember { EnterpriseSearchHistory(ctx) }
    var searchText by remember { mutableStateOf("") }
    // 进选择页时按需加载「我的跟进」。
    LaunchedEffect(Unit) { model.ensureFollowsLoaded() }

    // The bottom bar shows the selected count and runs only when state.canRun is true. Otherwise
    // it reads "至少选 2 家" and stays disabled.
    Scaffold(
        containerColor = c.bg,
        topBar = {
            TopAppBar(
                title = { Text("选竞争对手", color = c.ink, style = DsTheme.type.title) },
                navigationIcon = {
                    IconButton(onClick = onDismiss) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "关闭",
                            tint = c.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
        bottomBar = {
            RunBar(
                label = if (state.canRun) "开始对标（${state.selected.size} 家）" else "至少选 2 家",
                enabled = state.canRun,
                onClick = onRun,
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .background(c.bg),
        ) {
            Box(modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.gap)) {
                // Search fires only on the keyboard action, not on every keystroke. The keyword is
                // trimmed, and an empty result is ignored.
                DsSearchField(
                    value = searchText,
                    onValueChange = { searchText = it },
                    placeholder = "搜名称 / 关键词",
                    onSearch = {
                        val kw = searchText.trim()
                        if (kw.isNotEmpty()) {
                            // The keyword is stored in history before the search starts, so it is
                            // recorded even if the search fails.
                            history.add(kw)
                            model.search(kw)
                        }
                    },
                )
            }
            // Cross-fades whenever state.view changes. Loading and error replace the whole
            // candidate list, and every other view shows the list.
            AnimatedContent(state.view, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "sel") { v ->
                when (v) {
                    BenchmarkViewModel.View.Loading -> LoadingState()
                    // Falls back to "加载失败" when the state has no error text. The retry calls
                    // refresh, not the last search.
                    BenchmarkViewModel.View.Error ->
                        FailureState(state.error ?: "加载失败", actionLabel = "重试", onAction = { model.refresh() })
                    else -> CandidateList(searchText, history, state, model)
                }
            }
        }
    }
}

/**
 * The picker's candidates, each a [PickerRow] toggling the selection: the last search's results
 * (while a keyword is typed), the followed entities, then the search history.
 */
@Composable
private fun CandidateList(
    query: String,
    history: EnterpriseSearchHistory,
    ui: BenchmarkViewModel.State,
    viewModel: BenchmarkViewModel,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
    ) {
        // Search hits are listed only while the field has non-blank text, so clearing the field
        // hides them without touching the model.
        if (query.isNotBlank()) {
            item(content = ComposableSingletonsBenchmarkScreen.`lambda-6`)
            // No keys are given, so items are tracked by position. A name shown both in hits and
            // in follows is two separate rows, and both toggle the same entry.
            items(ui.hits) { PickerRow(it, null, ui, viewModel::toggle) }
        }
        if (ui.follows.isNotEmpty()) {
            item(content = ComposableSingletonsBenchmarkScreen.`lambda-7`)
            items(ui.follows) { PickerRow(it, null, ui, viewModel::toggle) }
        }
        if (history.items.isNotEmpty()) {
            item(content = ComposableSingletonsBenchmarkScreen.`lambda-8`)
            items(history.items) { PickerRow(it, null, ui, viewModel::toggle) }
        }
    }
}

// Builds the content of the benchmark picker sheet: the search field, the
// results list, and the callbacks that update the search text and history.
@Composable
private fun BenchmarkPickerSheetContent(
    model: BenchmarkViewModel,
    history: EnterpriseSearchHistory,
    state: State<BenchmarkViewModel.State>,
    colors: DsColors,
    query: MutableState<String>,
    inner: PaddingValues,
) {
    Column(modifier = Modifier.padding(inner).fillMaxSize()) {
        // Writes straight into the shared query state. The typed text lives outside this
        // composable, so the caller keeps it.
        DsSearchField(
            query.value,
            "按主体全称搜索",
            Modifier.fillMaxWidth().padding(DsSpace.margin),
            onValueChange = {
                query.value = it
                // An emptied field also drops the previous results.
                if (it.isBlank()) model.clearSearch()
            },
            onSearch = {
                model.search(query.value) { typed -> history.add(typed) }
            },
        )
        // weight(1f) gives the list the height left below the search field.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // The LazyListScope receiver is this list's scope.
            pickerSheetItems(history, state, model, query, colors)
        }
    }
}

@Composable
internal fun PickerRow(
  name: String,
  detail: String?,
  ui: BenchmarkViewModel.State,
  onToggle: (String) -> Unit,
) {
  val colors = DsTheme.colors
  // Selection is matched by exact name, so the same name from hits, follows or history shows the
  // same checked state.
  val selected = name in ui.selected
  // Unselected rows can't be picked once the selection is full.
  val locked = !selected && ui.isFull
  // Clicks are disabled only on locked rows. Selected rows stay clickable even when the selection
  // is full, so they can be removed.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .clip(RoundedCornerShape(DsRadius.field))
      .clickable(enabled = !locked) { onToggle(name) }
      .defaultMinSize(minHeight = 44.dp)
      .padding(horizontal = DsSpace.snug),
    horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A filled check in the accent colour marks selection. An unselected icon is drawn at 0.4
    // alpha while locked, and the name text below is dimmed the same way.
    Icon(
      painter = painterResource(
        if (selected) R.drawable.ic_check_circle_filled else R.drawable.ic_circle,
      ),
      contentDescription = null,
      modifier = Modifier.size(22.dp),
      tint = if (selected) colors.ph else colors.ink3.copy(alpha = if (locked) 0.4f else 1f),
    )
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
    ) {
      Text(
        text = name,
        style = MaterialTheme.typography.bodyLarge,
        color = colors.ink.copy(alpha = if (locked) 0.4f else 1f),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
      )
      // The detail line is drawn only when detail is non-null. CandidateList passes null for every
      // row.
      if (detail != null) {
        Text(
          text = detail,
          style = MaterialTheme.typography.bodySmall,
          color = colors.ink3,
        )
      }
    }
  }
}
