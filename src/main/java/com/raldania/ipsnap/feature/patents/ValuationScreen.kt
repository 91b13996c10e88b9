/*
 * Renders the patent valuation page as two tabs: a valuation tab and a transfer-candidate tab. The
 * valuation tab shows a score header, a grade card, a radar chart and, depending on permissions,
 * the detailed indicator blocks. ValuationScreen reads the view model state and the session's
 * permissions, starts loads through LaunchedEffect, and passes everything to valuationContent,
 * which picks ValuationTab or transferTabItems by tab index. Gated content goes through
 * MemberVeilBox, which blurs or redacts it and blocks touches under an upgrade prompt. The rest is
 * canvas drawing for the distribution and radar charts plus pure helpers that turn raw indicator
 * values into display strings.
 */
package com.raldania.ipsnap.feature.patents

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.PatentValuationDto
import com.raldania.ipsnap.generated.model.ScoreDistribution
import com.raldania.ipsnap.generated.model.TransferCandidate
import com.raldania.ipsnap.generated.model.ValuationDimension
import com.raldania.ipsnap.generated.model.ValuationIndicators
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer
import com.raldania.ipsnap.ui.theme.skeletonRows
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// --- 评级刻度颜色 ---
private val gradeBarColors = listOf(
    Color(0xFFD1D1D6),
    Color(0xFFD6C8F4),
    Color(0xFFADCFF7),
    Color(0xFFF3C09A),
)

// 占位评估数据
internal val placeholderValuation = PatentValuationDto(
    "CN202410000000.0",
    null,
    null,
    "一种高能量密度固态电池负极材料及其制备方法",
    null,
    null,
    "A",
    88.88,
    126_795_000.0,
    0.9999,
    null,
    ScoreDistribution(
        listOf(3.0, 12.0, 40.0, 86.0, 120.0, 92.0, 45.0, 14.0, 4.0),
        listOf("10", "20", "30", "40", "50", "60", "70", "80", "90"),
    ),
    emptyList(),
    null,
    "success",
)

/**
 * Three dimension rows, one each for technical, economic and legal and none for OTHER. With scores
 * 90, 85 and 80, gradeOf labels the radar axes A, A- and A-.
 */
internal val placeholderIndicators = listOf(
    ValuationIndicatorUi("技术价值", 90.0, ValuationDim.TECHNICAL),
    ValuationIndicatorUi("经济价值", 85.0, ValuationDim.ECONOMIC),
    ValuationIndicatorUi("法律价值", 80.0, ValuationDim.LEGAL),
)

// --- map API model -> UI rows ---
// The axis value is rounded to pick the dimension: 1 technical, 2 legal, 3 economic.
private fun ValuationDimension.toUi(): ValuationIndicatorUi = ValuationIndicatorUi(
    title,
    score,
    when (axis?.roundToInt()) {
        // Rounding accepts float axis codes: 1.2 becomes 1 (technical) and 2.6 becomes 3
        // (economic). A null axis, or any other rounded value, falls to OTHER, and dimensionItems
        // maps OTHER to no metric rows.
        1 -> ValuationDim.TECHNICAL
        2 -> ValuationDim.LEGAL
        3 -> ValuationDim.ECONOMIC
        else -> ValuationDim.OTHER
    },
)

// --- helpers ---
private fun List<ValuationIndicatorUi>.scoreOf(dim: ValuationDim): Double =
    firstOrNull { it.dim == dim }?.score ?: 0.0

/**
 * Derives two permission flags from the session snapshot and keeps the tab index and snackbar host
 * across recompositions. It shows the member gate dialog on top of the scaffold whenever the state
 * carries a gate.
 */
@Composable
fun ValuationScreen(
    pns: String,
    isan: Boolean,
    session: Session,
    onBack: () -> Unit,
    onMemberCenter: () -> Unit,
    onEnterprise: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ValuationViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so the
    // screen picks up the latest state when it becomes visible again.
    val ui by viewModel.state.collectAsStateWithLifecycle()
    // Only the snapshot is read from the session state here; the tier used by the upgrade buttons
    // is read separately from session.tier.
    val snapshot = session.state.collectAsStateWithLifecycle().value.snapshot
    // Comparing to true turns a null snapshot or a null permission list into false, so a session
    // without a snapshot sees the locked variants.
    val canDetailed = snapshot?.permissions?.contains("patent:valuation:detailed") == true
    val canTransfer = snapshot?.permissions?.contains("patent:transfer") == true
    // Transfer data is only requested when the number is not an application number.
    val enterpriseReportNo = if (isan) null else pns
    // Index 0 is the valuation tab and 1 the transfer tab, matching the order of the titles built
    // in valuationContent.
    var activeTab by remember { mutableIntStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Keyed on pns and canDetailed, so a permission change after the session updates re-runs load
    // with the new flag. A plain recomposition does not reload.
    LaunchedEffect(pns, canDetailed) { viewModel.load(pns, isan, canDetailed) }
    // Relaunched whenever the tab or the transfer permission changes, so every switch back to tab
    // 1 calls loadTransfer again. On tab 0 or without permission the effect does nothing.
    LaunchedEffect(activeTab, canTransfer) {
        if (activeTab == 1 && canTransfer) viewModel.loadTransfer(enterpriseReportNo)
    }

    Scaffold(
        modifier = modifier,
        containerColor = c.bg,
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            TopAppBar(
                title = ComposableSingletons.lambda340688666,
                navigationIcon = {
                    IconButton(onBack) { Icon(painterResource(R.drawable.ic_arrow_left), "返回", tint = c.ink1) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
    ) { padding ->
        valuationContent(
            c = c,
            canDetailed = canDetailed,
            session = session,
            model = viewModel,
            pns = pns,
            isan = isan,
            onMemberCenter = onMemberCenter,
            scope = scope,
            canTransfer = canTransfer,
            enterpriseReportNo = enterpriseReportNo,
            onEnterprise = onEnterprise,
            activeTab = activeTab,
            onTabChange = { activeTab = it },
            ui = ui,
            snackbar = snackbar,
            padding = padding,
        )
    }

    // Placed after the Scaffold so the dialog draws above the page. clearGate is the only
    // dismissal wired here, and the gate field in the state alone decides whether the dialog
    // appears.
    ui.gate?.let { gate ->
        MemberGateDialog(
            kind = gate.kind,
            feature = gate.feature,
            max = gate.max,
            tier = session.tier,
            onUpgrade = onMemberCenter,
            onDismiss = viewModel::clearGate,
            period = gate.period,
        )
    }
}

/** 评估页主体：顶部「价值评估 / 转化推荐」两个 tab，下方为当前 tab 的列表。 */
@Composable
private fun valuationContent(
    c: DsColors,
    canDetailed: Boolean,
    session: Session,
    model: ValuationViewModel,
    pns: String,
    isan: Boolean,
    onMemberCenter: () -> Unit,
    scope: CoroutineScope,
    canTransfer: Boolean,
    enterpriseReportNo: String?,
    onEnterprise: (String) -> Unit,
    activeTab: Int,
    onTabChange: (Int) -> Unit,
    ui: ValuationViewModel.State,
    snackbar: SnackbarHostState,
    padding: PaddingValues,
) {
    // Scaffold padding is applied before fillMaxSize so the tab row starts below the top bar.
    Column(modifier = Modifier.padding(padding).fillMaxSize()) {
        PrimaryTabRow(selectedTabIndex = activeTab, containerColor = c.bg) {
            // The list index doubles as the tab id passed to onTabChange, so reordering these
            // titles changes which content each tab shows.
            listOf("价值评估", "转化推荐").forEachIndexed { index, tabTitle ->
                Tab(
                    selected = index == activeTab,
                    onClick = { onTabChange(index) },
                    text = { Text(tabTitle, style = MaterialTheme.typography.bodyMedium) },
                )
            }
        }
        // The retry lambda repeats the same load call as the screen's first effect, using the
        // current permission flag.
        if (activeTab == 0) {
            ValuationTab(
                ui, canDetailed, session.tier,
                { model.load(pns, isan, canDetailed) },
                onMemberCenter,
                // 系统（Android 13+）自带复制提示，低版本自行弹出
                { if (needsCopyToast()) scope.launch { showCopiedNotice(snackbar) } },
            )
        } else {
            // 无转化权限时 transferTabItems 显示蒙层示例表（升级入口）
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
            ) {
                // The first argument is canTransfer; when it is false, the veiled fixed table is
                // shown instead of real rows. The tier fills the parameter named mockTitle and is
                // forwarded to the upgrade button.
                transferTabItems(
                    canTransfer, ui, ui.transferError, session.tier, onMemberCenter, c,
                    { model.retryTransfer(enterpriseReportNo) }, onEnterprise,
                )
            }
        }
    }
}

/** 锁定时淡化内容；具体数值由内容自身以占位行隐去。 */
@Composable
private fun LockedOverlay(locked: Boolean, content: @Composable () -> Unit) {
    // Alpha 0.4 only fades the content; it neither blocks input nor hides values. For that reason
    // callers also pass placeholder rows and wrap this in MemberVeilBox.
    Box(Modifier.fillMaxWidth().alpha(if (locked) 0.4f else 1f)) { content() }
}

/**
 * Upgrade card shown in place of the valuation when the gate locked it and no data arrived. The
 * tier is handed on unchanged to MemberUpgradeButton.
 */
@Composable
private fun ValuationLockedCta(tier: String, onUpgrade: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.memberSoft)
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Centered bold prompt; MemberVeilBox shows the same text above its own upgrade button.
        Text(
            text = "开通会员解锁更多功能",
            color = colors.memberText,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall
        )
        MemberUpgradeButton(tier, onUpgrade)
    }
}

/**
 * Shows exactly one state, in priority order: loading, error, gate lock without data, no data,
 * then the full content. Loading outranks an error, so a retry hides the old message while it
 * runs.
 */
@Composable
private fun ValuationTab(
    ui: ValuationViewModel.State,
    canDetailed: Boolean,
    tier: String,
    onRetry: () -> Unit,
    onUpgrade: () -> Unit,
    onCopied: () -> Unit,
) {
    // An empty result is treated the same as no data.
    val data = ui.data?.takeIf { !ui.empty }
    val errorText = ui.errorText
    // Vertical padding only, because each EvalBlock adds its own horizontal margin.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(vertical = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        if (ui.loading) {
            item {
                // A spinner and two hint strings while the valuation is produced; no other items
                // are added in this state.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = DsSpace.xl),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.sm),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    CircularProgressIndicator(strokeWidth = 2.dp)
                    Text(
                        text = stringResource(R.string.ipsnap_patents_eval_generating),
                        style = DsTheme.typography.bodyM,
                        color = DsTheme.colors.ink3,
                    )
                    Text(
                        text = stringResource(R.string.ipsnap_patents_eval_wait_hint),
                        style = DsTheme.typography.bodyS,
                        color = DsTheme.colors.ink4,
                    )
                }
            }
        } else if (errorText != null) {
            item { FailureState(errorText, onRetry) }
        } else if (ui.lockedByGate && data == null) {
            // A gate lock with data already present falls through to the content branch, so data
            // loaded earlier stays visible.
            item { ValuationLockedCta(tier, onUpgrade) }
        } else if (data == null) {
            // The same empty-state content serves both a missing result and a result flagged
            // empty.
            item(content = ComposableSingletons.lambda563224745)
        } else {
            // Mapped once per list build and shared by the radar and the dimension blocks, so both
            // use the same dimension assignment.
            val uiDimensions = data.dimensions.map { it.toUi() }

            // Passing false draws real values with no skeleton placeholders over them.
            item { HeaderBlock(data, false, onCopied) }
            item { RadarBlock(data, uiDimensions, false) }

            val indicators = data.indicators
            // Detailed blocks need both the permission and an indicators object. With the
            // permission but null indicators, only the header and radar appear. Without the
            // permission, veiled locked blocks replace the detailed ones.
            if (canDetailed && indicators != null) {
                item { HighValueBlock(indicators) }
                // One block per mapped dimension, in API order. An OTHER dimension gets a header
                // and score chip but no metric grid.
                items(uiDimensions.size) { idx ->
                    DimensionBlock(uiDimensions[idx], indicators)
                }
            } else if (!canDetailed) {
                item { LockedIndicatorBlocks(uiDimensions, tier, onUpgrade) }
            }
        }
    }
}

/**
 * Chooses the number to display and wraps the header in an EvalBlock card. The redact flag becomes
 * the inner function's loading flag.
 */
@Composable
internal fun HeaderBlock(
    v: PatentValuationDto,
    redact: Boolean,
    onCopied: () -> Unit,
) {
    val colors = DsTheme.colors
    val context = LocalContext.current
    // Prefer the application number, then the publication number.
    val number = v.applicationNumber?.takeIf { !it.isBlank() }
        ?: v.publicationNumber?.takeIf { !it.isBlank() }
        ?: "--"
    EvalBlock {
        HeaderBlock(v, number, redact, colors, onCopied)
    }
}

// Header block: the title, the application number with its copy button, the
// score column with its percentile and distribution chart, and the price row.
@Composable
private fun HeaderBlock(
    dto: PatentValuationDto, appNumber: String, loading: Boolean,
    palette: DsColors, onCopied: () -> Unit,
) {
    // Supplies the clipboard service for the copy button.
    val context = LocalContext.current

    // 专利标题：最多三行截断，加载中显示占位
    val title = dto.title.orEmpty()

    // An empty title and the literal "--" both count as missing, so no empty title line is laid
    // out.
    if (title.isNotEmpty() && title != "--") {
        Text(
            text = title,
            style = MaterialTheme.typography.titleSmall,
            color = palette.ink,
            maxLines = 3,
            overflow = TextOverflow.Ellipsis,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.placeholder(loading, DsSkeleton.color, corner = DsSkeleton.corner),
        )
    }

    // The trailing weighted spacer keeps the number and the copy button at the start of the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = appNumber,
            style = DsText.identifier,
            color = palette.ink2,
            modifier = Modifier.placeholder(loading, DsSkeleton.color, corner = DsSkeleton.corner),
        )

        // The copy button is left out while placeholders are drawn, so redacted numbers can't be
        // copied.
        if (!loading) {
            // Copies first, then calls onCopied; the valuation tab uses that callback to launch a
            // snackbar only below Android 13.
            IconButton(onClick = { copyToClipboard(context, appNumber); onCopied() }) {
                Icon(
                    painter = painterResource(R.drawable.ic_copy),
                    contentDescription = "复制申请号", tint = palette.ph, modifier = Modifier.size(16.dp),
                )
            }
        }
        Spacer(Modifier.weight(1f))
    }

    Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(DsSpace.margin)) {
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.Start) {
            Text("专利评分", style = MaterialTheme.typography.labelMedium, color = palette.ink2)
            // Uses Locale.ROOT, so the decimal separator is always a dot: 88.88 shows as "88.88".
            // A score of zero or below shows "--".
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                // 评分 .stat 数字字重 + 字号
                Text(
                    text = if (dto.score > 0) "%.2f".format(Locale.ROOT, dto.score) else "--",
                    modifier = Modifier.placeholder(loading, DsSkeleton.color, corner = DsSkeleton.corner),
                    style = DsText.stat,
                    color = palette.ph,
                )
                Text("分", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold,
                    color = palette.ink, modifier = Modifier.padding(bottom = 2.dp))
            }
        }
        // The weighted spacer pushes the percentile and chart column to the end edge.
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.End) {
            // The percentile line appears only when the DTO carries a value, formatted by
            // CnNumber.percentCompact.
            dto.scorePercentile?.let {
                SubtitleText("超越同领域", CnNumber.percentCompact(it),
                    modifier = Modifier.placeholder(loading, DsSkeleton.color, corner = DsSkeleton.corner))
            }
            // Skipped when the distribution is missing or has no counts; the chart also returns
            // early on empty counts.
            dto.scoreDistribution?.takeIf { it.counts.isNotEmpty() }?.let {
                // Fixed 120×48 dp area. The current score picks the highlighted point through
                // currentIndex.
                ScoreDistributionChart(
                    it.counts, it.buckets, dto.score,
                    Modifier.width(120.dp).height(48.dp)
                        .placeholder(loading, DsSkeleton.color, corner = DsSkeleton.corner))
            }
        }
    }

    // 估算价值
    PriceRow(dto.estimatedValue, loading)
}

/**
 * 估值价格行：“¥” + 渐变斜体数字 + 「万元」。没有估值时只显示 “--”，
 * `redact` 时整行盖上骨架。
 */
@Composable
private fun PriceRow(yuan: Double, redact: Boolean) {
    val ds = DsTheme.colors
    // wanText returns null for zero or negative amounts, which switches the row to the plain "--"
    // form. An amount of 126,795,000 yuan becomes "12,679.5".
    val wan = wanText(yuan)
    // “¥”和数字共用的竖向渐变
    val field = Brush.verticalGradient(listOf(Color(0xFF82C3FF), ds.ph))
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        Text("专利估值", style = MaterialTheme.typography.labelMedium, color = ds.ink2)
        // The placeholder covers the whole row, so the symbol, number and unit are hidden
        // together.
        Row(
            modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // The currency symbol and the unit are drawn only beside a real amount.
            if (wan != null) {
                Text(
                    "¥",
                    modifier = Modifier.padding(bottom = 2.dp),
                    style = TextStyle(
                        brush = field,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontStyle = FontStyle.Italic,
                        letterSpacing = 2.sp,
                    ),
                )
            }
            // With an amount, the color is left Unspecified so the gradient brush paints the
            // digits. Without one, the plain stat style and a solid color are used.
            Text(
                text = wan ?: "--",
                color = if (wan != null) Color.Unspecified else ds.ph,
                style = if (wan != null) DsText.statItalic.copy(
                    brush = field,
                    letterSpacing = (-1).sp,
                ) else DsText.stat,
            )
            if (wan != null) {
                Text(
                    "万元",
                    modifier = Modifier.padding(bottom = 2.dp),
                    fontWeight = FontWeight.Bold,
                    color = ds.ink,
                    style = MaterialTheme.typography.labelMedium,
                )
            }
        }
    }
}

// ── 雷达图 ─────────────────────────────────────────────────────────

/** 分级块：左侧综合评分卡，右侧技术/经济/法律三轴雷达图。 */
@Composable
internal fun RadarBlock(v: PatentValuationDto, dims: List<ValuationIndicatorUi>, redact: Boolean) {
    // The grade card keeps its fixed size on the left, and the radar takes the remaining width
    // through weight(1f).
    EvalBlock {
        EvalBlockHeader("专利分级")
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
        ) {
            GradeCard(v.score, redact)
            // This order must match the axis labels: technical, economic, legal. A dimension
            // missing from dims scores 0.0, which puts its point at the center and labels it D-.
            val scores = listOf(
                dims.scoreOf(ValuationDim.TECHNICAL),
                dims.scoreOf(ValuationDim.ECONOMIC),
                dims.scoreOf(ValuationDim.LEGAL),
            )
            // Each axis shows its score's letter grade, and the point sits at score/100 of the
            // radius. For example, 90 shows "A" and is drawn at 0.9 of the radius.
            val axes = listOf("技术", "经济", "法律")
            // 雷达图取值按百分制归一到 0..1
            RadarChart(
                axes,
                scores.map { gradeOf(it) },
                scores.map { it / 100.0 },
                Modifier
                    .weight(1f)
                    .height(180.dp)
                    .placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            )
        }
    }
}

// Composite score card: the letter grade, its label and a D- to A+ bar.
@Composable
private fun GradeCard(score: Double, redact: Boolean) {
    val c = DsTheme.colors
    // For example, a score of 88.88 gives "A"; its label comes from gradeLabel and its gradient
    // from gradeBrush.
    val g = gradeOf(score)
    Column(
        Modifier
            .size(132.dp)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur2.copy(alpha = 0.5f))
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        Text("综合评分", style = MaterialTheme.typography.labelMedium, color = c.ink2)
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
        ) {
            // The letter gets the grade's gradient brush plus a negative horizontal skew on top of
            // the italic style.
            Text(
                g,
                style = DsText.hero.copy(
                    brush = gradeBrush(g),
                    fontStyle = FontStyle.Italic,
                    textGeometricTransform = TextGeometricTransform(skewX = -0.15f),
                ),
            )
            Text(
                "/ ${gradeLabel(g)}",
                style = MaterialTheme.typography.labelSmall,
                color = c.ink3,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 4.dp),
            )
        }
        // The weighted spacer pins the D- to A+ scale to the bottom of the fixed 132 dp card.
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row {
                Text(
                    "D-", style = MaterialTheme.typography.labelSmall,
                    color = c.ink3, modifier = Modifier,
                )
                Spacer(Modifier.weight(1f))
                Text("A+", style = MaterialTheme.typography.labelSmall, color = c.ink3)
            }
            // The bar takes no arguments: it has one segment per color in gradeBarColors and is
            // not tied to the current grade.
            GradeBar()
        }
    }
}

@Composable
private fun GradeBar() {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Equal weights give every segment the same width, with 2 dp gaps between them.
        gradeBarColors.forEach { color ->
            Box(
                Modifier
                    .weight(1f)
                    .height(4.dp)
                    .background(color),
            )
        }
    }
}

/**
 * Shown only to detailed users whose valuation carries indicators; lays the factors out as a
 * two-column grid.
 */
@Composable
private fun HighValueBlock(indicators: ValuationIndicators) {
    EvalBlock {
        EvalBlockHeader("高价值专利要素")
        // Whole years drop the decimals and fractional years keep one: 8.0 shows "8" and 7.5 shows
        // "7.5". A null value shows "--".
        val maintainedStr = indicators.maintainedYears?.let {
            trimmedDecimal(it)
        } ?: "--"

        // Five metrics give two full rows and one padded row. Industries are joined with "; ", so
        // an empty list yields an empty string, which MetricCell shows as "--".
        GridMetricRows(
            listOf(
                "战略新兴产业" to indicators.emergingIndustries.joinToString("; "),
                "海外同族（个）" to cnt(indicators.foreignFamilyCount),
                "维持年限" to maintainedStr,
                "质押融资（次）" to cnt(indicators.pledgeCount),
                "获奖次数" to cnt(indicators.awardCount),
            ),
        )
    }
}

/**
 * One card per dimension: a title, a score chip when the score is positive, and the metric rows
 * chosen for that dimension.
 */
@Composable
private fun DimensionBlock(ui: ValuationIndicatorUi, indicators: ValuationIndicators) {
    EvalBlock {
        EvalBlockHeader(
            ui.title,
            {
                // Only rated dimensions show a score chip
                if (ui.score > 0.0) {
                    // Locale.ROOT keeps a dot separator; a score of 85.0 renders as "85.0 分".
                    val chipText = String.format(Locale.ROOT, "%.1f 分", ui.score)
                    ScoreChip(chipText)
                }
            },
        )
        // OTHER yields an empty list, and GridMetricRows draws nothing for it.
        GridMetricRows(dimensionItems(indicators, ui.dim))
    }
}

/**
 * Wraps the locked blocks in the member veil. The veil passes down whether to redact, which is
 * true only where blur is unavailable.
 */
@Composable
private fun LockedIndicatorBlocks(dims: List<ValuationIndicatorUi>, tier: String, onUpgrade: () -> Unit) {
    MemberVeilBox(tier, onUpgrade) { locked ->
        LockedIndicatorBlocks(dims, locked)
    }
}

@Composable
private fun LockedIndicatorBlocks(indicators: List<ValuationIndicatorUi>, locked: Boolean) {
    // Faded when locked. On blur-capable devices the flag is false, and the blur alone hides the
    // details.
    LockedOverlay(locked = locked) {
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.margin)) {
            // A card with a header only and no metric rows.
            EvalBlock {
                EvalBlockHeader("综合评估")
            }
            for (indicator in indicators) {
                EvalBlock {
                    // Dimension scores stay visible in their chips, while the metric values are
                    // replaced by four redacted rows.
                    EvalBlockHeader(indicator.title, {
                        if (indicator.score > 0.0) {
                            ScoreChip("%.1f 分".format(Locale.ROOT, indicator.score))
                        }
                    })
                    // Placeholder rows: the real metric values stay hidden while locked
                    GridMetricRows(lockedItems(4))
                }
            }
        }
    }
}

/**
 * Each row pairs a label of blank full-width spaces with "--", so cells keep their text height
 * without showing any data. With n = 4 this gives two grid rows.
 */
internal fun lockedItems(n: Int): List<Pair<String, String>> =
    List(n) { "\u3000\u3000\u3000\u3000" to "--" }

// Lazy-list content of the transfer tab: mock table, loading skeleton, failure, empty state or the candidate group.
private fun LazyListScope.transferTabItems(
    useMock: Boolean,
    state: ValuationViewModel.State,
    error: String?,
    mockTitle: String,
    onMockClick: () -> Unit,
    colors: DsColors,
    onRetry: () -> Unit,
    onEnterprise: (String) -> Unit,
) {
    // Branch order matters. Without transfer permission, only the fixed table shows, whatever the
    // loading or error state. Loaded candidates take precedence over both the skeleton and the
    // error, so a refresh with rows already present keeps them on screen.
    when {
        !useMock -> item { TransferMockTable(mockTitle, onMockClick) }
        state.transferLoading && state.orgs.isEmpty() -> item {
            // The row count comes from skeletonRows for a 76 dp row height, and shimmer animates
            // the whole card.
            val n = skeletonRows(76.dp).count()
            Column(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.card)).background(colors.sur).shimmer(),
            ) {
                // Skeleton rows reuse TransferRow with redact on, so their layout matches real
                // rows. The divider is skipped after the last row.
                repeat(n) { i ->
                    TransferRow(i + 1, "占位公司名称有限公司", "90.0%", "技术效果", redact = true)
                    if (i != n - 1) Box(
                        Modifier.fillMaxWidth().height(0.5.dp).padding(start = DsSpace.margin).background(colors.line),
                    )
                }
            }
        }
        // The error replaces the list only when nothing has loaded. Retry calls retryTransfer with
        // the same report number the tab effect uses.
        error != null && state.orgs.isEmpty() -> item { FailureState(error, onRetry) }
        // A load that returns no candidates renders an empty item, so the tab stays blank.
        state.orgs.isEmpty() -> item(content = {})
        else -> item { TransferGroup(state.orgs, onEnterprise) }
    }
}

@Composable
private fun TransferGroup(orgs: List<TransferCandidate>, onEnterprise: (String) -> Unit) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.card)).background(colors.sur),
    ) {
        // The rank is list position plus one, so the first three rows get the accent color in
        // TransferRow.
        orgs.forEachIndexed { i, c ->
            Box(
                Modifier.fillMaxWidth().clickable {
                    // Rows with a null or blank organization still react to taps but call nothing.
                    c.organization?.let { org ->
                        if (org.isNotBlank()) onEnterprise(org)
                    }
                },
            ) {
                // Similarity is a 0..1 fraction shown as a percentage, for example 0.876 becomes
                // "87.6%". The matched aspects become the second line.
                TransferRow(i + 1, c.organization, simPercentText(c.overallSimilarity), matchedAspectsLabel(c.matchedAspects), redact = false)
            }
            // Dividers go only between rows, inset from the start by the margin.
            if (i != orgs.lastIndex) Box(
                Modifier.fillMaxWidth().height(0.5.dp).padding(start = DsSpace.margin).background(colors.line),
            )
        }
    }
}

/** 转移候选行:序号 ≤3 用 ph 色强调;pointText 为 "--" 时不显示要点行 */
@Composable
private fun TransferRow(index: Int, name: String, simText: String, pointText: String, redact: Boolean) {
    val colors = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The rank column is a fixed 28 dp wide, so names line up whether the rank has one digit
        // or two. The name column takes the remaining weight.
        Text(
            text = "$index",
            style = DsText.numberSmall,
            fontWeight = FontWeight.SemiBold,
            color = if (index <= 3) colors.ph else colors.ink2,
            modifier = Modifier
                .width(28.dp)
                .placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = name,
                color = colors.ink,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            )
            // The "--" that matchedAspectsLabel returns for an empty list hides this line.
            if (pointText != "--") {
                Text(
                    text = pointText,
                    color = colors.ink2,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
                )
            }
        }
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Similarity sits in the end column with its caption below; the caption is never
            // redacted.
            Text(
                text = simText,
                color = colors.ph,
                style = DsText.number,
                modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
            )
            Text(
                text = "相似度",
                color = colors.ink2,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * A fixed set of rows, drawn under the member veil for users without transfer permission; none of
 * the text comes from the API.
 */
@Composable
private fun TransferMockTable(tier: String, onUpgrade: () -> Unit) {
    val colors = DsTheme.colors
    val rows = listOf(
        Triple("华为技术有限公司", "87.6%", "技术问题"),
        Triple("腾讯科技(深圳)有限公司", "85.2%", "技术效果"),
        Triple("阿里巴巴(中国)网络技术", "82.4%", "技术手段"),
        Triple("北京字节跳动科技有限公司", "79.6%", "技术问题"),
        Triple("百度在线网络技术(北京)", "76.1%", "技术效果"),
    )
    // On blur-capable devices redact is false, so these rows are drawn as text and only blurred.
    // Elsewhere they are drawn as placeholders.
    MemberVeilBox(tier, onUpgrade) { redact ->
        TransferMockTable(rows, redact)
    }
}

// 양도 목업 테이블: 행마다 TransferRow를 그리고, 행 사이에 구분선을 넣는다.
@Composable
fun TransferMockTable(
    rows: List<Triple<String, String, String>>,
    countReleased: Boolean = true,
) {
    val c = DsTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur),
    ) {
        // countReleased becomes TransferRow's redact flag, so the default of true draws every cell
        // as a placeholder.
        rows.forEachIndexed { idx, r ->
            TransferRow(idx + 1, r.first, r.second, r.third, countReleased)
            if (idx != rows.lastIndex) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .padding(start = DsSpace.margin)
                        .background(c.line),
                )
            }
        }
    }
}


// 평가 항목을 담는 카드형 블록
@Composable
private fun EvalBlock(content: @Composable () -> Unit) {
    // The first horizontal padding comes before clip and background, so it forms the margin
    // outside the card. The second padding is the inset inside it.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(DsTheme.colors.sur)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        content()
    }
}

/**
 * The title sits at the start, and the weighted spacer pushes the optional trailing slot, such as
 * a score chip, to the end. The default trailing slot draws nothing.
 */
@Composable
internal fun EvalBlockHeader(title: String, trailing: @Composable () -> Unit = {}) {
    val c = DsTheme.colors
    Row(
        Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title,
            color = c.ink,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.weight(1f))
        trailing()
    }
}

/**
 * A pill with the accent color at 12% alpha behind accent-colored text, limited to one line.
 */
@Composable
private fun ScoreChip(text: String) {
    val c = DsTheme.colors
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(c.ph.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        color = c.ph,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = FontWeight.SemiBold,
        maxLines = 1,
    ) 
}

/**
 * The prefix is drawn in a muted color, then a space, then the value in bold. The value uses the
 * "tnum" font feature so its digits have equal widths.
 */
@Composable
private fun SubtitleText(
    prefix: String,
    value: String,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    Text(
        text = buildAnnotatedString {
            withStyle(SpanStyle(color = c.ink3)) { append(prefix) }
            append(" ")
            withStyle(
                SpanStyle(
                    color = c.ink,
                    fontWeight = FontWeight.Bold,
                    fontFeatureSettings = "tnum",
                )
            ) { append(value) }
        },
        modifier = modifier,
        style = MaterialTheme.typography.labelSmall,
    )
}

// Lays the metrics out two per row; a lone last cell is padded with an empty spacer.
@Composable
internal fun GridMetricRows(items: List<Pair<String, String>>) {
    // Returns before any layout on empty input, so no blank column or spacing is emitted.
    if (items.isEmpty()) return
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
        horizontalAlignment = Alignment.Start,
    ) {
        // chunked(2) pairs the items; five items give rows of 2, 2 and 1.
        items.chunked(2).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { item ->
                    MetricCell(
                        item = item,
                        modifier = Modifier.weight(1f),
                    )
                }
                // The empty weighted box keeps a lone last cell at half width instead of letting
                // it stretch across the row.
                if (row.size == 1) {
                    Box(modifier = Modifier.weight(1f))
                }
            }
        }
    }
}

@Composable
private fun MetricCell(
    item: Pair<String, String>,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        horizontalAlignment = Alignment.Start,
        modifier = modifier,
    ) {
        Text(
            item.first,
            color = c.ink2,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
        // An empty value shows "--". Values wrap to two lines and are then ellipsized.
        Text(
            text = item.second.ifEmpty { "--" },
            color = c.ink,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// Overlays gated content with a gradient veil and an upgrade prompt.
@Composable
private fun MemberVeilBox(
    tier: String,
    onUpgrade: () -> Unit,
    content: @Composable (Boolean) -> Unit,
) {
    // Three layers share one Box: the content, a gradient scrim sized to it that consumes touches,
    // and the upgrade prompt aligned to the top.
    val colors = DsTheme.colors
    // Blur is only available from Android 12 (API 31) on.
    val canBlur = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    Box(Modifier.fillMaxWidth()) {
        // The content box sets the overall size; the scrim and the prompt are laid over it.
        Box(
            if (canBlur) Modifier.fillMaxWidth().blur(4.dp) else Modifier.fillMaxWidth(),
        ) {
            // Without blur the content is told to hide its details itself.
            content(!canBlur)
        }

        // matchParentSize sizes the scrim to the content without changing the Box's own measured
        // size.
        Box(
            Modifier
                .matchParentSize()
                // Swallow all pointer events so the veiled content can't be used.
                .pointerInput(Unit) {
                    awaitPointerEventScope {
                        while (true) {
                            awaitPointerEvent().changes.forEach { it.consume() }
                        }
                    }
                }
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colors.bg.copy(alpha = 0.25f),
                            colors.bg.copy(alpha = 0.65f),
                        ),
                    ),
                ),
        )

        // The prompt is anchored to the top, so on tall content the lower part shows only blur and
        // scrim.
        Column(
            modifier = Modifier.align(Alignment.TopCenter).padding(DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // A 72 dp circle (50% corner radius) holding the crown icon. The icon is decorative,
            // so it has no content description.
            Box(
                Modifier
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
            Text(
                "开通会员解锁更多功能",
                color = colors.ink,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            MemberUpgradeButton(tier, onUpgrade, Modifier, false)
        }
    }
}

/**
 * Draws a line-and-area curve of the bucket counts and circles the point chosen for the current
 * score.
 */
@Composable
private fun ScoreDistributionChart(
    counts: List<Double>,
    buckets: List<String>,
    current: Double,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    // Returns before any Canvas is emitted, so empty counts take no space and draw nothing.
    if (counts.isEmpty()) return

    // The draw lambda is remembered on its inputs and is rebuilt only when the counts, buckets,
    // score or palette change.
    Canvas(
        modifier = modifier,
        onDraw = remember(counts, colors, buckets, current) {
            {
                // Sizes are converted from dp inside the draw scope, so they follow screen
                // density. The bottom padding and top inset keep the line and marker off the
                // edges.
                val strokeWidth = 2.dp.toPx()
                val selectedRingWidth = 3.dp.toPx()
                val pointRadius = 5.5f.dp.toPx()
                val bottomPadding = 6.dp.toPx()
                val topInset = 3.dp.toPx()
                val width = size.width
                val height = size.height
                // The tallest count maps to full height. Coercing to at least 1 avoids a zero
                // divisor when all counts are zero. If the largest count is 120, a count of 60
                // gets a ratio of 0.5.
                val maxCount = (counts.maxOrNull() ?: 1.0).coerceAtLeast(1.0).toFloat()
                // Spreads the points over the full width: 9 counts give 8 gaps. A single count
                // gets step = width, but index 0 keeps it at x = 0.
                val step = if (counts.size <= 1) width else width / (counts.size - 1)

                val points = counts.mapIndexed { index, value ->
                    val ratio = value.toFloat() / maxCount
                    // y is inverted because canvas y grows downward. Ratio 1 lands 3 dp from the
                    // top (6 dp bottom padding minus 3 dp inset), and ratio 0 lands 3 dp above the
                    // bottom.
                    Offset(
                        x = index * step,
                        y = height - (ratio * (height - bottomPadding)) - topInset,
                    )
                }

                // The fill path drops to the bottom edge at the first and last x, traces the
                // points between, and closes. The gradient therefore covers only the area under
                // the line.
                val fill = Path().apply {
                    moveTo(points.first().x, height)
                    points.forEach { lineTo(it.x, it.y) }
                    lineTo(points.last().x, height)
                    close()
                }
                drawPath(
                    path = fill,
                    brush = Brush.verticalGradient(
                        listOf(
                            colors.ph.copy(alpha = 0.24f),
                            colors.ph.copy(alpha = 0.02f),
                        ),
                    ),
                )
                // The stroke uses a separate open path, so the line is not drawn back along the
                // bottom edge.
                val line = Path().apply {
                    moveTo(points.first().x, points.first().y)
                    points.drop(1).forEach { lineTo(it.x, it.y) }
                }
                drawPath(
                    path = line,
                    color = colors.ph,
                    style = Stroke(width = strokeWidth),
                )

                // For example, numeric buckets 10 to 90 and a score of 88.88 select the last
                // point, index 8.
                val selectedIndex = currentIndex(counts, buckets, current)
                selectedIndex?.let { index ->
                    if (index in points.indices) {
                        // A disc in the surface color is drawn first to hide the line under the
                        // marker, then the ring is stroked on top.
                        drawCircle(
                            color = colors.sur,
                            radius = pointRadius,
                            center = points[index],
                        )
                        drawCircle(
                            color = colors.ph,
                            radius = pointRadius,
                            center = points[index],
                            style = Stroke(width = selectedRingWidth),
                        )
                    }
                }
            }
        },
    )
}

/**
 * Picks the point to highlight. When every bucket label parses as a number and the labels match
 * the counts one to one, it returns the bucket nearest the score. Otherwise it maps the score's
 * 0..100 position onto the point range.
 */
private fun currentIndex(counts: List<Double>, buckets: List<String>, current: Double): Int? {
    if (counts.isEmpty()) return null
    // mapNotNull drops labels that don't parse, so any non-numeric label makes the sizes differ
    // and forces the fallback.
    val numericBuckets = buckets.mapNotNull { it.toDoubleOrNull() }
    if (numericBuckets.size == counts.size) {
        // On a tie, minByOrNull keeps the first minimum, so a score of 55 between buckets 50 and
        // 60 picks 50.
        return numericBuckets.indices.minByOrNull { abs(numericBuckets[it] - current) } ?: 0
    }
    // In the fallback, a score of 88.88 over 9 counts gives 0.8888 × 8 = 7.11, which rounds to 7.
    // Scores outside 0..100 clamp to the first or last point.
    return ((current / 100.0).coerceIn(0.0, 1.0) * (counts.size - 1)).roundToInt()
}

/**
 * Draws concentric rings, one spoke per axis, the filled value polygon, and a label with its grade
 * text at the end of each axis.
 */
@Composable
private fun RadarChart(
    axisLabels: List<String>,
    axisValues: List<String>,
    values: List<Double>,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    val textMeasurer = rememberTextMeasurer()
    // Both text styles are built from the theme outside the draw lambda and are part of its
    // remember keys, so a theme change rebuilds the drawing.
    val labelStyle = MaterialTheme.typography.bodySmall.copy(color = colors.ink2)
    val valueStyle = MaterialTheme.typography.bodySmall.copy(color = colors.ph)
    val axisCount = axisLabels.size
    // Fewer than three axes can't form a polygon, so nothing is emitted.
    if (axisCount < 3) return

    Canvas(
        modifier = modifier,
        onDraw = remember(axisCount, colors, values, axisLabels, textMeasurer, axisValues, labelStyle, valueStyle) {
            {
                val centerX = size.width / 2f
                val centerY = size.height / 2f
                // The radius is 58% of half the smaller side, leaving room for the labels placed
                // 22 dp beyond it.
                val radius = min(centerX, centerY) * 0.58f

                // Rings are drawn from the outside in so the smaller ones stay visible.
                for (ring in 4 downTo 1) {
                    // Four rings at quarter steps of the radius. Fills alternate by parity: rings
                    // 4 and 2 use the surface color, rings 3 and 1 the background color, and each
                    // ring is then outlined.
                    val ringRadius = ring * radius / 4f
                    drawCircle(
                        color = if (ring % 2 == 1) colors.bg else colors.sur,
                        radius = ringRadius,
                        center = Offset(centerX, centerY),
                    )
                    drawCircle(
                        color = colors.sur2,
                        radius = ringRadius,
                        center = Offset(centerX, centerY),
                        style = Stroke(width = 1.dp.toPx()),
                    )
                }

                // Each spoke runs from the center to the full radius at its axis angle.
                repeat(axisCount) { index ->
                    val end = radarPoint(centerX, centerY, radius, index, axisCount, 1f)
                    drawLine(colors.sur2, Offset(centerX, centerY), end, strokeWidth = 1.dp.toPx())
                }

                val path = Path()
                // A missing value counts as 0 and values are clamped to 0..1, so a score of 120
                // (1.2) still stops at the outer ring.
                repeat(axisCount) { index ->
                    val percent = values.getOrNull(index)?.coerceIn(0.0, 1.0)?.toFloat() ?: 0f
                    val point = radarPoint(centerX, centerY, radius, index, axisCount, percent)
                    if (index == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y)
                }
                // Closing joins the last axis back to the first. The polygon is filled at 20%
                // alpha and then outlined.
                path.close()
                drawPath(path, colors.ph.copy(alpha = 0.20f))
                drawPath(path, colors.ph, style = Stroke(width = 0.72f.dp.toPx()))

                // Labels sit on the spoke angles; drawAxisLabel centers each label-and-value block
                // on its point and keeps it inside the canvas.
                val labelRadius = radius + 22.dp.toPx()
                axisLabels.forEachIndexed { index, label ->
                    val point = Offset(
                        x = centerX + cos(radarAngle(axisCount, index)) * labelRadius,
                        y = centerY + sin(radarAngle(axisCount, index)) * labelRadius,
                    )
                    drawAxisLabel(
                        measurer = textMeasurer,
                        label = label,
                        value = axisValues.getOrNull(index),
                        labelStyle = labelStyle,
                        valueStyle = valueStyle,
                        center = point,
                    )
                }
            }
        },
    )
}

/** 第 index 条轴的角度（弧度）：首轴朝正上方，顺时针均分。 */
private fun radarAngle(axisCount: Int, index: Int): Float =
    (-PI / 2 + 2 * PI * index / axisCount).toFloat()

private fun radarPoint(
    centerX: Float,
    centerY: Float,
    maxRadius: Float,
    index: Int,
    axisCount: Int,
    percent: Float,
): Offset {
    // percent scales the axis length. With 3 axes the angles are −90°, 30° and 150°: index 0
    // points up, and the others point lower right and lower left because canvas y grows downward.
    val radius = maxRadius * percent
    return Offset(
        x = centerX + cos(radarAngle(axisCount, index)) * radius,
        y = centerY + sin(radarAngle(axisCount, index)) * radius,
    )
}

// ---------------- 画布标签 ----------------

private fun DrawScope.drawAxisLabel(
    measurer: TextMeasurer,
    label: String,
    value: String?,
    labelStyle: TextStyle,
    valueStyle: TextStyle,
    center: Offset,
) {
    // The label and the optional value are each measured on a single line, then stacked with the
    // label on top.
    val lr = measurer.measure(label, labelStyle, maxLines = 1)
    val vr = value?.let { measurer.measure(it, valueStyle, maxLines = 1) }
    // The block size is the sum of the two heights and the larger of the two widths.
    val totalH = lr.size.height + (vr?.size?.height ?: 0)
    val maxW = maxOf(lr.size.width, vr?.size?.width ?: 0)
    // Clamping keeps labels near an edge inside the canvas by shifting them inward. If the block
    // is wider than the canvas, the upper bound becomes 0 and the block starts at the left edge.
    val left = (center.x - maxW / 2f).coerceIn(0f, (size.width - maxW).coerceAtLeast(0f))
    val top = (center.y - totalH / 2f).coerceIn(0f, (size.height - totalH).coerceAtLeast(0f))
    // Each line is centered horizontally within the block's width.
    drawText(lr, topLeft = Offset(left + (maxW - lr.size.width) / 2f, top))
    if (vr != null) {
        drawText(vr, topLeft = Offset(left + (maxW - vr.size.width) / 2f, top + lr.size.height))
    }
}

// ---------------- 剪贴板 ----------------

internal fun copyToClipboard(context: Context, text: String) {
    // Returns without copying when the service is missing or is not a ClipboardManager.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    // The clip label is fixed; the copied text is whichever number the header shows.
    cm.setPrimaryClip(ClipData.newPlainText("申请号", text))
}

/** Android 13 以下需自行弹出复制提示 */
internal fun needsCopyToast(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU

// ---------------- 数值格式化 ----------------

private fun cnt(v: Double?): String = v?.roundToInt()?.toString() ?: "--"
/**
 * Formats to one decimal with Locale.ROOT, so 3.14159 gives "3.1" and null gives "--". cnt instead
 * rounds to a whole number, so 2.6 gives "3".
 */
private fun f1(v: Double?): String = v?.let { "%.1f".format(Locale.ROOT, it) } ?: "--"

private fun trimmedDecimal(v: Double): String {
    // Comparing against the truncated Long detects whole values: 8.0 prints "8" and 7.5 prints
    // "7.5".
    val l = v.toLong()
    return if (v == l.toDouble()) "$l" else "%.1f".format(Locale.ROOT, v)
}

private fun wanText(yuan: Double): String? {
    // Zero or negative amounts count as having no valuation.
    if (yuan <= 0) return null
    // Shows amounts in units of 10,000 yuan, with a grouping comma and one forced decimal:
    // 126,795,000 gives "12,679.5" and 5,000 gives "0.5".
    val df = DecimalFormat("#,##0.0", DecimalFormatSymbols(Locale.CHINA))
    return df.format(yuan / 10000.0)
}

/**
 * sim is a 0..1 fraction, multiplied by 100 and shown with one decimal, so 0.852 gives "85.2%".
 */
private fun simPercentText(sim: Double): String = "%.1f%%".format(Locale.ROOT, sim * 100)

private fun matchedAspectsLabel(aspects: List<Double>): String {
    // An empty list returns "--", which TransferRow treats as a signal to hide the aspect line.
    if (aspects.isEmpty()) return "--"
    return aspects.map {
        // Codes are rounded first: 1 and 2 get their own labels, and every other value, including
        // 0, gets the third. [1.0, 3.0] joins two labels with "、".
        when (it.roundToInt()) {
            1 -> "技术问题"; 2 -> "技术效果"; else -> "技术手段"
        }
    }.joinToString("、")
}

// ---------------- 下钻项 ----------------

/** 关键维度解读清单：标签 + 格式化后的值 */
private fun dimensionItems(info: ValuationIndicators, dim: ValuationDim): List<Pair<String, String>> = when (dim) {
    // Technical rows format counts with cnt, field heat with f1, and coded fields with the display
    // mappers below.
    ValuationDim.TECHNICAL -> listOf(
        "独立权利要求数量" to cnt(info.independentClaimCount),
        "主权项标点数" to cnt(info.mainClaimPunctuationCount),
        "主权项标字数" to cnt(info.mainClaimWordCount),
        "剩余有效时间（天）" to cnt(info.remainingValidDays),
        "同族专利数" to cnt(info.familySize),
        "引证专利数" to cnt(info.backwardCitationCount),
        "被引证次数" to cnt(info.forwardCitationCount),
        "申请人类型" to applicantTypeDisplay(info.applicantType),
        "发明人总数" to cnt(info.inventorCount),
        "涉及领域（个）" to cnt(info.ipcClassCount),
        "技术领域热度" to f1(info.fieldHeat.technology),
        "提前公开" to earlyPublicationDisplay(info.earlyPublication),
    )
    ValuationDim.ECONOMIC -> listOf(
        "独立权利要求类型" to independentClaimTypeDisplay(info.independentClaimType),
        "从属权利要求项" to cnt(info.dependentClaimCount),
        "专利类型" to patentTypeDisplay(info.patentType),
        "说明书页数" to cnt(info.pageCount),
        "说明书附图数量" to cnt(info.figureCount),
        "无效请求" to cnt(info.invalidationCount),
    )
    // Legal rows alternate a field-heat value with the matching count.
    ValuationDim.LEGAL -> listOf(
        "转让领域热度" to f1(info.fieldHeat.assignment),
        "转让次数" to cnt(info.assignmentCount),
        "许可领域热度" to f1(info.fieldHeat.license),
        "许可次数" to cnt(info.licenseCount),
        "质押领域热度" to f1(info.fieldHeat.pledge),
        "质押次数" to cnt(info.pledgeCount),
        "复审领域热度" to f1(info.fieldHeat.reexamination),
        "复审次数" to cnt(info.reexaminationCount),
        "获奖领域热度" to f1(info.fieldHeat.award),
        "获奖次数" to cnt(info.awardCount),
        "海关备案领域热度" to f1(info.fieldHeat.customsRecordation),
        "海关备案数" to cnt(info.customsRecordationCount),
    )
    // OTHER has no metrics, so DimensionBlock then shows only its header and chip.
    ValuationDim.OTHER -> emptyList()
}

// 申请人类型码表映射，未知码原样保留
private fun applicantTypeDisplay(raw: String?): String {
    // Null, empty and "--" input all show "--".
    if (raw.isNullOrEmpty() || raw == "--") return "--"
    // "IME" and "Enterprises" map to the same label, which is why distinct runs after mapping.
    val map = mapOf(
        "IME" to "企业", "UC" to "院校", "SRI" to "科研院所",
        "PE" to "个人", "OT" to "其它", "Enterprises" to "企业",
    )
    // split 多类型去重
    val parts = raw.split(';', '；').map { it.trim() }.filter { it.isNotEmpty() }
        .map { map[it] ?: it }.distinct()
    // "IME; Enterprises；UC" splits on both semicolon forms and maps to two distinct labels. Input
    // made only of separators leaves parts empty and returns "--".
    if (parts.isEmpty()) return "--"
    return parts.joinToString("; ")
}

// 独立权利要求类型：小写映射
private fun independentClaimTypeDisplay(raw: String?): String {
    if (raw == null) return "--"
    // Matching ignores case, but unknown values come back with their original casing.
    return when (raw.lowercase()) {
        "product-method" -> "方法+产品"
        "method" -> "方法"
        "product" -> "产品"
        else -> raw
    }
}

// 提前公开：以 Y 开头 → 是，其它 → 否
private fun earlyPublicationDisplay(raw: String?): String {
    if (raw == null) return "--"
    // Any value starting with y or Y counts as yes, such as "yes" or "Y". Anything else, including
    // an empty string, counts as no.
    return if (raw.uppercase().startsWith("Y")) "是" else "否"
}

// 专利类型：按大写码映射，未知码原样返回
private fun patentTypeDisplay(raw: String?): String {
    if (raw == null) return "--"
    // Codes are upper-cased before matching, so "fmsq" maps like "FMSQ"; unknown codes return the
    // raw input.
    val u = raw.uppercase()
    return when (u) {
        // FMSQ = 授权、FMZL = 公开
        "FMSQ" -> "授权"
        "FMZL" -> "公开"
        "SYXX" -> "新型"
        "WGZL", "*WGZL" -> "外观"
        else -> raw
    }
}

// ---------------- 样式工具 ----------------

/** 评分→档位：
 *  A+ A A-; | B+ B B-; | C+ C C-; | D+ D D-
 */
private fun gradeOf(score: Double): String = when {
    // Thresholds step down by 7 points from 93: 88.88 gives A, 72 gives B+, and 22.9 gives D-.
    // Negative scores and the 0.0 used for missing dimensions land on D-.
    score >= 93 -> "A+"
    score >= 86 -> "A"
    score >= 79 -> "A-"
    score >= 72 -> "B+"
    score >= 65 -> "B"
    score >= 58 -> "B-"
    score >= 51 -> "C+"
    score >= 44 -> "C"
    score >= 37 -> "C-"
    score >= 30 -> "D+"
    score >= 23 -> "D"
    else -> "D-"
}

/**
 * Keys on the first letter only, so A+, A and A- share a label; D grades and anything unmatched
 * get the last label.
 */
private fun gradeLabel(g: String): String = when (g.first()) {
    'A' -> "卓越"; 'B' -> "优秀"; 'C' -> "良好"
    else -> "一般"
}

private fun gradeBrush(g: String): Brush {
    // Each letter has a two-stop list, and destructuring takes its two colors as the gradient's
    // start and end.
    val (a, b) = when {
        g.startsWith("A") -> listOf(Color(0xFFFAA15C), Color(0xFFF57D26))
        g.startsWith("B") -> listOf(Color(0xFF59B5FF), Color(0xFF0D6BF5))
        g.startsWith("C") -> listOf(Color(0xFFD6C8F4), Color(0xFF8F6BE3))
        else -> listOf(Color(0xFFCCCCCC), Color(0xFF878787))
    }
    // With no offsets given, linearGradient runs from the top-left corner to the bottom-right of
    // the area it paints.
    return Brush.linearGradient(listOf(a, b))
}
