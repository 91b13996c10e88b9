/*
 * Two Compose screens for comparing patents side by side. The picker screen collects the picker
 * ViewModel's state and keeps the chosen pids in one snapshot list, which may start with a
 * preselected id. Each PickRow toggles entries in that list, and the bottom bar passes a copy of
 * it to onCompare once 2 to PICK_CAP ids are chosen. The result screen loads a PoolCompareResponse
 * for the given pids and shows coverage notes, lettered patent rows, a radar chart and
 * per-dimension bar blocks in one LazyColumn. One selectedIndex state is shared by the radar's
 * chip row, the radar and the patent-row badges, and it decides which series is focused; letters
 * and colours are both chosen by patent index.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.CompareDimension
import com.raldania.ipsnap.generated.model.PoolCompareResponse
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.StatusKind
import com.raldania.ipsnap.ui.theme.skeletonRows
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/** 选中上限。 */
private const val PICK_CAP = 5

private const val RING_LEVELS = 4

/**
 * Fixed display order of dimension keys. The radar axes and the bar blocks both filter this list,
 * so a key the response carries that is not listed here is never shown, and this order, not the
 * response order, sets the order of axes and blocks.
 */
private val DIMENSION_ORDER = listOf("impact", "scope", "global", "operation", "stability", "runway")

/**
 * Five letters, one for each colour in the result screen's series palette.
 */
private val LETTERS = listOf("A", "B", "C", "D", "E")

/**
 * Index 0 gives "A" and 4 gives "E"; past the list it falls back to a 1-based number, so index 5
 * gives "6".
 */
private fun letterOf(index: Int): String = LETTERS.getOrNull(index) ?: (index + 1).toString()

/**
 * Each call reads state.value afresh, so the composable that calls it reads the current snapshot
 * and recomposes when that value changes.
 */
private fun comparePickerState(state: State<PoolComparePickerViewModel.State>): PoolComparePickerViewModel.State = state.value

// 选池页：选出 2..PICK_CAP 个后才能进入对比。
@Composable
fun PoolComparePickerScreen(
    preselect: String?,
    onBack: () -> Unit,
    onCompare: (ids: List<String>) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PoolComparePickerViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // The State object itself is passed down, and the children read .value, so the reads happen
    // inside the children.
    val state = viewModel.state.collectAsStateWithLifecycle()
    // 从入口带进来的 id 直接算作第一笔选中。
    val selected = remember { listOfNotNull(preselect?.takeIf { it.isNotEmpty() }).toMutableStateList() }
    // This effect is keyed on Unit, so it runs when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { viewModel.loadOnce() }
    // This is recomputed on every recomposition from the snapshot list. For example, 1 chosen
    // gives false, 2 or 5 give true; PickRow never lets the list grow past 5.
    val canCompare = selected.size in 2..PICK_CAP
    // The bottom bar receives the same state, list and flag as the content, so its label and
    // enabled state follow every toggle.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("对比") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        bottomBar = {
            PoolCompareBottomBar(colors, state, selected, canCompare, onCompare)
        },
        containerColor = colors.bg,
    ) { inner ->
        PoolComparePickerContent(viewModel, state, selected, inner)
    }
}

/** 对比结果页：按 pids 拉一次横向对比，展示覆盖说明、参评专利、六维雷达与分维条。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PoolCompareResultScreen(
    pids: List<String>,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PoolCompareResultViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val state = viewModel.state.collectAsStateWithLifecycle()
    // 序列色按参评顺序取；调色板之外的件由 seriesColor 回落到 ink。
    val seriesColors = listOf(colors.ph, colors.violet, colors.cyan, colors.jade, colors.amber)
    // The first patent is focused at the start. The state is remembered without keys, so a new
    // pids list keeps the current index; CompareRadar uses getOrNull for the focused series, so an
    // index past the patent count draws no focused series.
    val selectedIndex = remember { mutableStateOf(0) }
    // The effect is keyed on pids, so load runs again whenever the list changes by equality, and
    // the coroutine of the previous key is cancelled.
    LaunchedEffect(pids) { viewModel.load(pids) }
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsPoolCompareScreenKt.compareTitle,
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { inner ->
        PoolCompareResultContent(viewModel, pids, colors, seriesColors, state, selectedIndex, inner)
    }
}

// Picker body: error, loading skeleton, too-few-items notice, or the grouped pick list.
@Composable
private fun PoolComparePickerContent(
    vm: PoolComparePickerViewModel,
    state: State<PoolComparePickerViewModel.State>,
    selected: SnapshotStateList<String>,
    padding: PaddingValues,
) {
    // The Scaffold padding is applied before fillMaxSize, so every branch stays clear of the top
    // and bottom bars.
    val mod = Modifier.padding(padding).fillMaxSize()
    // The branches are tested in order. An error shows only when nothing selectable exists, so
    // errorText with totalSelectable 3 still falls through to the list; until hasLoaded, the
    // skeleton shows, and after that the count check runs.
    when {
        // The `!!` below depends on this null check reading the same State in the same pass.
        comparePickerState(state).errorText != null && comparePickerState(state).totalSelectable == 0 ->
            CenterMessage(
                modifier = mod,
                title = comparePickerState(state).errorText!!,
                action = "重试",
                onAction = remember(vm) { vm::reload },
            )
        !comparePickerState(state).hasLoaded ->
            LazyColumn(
                modifier = mod,
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                // The placeholder row count equals the number of entries skeletonRows(64.dp)
                // yields, and every row uses the same shared skeleton content.
                items(skeletonRows(64.dp).count(), itemContent = ComposableSingletonsPoolCompareScreenKt.skeletonRow)
            }
        // With fewer than two selectable items nothing can be compared, so no list is shown; the
        // bottom bar checks the same threshold and also stays empty.
        comparePickerState(state).totalSelectable < 2 ->
            CenterMessage(
                modifier = mod,
                title = "至少需要 2 件专利",
                note = "对比是把几件专利放一起横向看。认领自己的件、或盯防别人的件，凑够 2 件就能开始。",
            )
        else ->
            LazyColumn(
                modifier = mod,
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                if (comparePickerState(state).mine.isNotEmpty()) {
                    item(content = ComposableSingletonsPoolCompareScreenKt.myPatentsLabel)
                    val mine = comparePickerState(state).mine
                    // The "mine-" and "watched-" prefixes keep LazyColumn keys distinct when one
                    // pid sits in both groups. Both groups toggle the same list, so such a pid
                    // shows as checked in both places.
                    items(mine, key = { "mine-${it.pid}" }) { pick ->
                        PickRow(pick, selected)
                    }
                }
                if (comparePickerState(state).watched.isNotEmpty()) {
                    item(content = ComposableSingletonsPoolCompareScreenKt.watchedPatentsLabel)
                    val watched = comparePickerState(state).watched
                    items(watched, key = { "watched-${it.pid}" }) { pick ->
                        PickRow(pick, selected)
                    }
                }
            }
    }
}
// Bottom compare button, shown only once at least two items can be picked.
@Composable
private fun PoolCompareBottomBar(
    colors: DsColors,
    state: State<PoolComparePickerViewModel.State>,
    selected: SnapshotStateList<String>,
    canCompare: Boolean,
    onCompare: (List<String>) -> Unit,
) {
    // The bar stays empty until data has loaded and at least two items are selectable, matching
    // the content branch that shows the list. The Scaffold then reserves no bottom space.
    if (!comparePickerState(state).hasLoaded || comparePickerState(state).totalSelectable < 2) {
        return
    }
    Box(
        Modifier
            .background(colors.sur)
            .navigationBarsPadding()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    ) {
        // With 3 ids chosen the label reads "开始对比（3 件）". The click lambda is remembered only on
        // onCompare but reads `selected` at click time, and toList passes a copy, so later toggles
        // do not change the list already handed on.
        DsPrimaryButton(
            text = if (canCompare) "开始对比（${selected.size} 件）" else "选 2–5 件开始对比",
            onClick = remember(onCompare) { { onCompare(selected.toList()) } },
            enabled = canCompare,
        )
    }
}
/**
 * This label is internal, so other files in the module can reuse it. The snug top padding
 * separates it from the item above.
 */
@Composable
internal fun SectionLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.labelMedium,
        color = DsTheme.colors.ink3,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(top = DsSpace.snug),
    )
}

/**
 * 选池弹层里的单行成员选择:点击切换是否加入对比列表。
 * 已选满 5 个时,未选中的行不可点并以 0.4 透明度显示。
 */
@Composable
fun PickRow(pick: PoolComparePickerViewModel.Pick, list: MutableList<String>) {
    val colors = DsTheme.colors
    // `in` does a linear scan of the shared list, so this value tracks every add or remove.
    val on = pick.pid in list
    // With 5 ids chosen and this row not among them, the row is disabled. A checked row stays
    // enabled even when the list is full, so it can still be removed.
    val full = list.size >= 5 && !on
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .clickable(enabled = !full) {
                // `full` was worked out at composition, so the click rechecks the current size
                // before adding; this keeps the list at 5 or fewer if it filled up in the
                // meantime.
                if (on) list.remove(pick.pid)
                else if (list.size < 5) list.add(pick.pid)
            }
            .padding(DsSpace.margin)
            .alpha(if (full) 0.4f else 1f),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.Top
    ) {
        // The filled check icon in the ph colour marks a chosen row; the plain circle in ink3
        // marks an unchosen one.
        Icon(
            painter = painterResource(if (on) R.drawable.ic_check_circle_filled else R.drawable.ic_circle),
            contentDescription = if (on) "取消选择" else "选择对比",
            tint = if (on) colors.ph else colors.ink3,
            modifier = Modifier.size(22.dp)
        )
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.Start) {
            // A null or blank title falls back to "未知专利".
            Text(
                pick.title?.takeIf { it.isNotBlank() } ?: "未知专利",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ink,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.row)) {
                val statusTxt = pick.statusText
                if (statusTxt != null) {
                    // An unknown status code gives null here, and the chip then uses neutralText.
                    val k = StatusKind.of(pick.statusCode)
                    val c = if (k != null) k.color else colors.neutralText
                    Chip(statusTxt, c, false)
                }
                // The application number is kept to one line, so a long value is cut with an
                // ellipsis and does not push the chip.
                Text(pick.patentAn, style = DsText.identifier, color = colors.ink3, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
    }
}

/*
 * Main content of the result screen: loading / error messages, the coverage notes,
 * the patent rows and the dimension sections.
 */
@Composable
private fun PoolCompareResultContent(
    model: PoolCompareResultViewModel,
    numbers: List<String>,
    colors: DsColors,
    seriesColors: List<Color>,
    uiState: androidx.compose.runtime.State<PoolCompareResultViewModel.State>,
    selectedIndex: MutableState<Int>,
    innerPadding: PaddingValues,
) {
    // A local function and not a val, so each branch test reads uiState.value again.
    fun currentState() = uiState.value

    val modifier = Modifier.padding(innerPadding).fillMaxSize()
    // The result is read once into a local val, so the null checks below smart-cast it for the
    // LazyColumn body.
    val result = currentState().result

    // The order makes a stale result stay visible. Loading with no result shows the progress text,
    // and an error with no result shows a retry. No result with neither flag set gives an empty
    // box. Any non-null result is drawn even while loading or after an error.
    when {
        currentState().loading && result == null -> {
            CenterMessage(modifier, "正在横向对比…")
        }

        currentState().errorText != null && result == null -> {
            CenterMessage(
                modifier,
                currentState().errorText!!,
                null,
                "重试",
                { model.load(numbers) },
            )
        }

        result == null -> {
            // An empty padded box fills the area before the first load sets any flag.
            Box(modifier)
        }

        else -> {
            LazyColumn(
                modifier = modifier,
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.section),
            ) {
                val coverage = result.coverage
                // The coverage block appears only when at least one pid was skipped or not found;
                // each of its two lines appears only when its own list is non-empty.
                if (coverage.notInPool.isNotEmpty() || coverage.notFound.isNotEmpty()) {
                    item {
                        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
                            SectionLabel("参评覆盖")
                            if (coverage.notInPool.isNotEmpty()) {
                                Text(
                                    "${coverage.notInPool.size} 件已跳过（对比只比你认领或盯防的专利）。",
                                    color = colors.ink2,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            if (coverage.notFound.isNotEmpty()) {
                                Text(
                                    "${coverage.notFound.size} 件在范围内但暂查不到（号码变更或未收录）。",
                                    color = colors.ink2,
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                        }
                    }
                }

                val visibleKeys = visibleDimensionKeys(result)
                // A radar needs at least three axes. With only two visible keys, for example
                // impact and scope, the radar item is left out, but their two bar blocks are still
                // shown below.
                if (visibleKeys.size >= 3) {
                    item {
                        PoolCompareResults(result, colors, selectedIndex, seriesColors, visibleKeys)
                    }
                }

                item {
                    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                        SectionLabel("参评专利 · ${result.patents.size} 件")
                        result.patents.forEachIndexed { i, patent ->
                            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block)) {
                                // The badge uses the same index as the radar chips, so tapping
                                // chip B draws the focus ring on the second row here.
                                LetterBadge(
                                    i,
                                    seriesColor(seriesColors, colors, i),
                                    selectedIndex.value == i,
                                )
                                Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                                    Text(
                                        patent.title?.ifBlank { null } ?: "未知专利",
                                        color = colors.ink,
                                        style = MaterialTheme.typography.bodyMedium,
                                        maxLines = 2,
                                        overflow = TextOverflow.Ellipsis,
                                    )
                                    Row(
                                        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                                        verticalAlignment = Alignment.CenterVertically,
                                    ) {
                                        // A status chip shows only for non-empty text. Here it has
                                        // a dot, unlike the chips in the picker rows.
                                        patent.legalStatusText?.takeIf { it.isNotEmpty() }?.let {
                                            val kind = StatusKind.of(patent.statusCode)
                                            Chip(it, kind?.color ?: colors.neutralText, true)
                                        }
                                        Text(
                                            "领先 ${patent.leadingCount.roundToInt()} 项",
                                            color = colors.ink2,
                                            style = MaterialTheme.typography.bodySmall,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }

                // Dimensions in fixed order, skipping empty ones and ones no patent reports.
                val dimensionKeys = DIMENSION_ORDER.filter { key ->
                    key !in result.emptyDimensions &&
                        result.patents.any { p -> p.dimensions.any { it.key.value == key } }
                }
                // All dimension blocks go into a single LazyColumn item, which is added only when
                // at least one key survives the filter.
                if (dimensionKeys.isNotEmpty()) {
                    resultItem(
                        keys = dimensionKeys,
                        response = result,
                        palette = seriesColors,
                        colors = colors,
                    )
                }

            }
        }
    }
}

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
        // The chip row scrolls sideways, so five chips still fit on narrow screens.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            response.patents.forEachIndexed { patentIndex, patent ->
                val active = patentIndex == selectedState.value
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
            // Axis labels follow dimKeys order, and each comes from the first patent that labels
            // that key.
            val labels = dimKeys.map { labelOf(it, response) }
            // Each patent produces one series, with one score slot per visible key, in key order;
            // a key the patent lacks gives null.
            val series = response.patents.mapIndexed { patentIndex, patent ->
                val scores = dimKeys.map { key ->
                    patent.dimensions.firstOrNull { it.key.value == key }?.score
                }
                // A score of 72 becomes 0.72, and a missing score becomes 0.0, which pulls the
                // polygon to the centre on that axis. The null positions go into `missing`, so the
                // focused series draws no dot there. Values above 100 are clamped when drawn.
                RadarSeries(
                    values = scores.map { (it ?: 0.0) / 100.0 },
                    missing = scores.indices.filter { scores[it] == null }.toSet(),
                    color = seriesColor(seriesColors, colors, patentIndex),
                )
            }
            // The current selection is passed as the focused series, so a chip tap redraws the
            // radar.
            CompareRadar(labels, series, selectedState.value)
        }
    }

}

/**
 * This is a plain LazyListScope extension, not a composable; it adds one item that holds every
 * dimension block in `keys` order.
 */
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
                // The lambda maps index 5 or beyond to colors.ink, since the palette has five
                // colours.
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
    // There is one cell per patent, in response order, with null where a patent lacks this key, so
    // a cell's index is its patent's letter index.
    val cells: List<CompareDimension?> =
        response.patents.map { patent -> patent.dimensions.firstOrNull { it.key.value == dimensionKey } }
    val scores = cells.mapNotNull { it?.score }
    // groupMax is the highest present score, or null when no patent has one; it only decides which
    // bars are highlighted.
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
        // Each bar gets its patent index, so its small badge shows the same letter as the patent
        // list.
        cells.forEachIndexed { i, cell -> DimensionBar(i, cell, groupMax, barColor(i)) }
    }
}

@Composable
private fun DimensionBar(
    index: Int,
    dimension: CompareDimension?,
    maxScore: Double?,
    tint: Color,
) {
    val colors = DsTheme.colors
    val score = dimension?.score
    // The bar whose score equals the highest score is drawn in the highlight colour.
    val isMatch = score != null && maxScore != null && score == maxScore
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LetterBadge(index = index, tint = tint, focused = false, small = true)
        // Only a present score draws the track, the fill and the number; otherwise the row shows a
        // no-data label.
        if (score != null) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(6.dp)
                    .clip(CircleShape)
                    .background(colors.sur2),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth((score / 100.0).coerceIn(0.0, 1.0).toFloat())
                        .fillMaxHeight()
                        .clip(CircleShape)
                        .background(if (isMatch) colors.ph else colors.ink2),
                )
            }
            // The 30dp fixed width keeps the rounded numbers right-aligned in one column across
            // all rows.
            Text(
                text = score.roundToInt().toString(),
                modifier = Modifier.width(30.dp),
                color = if (isMatch) colors.ph else colors.ink2,
                textAlign = TextAlign.End,
                style = DsText.numberSmall,
            )
        } else {
            // The spacer takes the track's space, so "无数据" lines up at the right edge in its wider
            // 44dp slot.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "无数据",
                modifier = Modifier.width(44.dp),
                color = colors.ink3,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun LetterBadge(
    index: Int,
    tint: Color,
    focused: Boolean,
    small: Boolean = false,
) {
    // Small badges, 20dp, are used in the bar rows; normal badges, 26dp, are used in the patent
    // list.
    val size = if (small) 20.dp else 26.dp
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(tint.copy(alpha = 0.14f))
            .then(
                if (focused) Modifier.border(1.5.dp, tint, CircleShape)
                else Modifier,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = letterOf(index),
            color = tint,
            fontWeight = FontWeight.Bold,
            style = if (small) MaterialTheme.typography.labelSmall
            else MaterialTheme.typography.labelMedium,
        )
    }
}

// Axis `index` of `axisCount` points straight up for index 0 and runs clockwise.
private fun compareRadarVertex(axisCount: Int, centerX: Float, centerY: Float, index: Int, radius: Float): Offset {
    // Screen y grows downward, so the -π/2 offset puts index 0 at the top, and rising angles turn
    // clockwise. For example, with 4 axes, index 1 gives angle 0, which is (centerX + radius,
    // centerY).
    val angle = (index * 2 * PI / axisCount - PI / 2).toFloat()
    // The radius is passed in already scaled, so the same helper serves spokes, series points,
    // dots and label tips.
    return Offset(centerX + cos(angle) * radius, centerY + radius * sin(angle))
}

private fun compareRadarPathOf(
    axisCount: Int,
    radius: Float,
    centerX: Float,
    centerY: Float,
    series: RadarSeries,
): Path = Path().apply {
    // One vertex is made per axis, not per value. A missing value counts as 0 and pins that vertex
    // to the centre, and values are clamped to 0..1, so a shape never reaches past the outer ring.
    for (axis in 0 until axisCount) {
        val value = series.values.getOrElse(axis) { 0.0 }.coerceIn(0.0, 1.0).toFloat()
        val vertex = compareRadarVertex(axisCount, centerX, centerY, axis, value * radius)
        if (axis == 0) moveTo(vertex.x, vertex.y) else lineTo(vertex.x, vertex.y)
    }
    // close() joins the last vertex back to the first, which is needed both for the fill and for a
    // complete outline.
    close()
}

/** Small coloured pill chip, optionally led by a dot in the same colour. */
@Composable
private fun Chip(text: String, color: Color, dot: Boolean = false) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With the dot, the 3dp spacing separates dot and text.
        if (dot) {
            Box(
                Modifier
                    .size(5.dp)
                    .clip(androidx.compose.foundation.shape.CircleShape)
                    .background(color),
            )
        }
        Text(
            text,
            style = MaterialTheme.typography.labelSmall,
            color = color,
            maxLines = 1,
        )
    }
}

/**
 * Radar chart comparing several series over shared axes; the focused series
 * is drawn on top with a wider outline and dots at its present values.
 */
@Composable
private fun CompareRadar(axisLabels: List<String>, series: List<RadarSeries>, focused: Int) {
    val colors = DsTheme.colors
    val measurer = androidx.compose.ui.text.rememberTextMeasurer()
    val labelStyle = TextStyle(color = colors.ink2, fontSize = 12.sp)
    // Memoised draw body — only rebuilt when its inputs change.
    val drawBody = remember<DrawScope.() -> Unit>(axisLabels, series, focused, colors, measurer, labelStyle) {
        {
        // There are at least three axes, so with fewer labels the extra axes have no label, their
        // values count as 0, and the shape is still a polygon.
        val axisCount = maxOf(axisLabels.size, 3)
        val centerX = size.width / 2f
        val centerY = size.height / 2f
        // The radius is 68% of half the smaller side, which leaves room for labels placed 14dp
        // past each tip.
        val radius = minOf(centerX, centerY) * 0.68f

        // The rings are drawn from the outside in, so each smaller filled circle paints over the
        // one before it. Bands 4 and 2 use bg, bands 3 and 1 use sur, and each band also gets a
        // thin sur2 outline.
        for (band in 4 downTo 1) { // alternating shaded rings
            val ringRadius = band * radius / 4f
            drawCircle(if (band % 2 == 1) colors.sur else colors.bg, ringRadius, Offset(centerX, centerY))
            drawCircle(colors.sur2, ringRadius, Offset(centerX, centerY), style = Stroke(1f))
        }
        // The spokes run from the centre to the outer ring, one per axis, including the padded
        // axes.
        for (axis in 0 until axisCount) {
            drawLine(
                colors.sur2,
                Offset(centerX, centerY),
                compareRadarVertex(axisCount, centerX, centerY, axis, radius),
                strokeWidth = 1f,
            )
        }
        // Filled areas: unfocused series first, the focused one on top.
        series.forEachIndexed { index, entry ->
            if (index != focused) {
                // Unfocused fills are drawn first at 0.3 alpha, so the focused fill, drawn
                // afterwards at 0.2 alpha, sits on top of them.
                drawPath(
                    compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                    entry.color,
                    alpha = 0.3f,
                )
            }
        }
        // getOrNull skips the focused layer when the index is past the series list.
        series.getOrNull(focused)?.let { entry ->
            drawPath(
                compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                entry.color,
                alpha = 0.2f,
            )
        }
        // Outlines: unfocused thin, focused wider.
        series.forEachIndexed { index, entry ->
            if (index != focused) {
                // Unfocused outlines are 1.5px strokes; these are raw pixel widths, not dp.
                drawPath(
                    compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                    entry.color,
                    style = Stroke(1.5f),
                )
            }
        }
        // The focused outline is drawn last and thickest at 2px, so it stays readable above the
        // other series.
        series.getOrNull(focused)?.let { entry ->
            drawPath(
                compareRadarPathOf(axisCount, radius, centerX, centerY, entry),
                entry.color,
                style = Stroke(2f),
            )
            // Dots are drawn only where the series has a value and an axis exists, and missing
            // axes are skipped, so an absent score shows no dot even though its vertex sits at the
            // centre.
            for (axis in 0 until minOf(entry.values.size, axisCount)) {
                if (axis in entry.missing) continue
                // The clamp matches the one in compareRadarPathOf, so each dot lands on the drawn
                // outline.
                val scale = entry.values[axis].coerceIn(0.0, 1.0).toFloat()
                drawCircle(
                    entry.color,
                    2.dp.toPx(),
                    compareRadarVertex(axisCount, centerX, centerY, axis, scale * radius),
                )
            }
        }
        // Axis labels centred just outside the vertex tip.
        axisLabels.forEachIndexed { axis, label ->
            val measured = measurer.measure(label, labelStyle)
            // The tip sits 14dp beyond the outer ring along the axis direction.
            val tip = compareRadarVertex(
                axisCount,
                centerX,
                centerY,
                axis,
                radius + 14.dp.toPx(),
            )
            // Subtracting half the measured size centres the text on the tip, so labels on the
            // left and right spread evenly around it.
            drawText(
                measured,
                topLeft = Offset(
                    tip.x - measured.size.width / 2f,
                    tip.y - measured.size.height / 2f,
                ),
            )
        }
        }
    }
    // The Canvas fills its parent box, which is square in PoolCompareResults, so the radius uses
    // the full width.
    Canvas(modifier = Modifier.fillMaxSize(), onDraw = drawBody)
}

/** Keys rendered as grid rows: in display order, non-empty, and present in at least one patent. */
private fun visibleDimensionKeys(result: PoolCompareResponse): List<String> =
    DIMENSION_ORDER.filter { key ->
        key !in result.emptyDimensions &&
            result.patents.any { p -> p.dimensions.any { it.key.value == key } }
    }

/** The row label for a dimension key (first patent that has a label for it), else the key itself. */
private fun labelOf(key: String, result: PoolCompareResponse): String =
    result.patents.firstNotNullOfOrNull { p -> p.dimensions.find { it.key.value == key }?.label } ?: key

/**
 * Centred title, an optional note line, and an optional tappable action that is shown only
 * when both the action text and its handler are given.
 */
@Composable
private fun CenterMessage(modifier: Modifier, title: String, note: String? = null, action: String? = null, onAction: (() -> Unit)? = null) {
    val colors = DsTheme.colors
    // The padding is added to the caller's modifier, so the message keeps clear of the Scaffold
    // bars and also of the screen edges.
    Column(
        modifier = modifier.padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
            color = colors.ink2,
            textAlign = TextAlign.Center,
        )
        if (note != null) {
            Text(
                text = note,
                style = MaterialTheme.typography.bodySmall,
                color = colors.ink3,
                textAlign = TextAlign.Center,
            )
        }
        // When only one of the action text and its handler is given, nothing tappable is drawn.
        if (action != null && onAction != null) {
            Text(
                text = action,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ph,
                modifier = Modifier
                    .clickable(onClick = onAction)
                    .padding(DsSpace.snug),
            )
        }
    }
}
