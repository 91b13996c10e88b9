/*
 * Renders an enterprise's technology-innovation page as a two-tab screen, fed by
 * TechInnovationViewModel's state and gated by Session entitlements. TechInnovationScreen reads
 * the session to work out the tier and the unlock flags. It starts the view model's loads from
 * LaunchedEffect blocks and routes the selected tab into AnalysisTab or PatentsTab. The analysis
 * tab shows a hero card, a canvas radar chart of the dimension scores and per-dimension metric
 * cards, which stay under TechVeilBox unless detailed metrics are unlocked. The patents tab shows
 * three filter menus labelled from DictionaryStore, then a paged list whose rows ask for the next
 * page as one of the last five rows appears.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.res.painterResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot
import com.raldania.ipsnap.ui.theme.DsTheme
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import com.raldania.ipsnap.ui.theme.DsColors
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.raldania.ipsnap.ui.theme.DsText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.Canvas
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin
import androidx.compose.foundation.shape.RoundedCornerShape
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.placeholder
import androidx.compose.foundation.lazy.itemsIndexed
import com.raldania.ipsnap.data.DictionaryStore
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyListScope
import com.raldania.ipsnap.ui.theme.shimmer
import androidx.compose.foundation.layout.ColumnScope
import com.raldania.ipsnap.feature.watch.AssetQuickFilter
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.ui.text.style.TextAlign
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import android.os.Build
import androidx.compose.ui.draw.blur
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput

/** 真后端接通开关(true = 打真接口)。 */
private const val API_WIRED = true

/** 专利列表分页大小。 */
private const val PATENT_PAGE_SIZE = 20

/** 筛选可用的专利类型码。 */
private val PATENT_TYPE_CODES = listOf("1", "2", "3", "4")

/** 未解锁时展示的占位指标:6 项,名称为全角空格,数值为 "--"。 */
private val LOCKED_METRICS: List<Pair<String, String>> = List(6) { "\u3000\u3000\u3000\u3000" to "--" }

/** 专利占位快照。 */
private val PLACEHOLDER_PATENT = EnterprisePatentSnapshot(
    "",
    "一种新型固态锂电池及其制备方法",
    "4",
    listOf("CN119288888A"),
    "2025-09-20",
    emptyList(),
    null,
    null,
    "10",
)

/**
 * 企业详情页·技术创新:技术评分与专利资产两个 Tab。
 * `userTier` 取自 session 快照的 `tier`(缺省 "free");专利资产受 `session.can("enterprise:patents")` 权益控制。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechInnovationScreen(
    orgName: String,
    session: Session,
    onBack: () -> Unit,
    onOpenPatent: (patentKey: String) -> Unit,
    onUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: TechInnovationViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a
    // backgrounded screen stops observing the view model's flow.
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // 订阅 Session.state 取登录用户的 tier。
    val sessionState by session.state.collectAsStateWithLifecycle()
    // remember keeps the selected tab across recompositions but not across a configuration change,
    // which resets it to the scoring tab.
    var tab by remember { mutableStateOf(0) } // 0=技术评分 1=专利资产

    val user = sessionState.snapshot
    // With no user snapshot, for example when logged out, the tier passed to the upgrade buttons
    // falls back to "free".
    val userTier: String = user?.tier ?: "free"
    val hasDetailed: Boolean = session.can("enterprise:valuation:detailed")
    // Unlocking needs the entitlement and a remaining count of null or above zero. With can() true
    // and remaining 0, the flag is false and the evaluation is requested without detail.
    val detailedUnlocked: Boolean = hasDetailed && (session.remaining("enterprise:valuation:detailed").let { it == null || it > 0 })
    // canPatent is read at composition time and is not a key of the tab effect below. The patent
    // list is therefore fetched only when the tab changes to 1 while the entitlement is already
    // held.
    val canPatent: Boolean = session.can("enterprise:patents")

    // 拉评分快照。
    LaunchedEffect(orgName, detailedUnlocked) { viewModel.loadEval(orgName, detailedUnlocked) }
    // 切到专利资产 Tab 时拉专利类型字典,有权益再拉专利列表。
    LaunchedEffect(tab) {
        // This block re-runs every time the tab returns to 1, so switching away and back asks for
        // the dictionaries and the patent list again.
        if (tab == 1) { viewModel.ensureDictionaries(); if (canPatent) viewModel.loadPatents(orgName)
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("技术创新") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painter = painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = colors.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { pad ->
        Column(modifier = Modifier.fillMaxSize().padding(pad)) {
            DsTabRow(tabs = listOf("技术评分", "专利资产"), value = tab, onValueChange = { tab = it })
            // Only index 0 maps to the scoring pane; any other index falls through to the patents
            // pane.
            when (tab) {
                // The retry lambda captures the current detailedUnlocked, so a retry asks for the
                // same level of detail as the effect that loaded the evaluation.
                0 -> TechScorePane(state = uiState, userTier = userTier, onUpgrade = onUpgrade, onRetry = { viewModel.loadEval(orgName, detailedUnlocked) })
                else -> PatentAssetsPane(
                    state = uiState,
                    canPatent = canPatent,
                    onUpgrade = onUpgrade,
                    userTier = userTier,
                    onReload = { viewModel.retryPatents(orgName) },
                    onOpenPatent = onOpenPatent,
                    orgName = orgName,
                )
            }
        }
    }
}

/** The screen's tab row: one tab per title, [value] is the selected index. */
@Composable
private fun DsTabRow(tabs: List<String>, value: Int, onValueChange: (Int) -> Unit) {
    PrimaryTabRow(selectedTabIndex = value, containerColor = DsTheme.colors.bg_0d7) {
        // The tab's index in the list is both its selection value and what onValueChange reports,
        // so titles must be listed in the order the caller's when expects.
        tabs.forEachIndexed { index, title ->
            Tab(
                selected = value == index,
                onClick = { onValueChange(index) },
                text = { Text(title, style = MaterialTheme.typography.bodyMedium) },
            )
        }
    }
}

/** 技术评分 tab: the dimension metrics show unveiled when the loaded evaluation is the detailed one. */
@Composable
private fun TechScorePane(
    state: TechInnovationViewModel.State,
    userTier: String,
    onUpgrade: () -> Unit,
    onRetry: () -> Unit,
) = AnalysisTab(state, detailedUnlocked = state.eval?.hasDetailedMetrics == true, tier = userTier, onUpgrade = onUpgrade, onRetry = onRetry)

/**
 * 专利资产 tab for [orgName]. The filters and paging go to the screen's ViewModel (the same
 * instance: both come from the destination's ViewModel store).
 */
@Composable
private fun PatentAssetsPane(
    state: TechInnovationViewModel.State,
    canPatent: Boolean,
    userTier: String,
    onUpgrade: () -> Unit,
    onReload: () -> Unit,
    onOpenPatent: (patentKey: String) -> Unit,
    orgName: String,
    model: TechInnovationViewModel = hiltViewModel(),
) = PatentsTab(
    state = state,
    dictionaryStore = model.dictionaries,
    canReadPatents = canPatent,
    requiredTier = userTier,
    onOpenMembership = onUpgrade,
    onOpenPatent = onOpenPatent,
    onSelectPatentType = { model.setPatentType(orgName, it) },
    onSelectPatentStatus = { model.setPatentStatus(orgName, it) },
    onSelectPatentWindow = { model.setPatentWindow(orgName, it) },
    onLoadMorePatents = { model.loadMorePatents(orgName) },
    onRetry = onReload,
)

/**
 * One patent of the list: its place [rank] beside the patent card, which opens the patent by pid.
 * [onOpenPublishedStart] runs once when the row first shows (the list's paging trigger).
 */
@Composable
private fun TechPatentRow(
    item: EnterprisePatentSnapshot,
    rank: Int,
    dictionaryStore: DictionaryStore,
    onOpenPatent: (String) -> Unit,
    onOpenPublishedStart: () -> Unit,
) {
    // LaunchedEffect runs when the row enters composition and again if the item changes.
    // LazyColumn drops rows scrolled out of view, so scrolling back to a row fires the callback
    // again.
    LaunchedEffect(item) { onOpenPublishedStart() }
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row), verticalAlignment = Alignment.CenterVertically) {
        Text("$rank", style = DsText.numberSmall, color = DsTheme.colors.ink3)
        // The list recomposes its rows when the dictionary arrives, so dictVersion needs no value here.
        Box(Modifier.weight(1f)) {
            // dictVersion is passed as 0 here because the lazy list recomposes its rows when the
            // state changes, as the comment above says.
            PatentRow(item, dictionaryStore, dictVersion = 0, redact = false) {
                // A row whose pid is null or empty ignores the click rather than opening a blank
                // key.
                item.pid?.takeIf { it.isNotEmpty() }?.let(onOpenPatent)
            }
        }
    }
}

/** Placeholder of a patent row while loading or under the veil: the placeholder patent, redacted. */
@Composable
private fun TechPatentRowSkeleton(model: TechInnovationViewModel = hiltViewModel()) {
    // With redact true, PatentRow turns off its click handler and shimmers, so this placeholder
    // row cannot be opened.
    PatentRow(PLACEHOLDER_PATENT, model.dictionaries, model.state.value.dictVersion, redact = true, onClick = {})
}

/** 内容区：「科创分析」/「专利动态」两个 Tab 及其对应面板。 */
internal
@Composable
fun TechInnovationScreenBody(
    colors: DsColors,
    z: Boolean,
    s: String,
    function: () -> Unit,
    model: TechInnovationViewModel,
    s1: String,
    z1: Boolean,
    function1: (String) -> Unit,
    tab: MutableState<Int>,
    uiState: State<TechInnovationViewModel.State>,
    inner: PaddingValues,
) {
    Column(
        modifier = Modifier
            .padding(inner)
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Tab1「科创分析」+ Tab2「专利动态」
        PrimaryTabRow(
            selectedTabIndex = tab.value,
            containerColor = colors.bg_0d7,
        ) {
            val tabTitles = listOf("科创分析", "专利动态")
            tabTitles.forEachIndexed { infix, title ->
                val selected = tab.value == infix
                Tab(
                    selected = selected,
                    onClick = { tab.value = infix },
                    text = {
                        Text(
                            text = title,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    },
                )
            }
        }
        // Index 0 is the analysis panel, and every other value falls through to the patents panel.
        // Both panels share the tier s and the upgrade callback function, but the analysis panel
        // is gated by z while the patents panel is gated by z1.
        when (tab.value) {
            // The retry reloads the evaluation for s1 with detailed set to z, the same flag that
            // unveils the dimension metrics in this panel.
            0 -> AnalysisTab(
                state = uiState.value,
                detailedUnlocked = z,
                tier = s,
                onUpgrade = function,
                onRetry = {
                    model.loadEval(
                        orgname = s1,
                        detailed = z,
                    )
                },
            )

            else -> PatentsTab(
                state = uiState.value,
                dictionaryStore = model.dictionaries,
                canReadPatents = z1,
                requiredTier = s,
                onOpenMembership = function,
                onOpenPatent = function1,
                onSelectPatentType = { type ->
                    model.setPatentType(
                        orgname = s1,
                        code = type,
                    )
                },
                onSelectPatentStatus = { status ->
                    model.setPatentStatus(
                        orgname = s1,
                        groupKey = status,
                    )
                },
                onSelectPatentWindow = { window ->
                    model.setPatentWindow(
                        orgname = s1,
                        window = window,
                    )
                },
                onLoadMorePatents = { model.loadMorePatents(s1) },
                onRetry = { model.retryPatents(s1) },
            )
        }
    }
}

@Composable
private fun AnalysisTab(
    state: TechInnovationViewModel.State,
    detailedUnlocked: Boolean,
    tier: String,
    onUpgrade: () -> Unit,
    onRetry: () -> Unit,
) {
    when {
        // The branch order matters: the spinner shows only while nothing has loaded yet. An
        // evaluation that is already present keeps showing during a reload and after a later
        // failure.
        state.evalLoading && state.eval == null ->
            Column(
                Modifier
                    .fillMaxSize()
                    .heightIn(min = 240.dp),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                CircularProgressIndicator(Modifier.size(22.dp), color = DsTheme.colors.ink3, strokeWidth = 2.dp)
            }

        state.evalFailure != null && state.eval == null -> {
            // The !! only restates the null check made by the branch condition just above.
            val failure = state.evalFailure!!
            // A failure marked upgradable shows the membership gate instead of its text. Other
            // failures show their text, with a retry link only when they are retryable.
            if (failure.upgradable) {
                TechGateState(tier = tier, onUpgrade = onUpgrade)
            } else {
                TechFailureState(
                    text = failure.text,
                    actionLabel = if (failure.retryable) "重试" else null,
                    onAction = onRetry,
                )
            }
        }

        // When there is no evaluation, no loading and no failure, the last branch shows the
        // empty-data panel.
        state.eval != null -> AnalysisBody(state.eval!!, detailedUnlocked, tier, onUpgrade)

        else -> TechCenterState("暂无科创分析数据", null)
    }
}

@Composable
private fun AnalysisBody(
    eval: TechInnovationEval,
    detailedUnlocked: Boolean,
    tier: String,
    onUpgrade: () -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        item {
            HeroBlock(eval)
        }
        item {
            RadarBlock(eval)
        }
        // 未解锁详细指标时，全部维度放在遮罩下展示
        if (detailedUnlocked && eval.hasDetailedMetrics) {
            // Both flags must hold to list the real dimension cards. TechScorePane passes
            // hasDetailedMetrics itself as detailedUnlocked, so on that path the test reduces to
            // whether the loaded evaluation carries detailed metrics.
            items(eval.dimensions.size) { DimensionBlock(eval.dimensions[it], locked = false) }
        } else {
            item {
                // All veiled dimensions go into a single lazy item, as a plain Column. The redact
                // flag from TechVeilBox is true when blur is unavailable, and it makes the
                // placeholder blocks cover the values.
                TechVeilBox(tier = tier, onUpgrade = onUpgrade) { redact ->
                    Column(
                        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // locked = true makes each card draw LOCKED_METRICS instead of its own
                        // metrics. Under the veil only titles and scores reach the screen, never
                        // the metric values.
                        eval.dimensions.forEach { DimensionBlock(it, locked = true, redact = redact) }
                    }
                }
            }
        }
    }
}

// endregion ─── 分析 ──────────────────────────────────────────────────

@Composable
private fun HeroBlock(eval: TechInnovationEval) {
    val colors = DsTheme.colors
    TechCard {
        Text(eval.subjectName, style = MaterialTheme.typography.titleMedium, color = colors.ink, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The rank is multiplied by 100 before formatting, so a rank of 0.87 is formatted as 87.0
        // and shown with a percent sign. A null rank drops the subtitle.
        val rank = eval.rankPercent
        MetricRow(
            title = "科创能力分数",
            subtitle = rank?.let { "超越同领域 ${techScoreText(it * 100)}%" },
            value = techScoreText(eval.totalScore),
            unit = "分"
        )
        // When techWanText yields null, the value is null, so MetricRow shows "--" and hides the
        // unit. A null valid-patent count drops the subtitle.
        MetricRow(
            title = "专利资产总估值",
            subtitle = eval.validPatents?.let { "有效专利总量 $it" },
            value = techWanText(eval.totalPrice)?.let { "¥ $it" },
            unit = "万元"
        )
    }
}

// Label with optional caption on the left; value and unit on the right, "--" when the value is missing.
@Composable
private fun MetricRow(title: String, subtitle: String?, value: String?, unit: String) {
    val colors = DsTheme.colors
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Bottom) {
        // The weighted label column takes the remaining width, keeping the value and unit pinned
        // to the right edge.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = colors.ink2)
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = colors.ink3) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.tight), verticalAlignment = Alignment.Bottom) {
            Text(
                text = value ?: "--",
                style = DsText.stat,
                color = if (value != null) colors.ph else colors.ink3
            )
            // The unit is shown only beside a real value, so "--" never appears with a unit after
            // it.
            if (value != null) Text(unit, style = MaterialTheme.typography.bodySmall, color = colors.ink3, modifier = Modifier.padding(bottom = 3.dp))
        }
    }
}



@Composable
private fun RadarBlock(eval: TechInnovationEval) {
    val d = DsTheme.colors
    TechCard {
        // 标题 + 图例（当前主体 / 平均值）
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("综合实力评分", modifier = Modifier.weight(1f), color = d.ink, fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall)
            LegendDot(d.ph, "当前主体")
            LegendDot(d.violet, "平均值")
        }

        // The dimensions keep their given order: the first becomes the axis at the top and the
        // rest follow clockwise, as computed by angle().
        val ordered = eval.dimensions
        val labels = ordered.map { it.dimension.label }
        // 缺失维度按 0 处理，图上落在中心点
        val main: List<Double> = ordered.map { (it.score ?: 0.0) / 100.0 }
        // The average baseline is scaled the same way, so both polygons share one radius scale.
        val avg: List<Double> = ordered.map { it.dimension.avgBaseline / 100.0 }
        // 轴端数值文案：有分值显示「x 分」，缺失为 null
        val txtScores = ordered.map { techScoreText(it.score)?.let { s -> "$s 分" } }

        // Series are drawn in list order, so the average polygon is painted first and the
        // subject's polygon sits on top of it.
        TechRadar(labels, txtScores, series = listOf(
            avg to d.violet,       // 平均值（先画垫底）
            main to d.ph,          // 当前主体（覆盖其上）
        ), modifier = Modifier.fillMaxWidth().height(280.dp))

        // 缺失维度提示：文字注明该项暂无数据
        val missing = ordered.filter { it.score == null }.map { it.dimension.label }
        // The note names every dimension with no score, joined by the enumeration comma, and is
        // left out when all scores exist.
        if (missing.isNotEmpty()) {
            Text("⚠️ ${missing.joinToString("、")} 暂无数据，图上落在中心点，请勿读作 0 分。",
                color = d.ink3, style = MaterialTheme.typography.bodySmall)
        }
    }
}

@Composable
private fun LegendDot(color: Color, text: String) {
    // 图例固定一行，标签用 labelSmall
    Row(Modifier.padding(start = DsSpace.row), horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically) {
        // The dot uses the same colour as its series in TechRadar, which ties the legend to the
        // polygons.
        Box(Modifier.size(6.dp).clip(CircleShape).background(color))
        Text(text, color = DsTheme.colors.ink3, style = MaterialTheme.typography.labelSmall, maxLines = 1)
    }
}

@Composable
private fun TechRadar(
    axisLabels: List<String>,
    axisValues: List<String?>,
    series: List<Pair<List<Double>, Color>>,
    modifier: Modifier = Modifier
) {
    val colors = DsTheme.colors
    val measurer = rememberTextMeasurer()
    val axisStyle = MaterialTheme.typography.labelSmall.copy(color = colors.ink2)
    val valueStyle = MaterialTheme.typography.labelSmall.copy(color = colors.ink3)
    val count = axisLabels.size
    // With fewer than three axes, no polygon can be formed. The return comes before Canvas, so
    // nothing is laid out and the modifier's height is not reserved.
    if (count < 3) return
    Canvas(modifier = modifier) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        // The radius is 64% of half the smaller side, which leaves a margin for the labels. On a
        // 360 by 280 canvas, cx is 180, cy is 140 and the radius is 89.6.
        val radius = min(cx, cy) * 0.64f
        // point converts an axis index and a 0..1 scale into canvas coordinates: scale 0 is the
        // centre and 1 is the axis tip. Because screen y grows downward, the -π/2 offset in
        // angle() puts index 0 straight up.
        fun point(index: Int, scale: Float) =
            androidx.compose.ui.geometry.Offset(
                cx + radius * scale * cos(angle(count, index)),
                cy + radius * scale * sin(angle(count, index))
            )
        // Rings are filled from the largest to the smallest, so each smaller disc paints over the
        // larger one. Rings 4 and 2 get sur and rings 3 and 1 get bg, giving alternating bands,
        // and each ring also gets a 1dp outline.
        for (ring in 4 downTo 1) {
            val ringRadius = radius * ring / 4f
            drawCircle(
                color = if (ring % 2 == 1) colors.bg else colors.sur,
                radius = ringRadius,
                center = androidx.compose.ui.geometry.Offset(cx, cy)
            )
            drawCircle(
                color = colors.sur2,
                radius = ringRadius,
                center = androidx.compose.ui.geometry.Offset(cx, cy),
                style = Stroke(width = 1.dp.toPx())
            )
        }
        // One spoke runs from the centre to each axis tip.
        for (index in 0 until count) {
            drawLine(
                color = colors.sur2,
                start = androidx.compose.ui.geometry.Offset(cx, cy),
                end = point(index, 1f),
                strokeWidth = 1.dp.toPx()
            )
        }
        // A missing value falls back to 0, which is the centre, and values are clamped to 0..1.
        // close() joins the last vertex back to the first.
        fun polygon(values: List<Double>) = Path().apply {
            for (index in 0 until count) {
                val scale = values.getOrNull(index)?.coerceIn(0.0, 1.0)?.toFloat() ?: 0f
                val pos = point(index, scale)
                if (index == 0) moveTo(pos.x, pos.y) else lineTo(pos.x, pos.y)
            }
            close()
        }
        // All fills are painted before any outline, so each series' outline stays visible above
        // every translucent fill.
        series.forEach { (values, color) ->
            drawPath(path = polygon(values), color = color.copy(alpha = 0.18f))
        }
        series.forEach { (values, color) ->
            drawPath(
                path = polygon(values),
                color = color,
                style = Stroke(width = 1.5.dp.toPx())
            )
        }
        // Labels sit beyond each axis tip, centred and clamped inside the canvas.
        axisLabels.forEachIndexed { index, label ->
            val tip = point(index, 1f)
            // Labels are anchored 0.28 times the radius beyond the tip along the same axis. For a
            // radius of 89.6, that is about 25 px past the tip.
            val labelDistance = radius * 0.28f
            val labelAnchor = tip + androidx.compose.ui.geometry.Offset(
                labelDistance * cos(angle(count, index)),
                labelDistance * sin(angle(count, index))
            )
            val labelResult = measurer.measure(label, axisStyle, maxLines = 1)
            // The value text is measured only when the axis has one; otherwise it adds no height.
            val valueResult = axisValues.getOrNull(index)?.let { measurer.measure(it, valueStyle, maxLines = 1) }
            // The label and value stack as one block, and its total height is used for vertical
            // centring on the anchor.
            val textHeight = labelResult.size.height + (valueResult?.size?.height ?: 0)
            // The block is centred on the anchor, then kept inside the canvas. The max(...) keeps
            // the upper bound from going below zero, because coerceIn throws when the range is
            // empty, which happens when the text is taller than the canvas.
            val textTop = (labelAnchor.y - textHeight / 2f).coerceIn(
                0f,
                max(size.height - textHeight, 0f)
            )
            // The label is centred horizontally on the anchor and clamped the same way, so labels
            // at the left and right axes do not spill off the canvas.
            drawText(
                labelResult,
                topLeft = androidx.compose.ui.geometry.Offset(
                    (labelAnchor.x - labelResult.size.width / 2f).coerceIn(
                        0f,
                        max(size.width - labelResult.size.width, 0f)
                    ),
                    textTop
                )
            )
            // The value line sits right below the label and is centred and clamped on its own
            // width, which can differ from the label's width.
            valueResult?.let {
                drawText(
                    it,
                    topLeft = androidx.compose.ui.geometry.Offset(
                        (labelAnchor.x - it.size.width / 2f).coerceIn(
                            0f,
                            max(size.width - it.size.width, 0f)
                        ),
                        textTop + labelResult.size.height
                    )
                )
            }
        }
    }
}
@Composable
private fun DimensionBlock(
    detail: TechInnovationDimensionDetail,
    locked: Boolean,
    redact: Boolean = false
) {
    val colors = DsTheme.colors
    TechCard {
        // The shared card wrapper supplies the padding and spacing, while the content function
        // decides whether real or locked metrics are shown.
        dimensionBlockContent(
            locked = locked,
            detail = detail,
            colors = colors,
            redact = redact
        )
    }
}

// One dimension block's content: a title row with a score tag, then the metrics laid out two per row.
@Composable
private fun dimensionBlockContent(
    locked: Boolean,
    detail: TechInnovationDimensionDetail,
    colors: DsColors,
    redact: Boolean,
) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                detail.dimension.label,
                color = colors.ink,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f),
            )
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(DsRadius.tag))
                    .background(colors.accentSoft)
                    .padding(horizontal = DsSpace.snug, vertical = 2.dp),
            ) {
                // The score tag shows "--" when techScoreText yields null, for example for a
                // dimension with no score.
                Text(
                    techScoreText(detail.score)?.let { "$it 分" } ?: "--",
                    color = colors.ph,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }

        // A locked block draws the title row and the placeholder metrics of LOCKED_METRICS instead of
        // its own.
        val metrics = if (locked) LOCKED_METRICS else detail.metrics
        // chunked(2) lays out metrics two per row: the 6 locked metrics make 3 full rows, and 5
        // metrics make 3 rows with the last one holding a single metric.
        metrics.chunked(2).forEach { pair ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalAlignment = Alignment.Top,
            ) {
                // Each metric is destructured as a (label, value) pair, and each column takes
                // equal weight in its row.
                pair.forEach { (label, value) ->
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
                    ) {
                        Text(
                            label,
                            color = colors.ink3,
                            style = MaterialTheme.typography.labelSmall,
                            maxLines = 1,
                        )
                        // An empty value shows "--", and while redacted the placeholder covers the
                        // value but not its label.
                        Text(
                            value.ifEmpty { "--" },
                            color = colors.ink,
                            style = DsText.numberSmall,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
                        )
                    }
                }
                // Keep a lone metric at half width.
                if (pair.size == 1) Box(modifier = Modifier.weight(1f))
            }
        }
}

// Patents tab: filter row on top, then the list or its loading, failure or empty state.
@Composable
private fun PatentsTab(
    state: TechInnovationViewModel.State,
    dictionaryStore: DictionaryStore,
    canReadPatents: Boolean,
    requiredTier: String,
    onOpenMembership: () -> Unit,
    onOpenPatent: (String) -> Unit,
    onSelectPatentType: (String?) -> Unit,
    onSelectPatentStatus: (String?) -> Unit,
    onSelectPatentWindow: (PatentWindow) -> Unit,
    onLoadMorePatents: () -> Unit,
    onRetry: () -> Unit,
) {
    val colors = DsTheme.colors
    // Without patent access only the veiled preview is shown.
    if (!canReadPatents) {
        // Without access, only a single veiled skeleton row is shown. The veil's redact flag is
        // ignored because the skeleton is always redacted. Returning early keeps the filters and
        // the list out of composition.
        TechVeilBox(requiredTier, onOpenMembership) { _ ->
            TechPatentRowSkeleton()
        }
        return
    }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            // The type label falls back to the "all types" text when no type is chosen or the
            // dictionary has no label for it. Codes without a dictionary label are left out of the
            // options, so before the dictionary loads only "all types" is offered.
            FilterMenu(
                label = state.patentType?.let { dictionaryStore.publicTypeLabel(it) } ?: "全部类型",
                selected = state.patentType != null,
                options = buildList {
                    add(null to "全部类型")
                    PATENT_TYPE_CODES.forEach { code ->
                        dictionaryStore.publicTypeLabel(code)?.let { add(code to it) }
                    }
                },
                onSelect = onSelectPatentType,
            )
            // Status groups come from the loaded dictionary. Until it loads, the list is empty,
            // the menu offers only "all statuses" and any chosen group shows the fallback label.
            val groups = dictionaryStore.value?.legalStatus?.statusGroups.orEmpty()
            FilterMenu(
                label = groups.firstOrNull { it.key == state.patentStatusGroup }?.label ?: "全部状态",
                selected = state.patentStatusGroup != null,
                options = buildList {
                    add(null to "全部状态")
                    groups.forEach { add(it.key to it.label) }
                },
                onSelect = onSelectPatentStatus,
            )
            // The window pill is highlighted whenever the window is anything other than HALF_YEAR.
            // Options are keyed by the enum name, and onSelect maps the name back, ignoring a null
            // or unknown key.
            FilterMenu(
                label = state.patentWindow.title,
                selected = state.patentWindow != PatentWindow.HALF_YEAR,
                options = PatentWindow.entries.map { it.name to it.title },
                onSelect = { value ->
                    PatentWindow.entries.firstOrNull { it.name == value }?.let { onSelectPatentWindow(it) }
                },
            )
        }
        // Copying the failure into a local val lets the branch below use it without further null
        // checks.
        val loadFailure = state.patentsFailure
        // The skeleton and the failure panels replace the list only while it is empty. A failure
        // while loading a later page keeps the rows already shown, and the footer then shows
        // neither spinner nor end text unless there are no more pages.
        when {
            state.patentsLoading && state.patents.isEmpty() -> LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
            ) {
                // Eight skeleton rows fill the first load.
                items(8) { TechPatentRowSkeleton() }
            }
            loadFailure != null && state.patents.isEmpty() -> when {
                loadFailure.upgradable -> TechGateState(requiredTier, onOpenMembership)
                else -> TechFailureState(
                    text = loadFailure.text,
                    actionLabel = if (loadFailure.retryable) "重试" else null,
                    onAction = onRetry,
                )
            }
            state.patents.isEmpty() -> TechCenterState("暂无近期公开专利", "换一个时间窗或去掉筛选再看看。")
            else -> LazyColumn(
                Modifier.weight(1f),
                contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
                verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
            ) {
                // Rank is the one-based position in the loaded list. A row asks for more when its
                // index is within the last five: with 20 rows, rows at index 15 to 19 each call
                // onLoadMorePatents as they appear, so it can be called several times for one
                // page.
                itemsIndexed(state.patents) { index, item ->
                    TechPatentRow(
                        item = item,
                        rank = index + 1,
                        dictionaryStore = dictionaryStore,
                        onOpenPatent = onOpenPatent,
                        onOpenPublishedStart = {
                            if (index >= state.patents.size - 5) onLoadMorePatents()
                        },
                    )
                }
                // The footer shows a spinner while a page is loading and "已到底" once no more pages
                // exist. When neither holds, it is an empty box.
                item {
                    Box(
                        Modifier.fillMaxWidth().padding(DsSpace.block),
                        contentAlignment = Alignment.Center,
                    ) {
                        when {
                            state.patentsLoading -> CircularProgressIndicator(
                                Modifier.size(20.dp),
                                color = colors.ink3,
                                strokeWidth = 2.dp,
                            )
                            !state.patentsHasMore -> Text("已到底", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

// Skeleton list items, always redacted.
private fun LazyListScope.patentsTabItem(
    store: com.raldania.ipsnap.data.DictionaryStore,
    state: TechInnovationViewModel.State,
) {
    items(5) {
        PatentRow(snapshot = PLACEHOLDER_PATENT, store = store, dictVersion = state.dictVersion, redact = true, onClick = {})
    }
}

@Composable
internal fun PatentRow(
    snapshot: com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot,
    store: com.raldania.ipsnap.data.DictionaryStore,
    dictVersion: Int,
    redact: Boolean,
    onClick: () -> Unit,
) {
    val ds = DsTheme.colors
    // Clipping comes before the background so the surface takes the rounded shape. clickable is
    // turned off while redacted, so placeholder rows ignore taps.
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.field)).background(ds.sur)
            .clickable(enabled = !redact, onClick = onClick)
            .shimmer(redact).padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Only the first publication number is shown; an empty list shows "--".
            Text(
                snapshot.pubNumber.firstOrNull() ?: "--",
                modifier = androidx.compose.ui.Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
                style = DsText.identifier,
                color = ds.ink2,
            )
            // The type chip appears only when the dictionary has a label for the row's type code.
            store.publicTypeLabel(snapshot.publicType)?.let { TechChip(it, ds.ph, redact) }
            // A status with neither a known group nor a dictionary label shows no chip.
            statusChip(store, snapshot.statusCode, ds)?.let { (label, color) -> TechChip(label, color, redact) }
            // The weighted spacer pushes the publication date to the row's right edge.
            Box(Modifier.weight(1f))
            Text(
                formatDate(snapshot.pubDate),
                modifier = androidx.compose.ui.Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
                style = DsText.numberSmall, color = ds.ink3,
            )
        }
        // Both a null title and an empty title show "--".
        Text(
            snapshot.title.orEmpty().ifEmpty { "--" },
            modifier = androidx.compose.ui.Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            style = MaterialTheme.typography.bodyMedium, color = ds.ink,
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Known status groups reuse the watch feature's quick-filter titles with fixed colours. Any other
 * group falls back to the dictionary's own label in neutral text, and the chip is dropped when
 * that label is null too.
 */
private fun statusChip(dict: DictionaryStore, code: String?, ds: DsColors): Pair<String, Color>? = when (dict.statusGroupKey(code)) {
    "pending" -> AssetQuickFilter.PENDING.title to ds.cyan
    "lapsed" -> AssetQuickFilter.LAPSED.title to ds.coral
    "active" -> AssetQuickFilter.ACTIVE.title to ds.jade
    else -> dict.statusLabel(code)?.let { it to ds.neutralText }
}

/** Compact colored tag. */
@Composable
private fun TechChip(text: String, color: Color, redact: Boolean) {
    // The background is the chip colour at 12% alpha behind text in the full colour, so each chip
    // colour stays legible.
    Box(
        Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .placeholder(redact, DsSkeleton.color, DsSkeleton.corner)
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
    ) {
        Text(text, style = MaterialTheme.typography.labelSmall, color = color, maxLines = 1)
    }
}

/** Slice an ISO date ("YYYY-MM-DDT…") down to "YYYY-MM-DD"; a compact "YYYYMMDD" gets dashes. */
private fun formatDate(raw: String?): String = raw
    ?.takeIf { it.isNotEmpty() }
    ?.let { s -> if (s.contains("T")) s.take(10) else if (s.length == 8) "${s.take(4)}-${s.substring(4, 6)}-${s.substring(6, 8)}" else s }
    ?: "--"

@Composable
private fun TechCard(content: @Composable ColumnScope.() -> Unit) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(DsTheme.colors.sur)
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        content = content,
    )
}

// A pill-shaped filter selector that opens a menu of options and reports
// the chosen one.
@Composable
private fun FilterMenu(
    label: String,
    selected: Boolean,
    options: List<Pair<String?, String>>,
    onSelect: (String?) -> Unit,
) {
    val c = DsTheme.colors
    // Open state lives in this composable, so each filter pill opens and closes on its own.
    var open by remember { mutableStateOf(false) }
    // The Box anchors the dropdown to the pill, so the menu opens from the pill's position.
    Box(contentAlignment = Alignment.TopStart) {
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(if (selected) c.phDim else c.neutralFill)
                .clickable { open = true }
                .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(label, color = if (selected) c.ph else c.ink, maxLines = 1, style = MaterialTheme.typography.bodySmall)
            Icon(painterResource(R.drawable.ic_chevron_right), null, modifier = Modifier.size(12.dp), tint = if (selected) c.ph else c.ink3)
        }
        // Both dismissing the menu and picking an option close it.
        DropdownMenu(
            expanded = open,
            onDismissRequest = { open = false },
        ) {
            // Each pair is (key, label): the label is shown, only the key is passed to onSelect. An
            // empty list opens an empty menu.
            options.forEach { (key, lbl) ->
                DropdownMenuItem(
                    text = { Text(lbl) },
                    onClick = { open = false; onSelect(key) },
                )
            }
        }
    }
}

/** 居中状态面板，可带说明。 */
@Composable
private fun TechCenterState(title: String, note: String?) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painterResource(R.drawable.ic_trending_up),
            null,
            Modifier.size(44.dp),
            tint = c.ink3,
        )
        Text(title, color = c.ink2, style = MaterialTheme.typography.titleSmall)
        if (note != null) {
            Text(
                note, color = c.ink3, textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/** 居中失败面板，可带操作。 */
@Composable
private fun TechFailureState(text: String, actionLabel: String?, onAction: () -> Unit) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text, color = c.ink2, textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Without an action label, the panel is plain text with no tap target.
        if (actionLabel != null) {
            Text(
                actionLabel,
                modifier = Modifier.clickable(onClick = onAction).padding(DsSpace.snug),
                color = c.ph, style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

// Membership gate: a gold crown badge, a title and the upgrade button.
@Composable
private fun TechGateState(
    tier: String,
    onUpgrade: () -> Unit
) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(colors.memberGold),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                painterResource(R.drawable.ic_crown_filled), null,
                Modifier.size(30.dp),
                tint = colors.onMemberGold
            )
        }
        Text("\u5f00\u901a\u4f1a\u5458\u89e3\u9501\u66f4\u591a\u529f\u80fd", color = colors.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // compact = false asks for the full-size button; the veil overlay passes only the tier and
        // the callback.
        MemberUpgradeButton(tier = tier, onUpgrade = onUpgrade, compact = false)
    }
}

@Composable
private fun TechVeilBox(
    tier: String,
    onUpgrade: () -> Unit,
    content: @Composable (fallback: Boolean) -> Unit,
) {
    val colors = DsTheme.colors
    // Modifier.blur has a visible effect only from Android 12 (API 31) on. Older devices get no
    // blur, and the content is told to redact itself instead.
    val hasBlur = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    Box(Modifier.fillMaxWidth()) {
        Box(if (hasBlur) Modifier
            .fillMaxWidth()
            .blur(4.dp) else Modifier.fillMaxWidth()) {
            // The content receives true exactly when blur is unavailable, so callers switch to
            // placeholder redaction only on those devices.
            content(!hasBlur)
        }
        // matchParentSize sizes the gradient to the veiled content, so the wash covers exactly
        // what is drawn beneath it, whatever its height.
        Box(
            Modifier
                .matchParentSize()
                .pointerInput(Unit) {}
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colors.bg.copy(alpha = 0.25f),
                            colors.bg.copy(alpha = 0.65f),
                        ),
                    ),
                ),
        )
        // The crown badge, title and upgrade button are pinned to the top centre of the veil, so
        // they stay near the top however long the veiled content is.
        Column(
            Modifier
                .align(Alignment.TopCenter)
                .padding(DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(colors.memberGold),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(R.drawable.ic_crown_filled),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = colors.onMemberGold,
                )
            }
            Text(
                "开通会员解锁更多功能",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = colors.ink,
            )
            MemberUpgradeButton(tier, onUpgrade)
        }
    }
}

// Angle of the radar axis at [index] out of [count], starting at the top and going clockwise.
internal fun angle(count: Int, index: Int): Float =
    (((index * 2.0 * Math.PI) / count) - (Math.PI / 2.0)).toFloat()
