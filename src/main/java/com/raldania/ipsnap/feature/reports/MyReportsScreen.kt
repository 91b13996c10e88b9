/*
 * Shows the user's generated reports in two tabs, patent and entity, driven by the state that
 * ReportsViewModel exposes. On first entry it starts a load unless the state is already loaded,
 * then chooses skeletons, an error hint, an empty state or the list. Tapping a ready row records
 * its title and asks the view model for a download URL. When the URL appears in state, an effect
 * passes it with that title to onOpenPdf and clears it. URL errors go through a snackbar in the
 * same way. ReportRow and ReportRowSkeleton share the same card geometry, so swapping one for the
 * other does not shift the layout.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.Report
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer

/**
 * 我的报告页。
 *
 * 分两个 tab（专利报告 / 科创报告），由 [ReportsViewModel] 驱动。点击「已生成」的报告获取下载 URL 后
 * 交给 onOpenPdf 打开 PDF；其余状态不可点击。
 */
@Composable
fun MyReportsScreen(
    onBack: () -> Unit,
    onOpenPdf: (url: String, title: String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ReportsViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // The state is collected only while the lifecycle is at least STARTED, and each new state
    // value recomposes the screen.
    val ui by viewModel.state.collectAsStateWithLifecycle()
    val snackbar = remember { SnackbarHostState() }

    // The key is Unit, so this runs each time the screen enters composition. The loaded check
    // stops a second fetch when the view model already holds data, for example after returning
    // from the PDF screen.
    LaunchedEffect(Unit) { if (!ui.loaded) viewModel.load() }

    // Index 0 is the patent tab and index 1 is the entity tab, matching the order of titles below.
    // rememberSaveable keeps the selection across configuration changes.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    // 打开 PDF 时随 URL 一起交给 onOpenPdf 的展示名，点击行时更新。
    var openingTitle by remember { mutableStateOf("报告.pdf") }

    // 拿到 URL 后交给 onOpenPdf 打开，随后清除。
    LaunchedEffect(ui.downloadUrl) {
        // The effect restarts whenever downloadUrl changes, including back to null after it is
        // consumed. A null value means there is nothing to open.
        val url = ui.downloadUrl ?: return@LaunchedEffect
        // openingTitle is set in the row's onOpen before openReport, so it names the row that
        // was clicked last. It is plain remember state, so after recreation it falls back to
        // "报告.pdf".
        onOpenPdf(url, openingTitle)
        // The URL must be consumed after handing it off. Otherwise, when this screen re-entered
        // composition with the URL still in state, the effect would run again and reopen the same
        // PDF.
        viewModel.consumeDownloadUrl()
    }
    LaunchedEffect(ui.urlError) {
        // If urlError changes while the snackbar is showing, this effect is cancelled and
        // restarted with the new message.
        val msg = ui.urlError ?: return@LaunchedEffect
        // showSnackbar suspends until the snackbar is dismissed or times out, so dismissUrlError
        // runs only after the message has been seen.
        snackbar.showSnackbar("获取报告链接失败：$msg")
        viewModel.dismissUrlError()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { AppBarTitle() },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = colors.bg,
    ) { inner ->
        Column(Modifier.padding(inner).fillMaxSize()) {
            PrimaryTabRow(
                selectedTabIndex = selectedTab,
                containerColor = colors.bg,
            ) {
                // The position in this list is the tab index stored in selectedTab and read when
                // choosing a list below.
                listOf("专利报告", "科创报告").forEachIndexed { index, title ->
                    Tab(
                        selected = index == selectedTab,
                        onClick = { selectedTab = index },
                        text = { Text(title, style = MaterialTheme.typography.bodyMedium) },
                    )
                }
            }
            // Recomputed on every recomposition, so switching tabs swaps the list at once without
            // another load.
            val list = if (selectedTab == 0) ui.patentReports else ui.entityReports
            // isRefreshing needs both flags, so the first load shows skeleton rows rather than the
            // pull indicator. Later pulls call load again while the current list stays visible.
            PullToRefreshBox(
                isRefreshing = ui.loading && ui.loaded,
                onRefresh = viewModel::load,
                modifier = Modifier.fillMaxSize(),
            ) {
                // Branch order matters. Before the first load finishes, skeletons win. The error
                // hint appears only when ui.items is empty. If errorText is set but data exists,
                // the current list or the empty state is shown instead.
                when {
                    !ui.loaded -> {
                        LazyColumn(
                            Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(DsSpace.margin),
                            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                        ) {
                            // Placeholder count depends on the tab: two rows for patents and one
                            // for entities.
                            items(if (selectedTab == 0) 2 else 1) { ReportRowSkeleton() }
                        }
                    }
                    ui.errorText != null && ui.items.isEmpty() -> {
                        // The non-null assertion is covered by the null check in the branch
                        // condition just above.
                        CenterHint(ui.errorText!!, onRetry = viewModel::load)
                    }
                    // Reached when the selected tab's list is empty even if the other tab has
                    // reports, so each tab can show the empty state on its own.
                    list.isEmpty() -> ReportsEmptyState()
                    else -> {
                        LazyColumn(
                            Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(DsSpace.margin),
                            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                        ) {
                            // Keying by id keeps each row's state tied to its report across
                            // refreshes. Duplicate ids make LazyColumn throw. busy disables every
                            // row while any fetch runs, and fetchingThis puts the spinner only on
                            // the row being fetched.
                            items(list, key = { it.id }) { report ->
                                ReportRow(
                                    report = report,
                                    busy = ui.fetchingId != null,
                                    fetchingThis = ui.fetchingId == report.id,
                                    onOpen = {
                                        openingTitle = report.displayTitle
                                        viewModel.openReport(report.id)
                                    },
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 顶栏标题。 */
@Composable
private fun AppBarTitle() {
    Text("我的报告", style = MaterialTheme.typography.titleMedium)
}

/**
 * 空白态。
 */
@Composable
private fun ReportsEmptyState() {
    val colors = DsTheme.colors
    // verticalScroll gives the empty state a scrollable child, so pull-to-refresh still responds
    // here.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Inside verticalScroll the height is unbounded, so fillMaxSize gives no height. The 360dp
        // minimum is the space in which the icon and texts are centered.
        Column(
            Modifier.fillMaxWidth().heightIn(min = 360.dp).padding(DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_doc_text),
                contentDescription = null,
                modifier = Modifier.size(44.dp),
                tint = colors.ink3,
            )
            Text(
                text = "暂无报告",
                color = colors.ink2,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "在专利或科创主体详情页可生成专业报告",
                color = colors.ink3,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

@Composable
private fun CenterHint(text: String, onRetry: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxSize().padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        // clickable comes before padding, so the padded area around the word also reacts to taps.
        Text(
            text = "重试",
            color = colors.ph,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable(onClick = onRetry).padding(DsSpace.snug),
        )
    }
}

/**
 * 单行报告，与 [ReportRowSkeleton] 布局一致；仅「已生成」且非忙碌时可点击。
 */
@Composable
internal fun ReportRow(
    report: Report,
    busy: Boolean,
    fetchingThis: Boolean,
    onOpen: () -> Unit,
) {
    val colors = DsTheme.colors
    val status = report.genStatus
    // ready controls three things: whether the row is clickable, the icon tint and the trailing
    // chevron. Generating and failed reports show neither chevron nor tap feedback.
    val ready = status == ReportGenStatus.READY
    // clip comes before background and clickable, so both the fill and the ripple follow the
    // rounded corners. Padding comes last, so the whole card is the touch target.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .clickable(enabled = ready && !busy, onClick = onOpen)
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_doc_text),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = if (ready) colors.ph else colors.ink3,
        )
        // weight(1f) lets the text column take the leftover width, keeping the trailing spinner or
        // chevron at the end even when the title wraps to two lines.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text(
                text = report.displayTitle,
                color = colors.ink,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ReportTypeChip(report.typeLabel)
                Text(
                    text = report.displayCreatedAt,
                    color = colors.ink3,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
                Text(
                    text = report.displayFileSize,
                    color = colors.ink3,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
            StatusIndicator(status)
        }
        // The spinner takes precedence over the chevron. A ready row being fetched shows only the
        // spinner, and a non-ready row shows nothing here.
        if (fetchingThis) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = colors.ink3,
                strokeWidth = 2.dp,
            )
        } else if (ready) {
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.ink3,
            )
        }
    }
}

@Composable
private fun ReportTypeChip(text: String) {
    val colors = DsTheme.colors
    // The chip fill is ink3 at 12% alpha, so it stays a muted tint of the text color rather than a
    // separate color.
    Box(
        Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(colors.ink3.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
    ) {
        Text(
            text = text,
            color = colors.ink2,
            style = MaterialTheme.typography.labelSmall,
            maxLines = 1,
        )
    }
}

@Composable
private fun StatusIndicator(status: ReportGenStatus) {
    val colors = DsTheme.colors
    // This when is an expression, so a status without a branch fails to compile. The same color
    // feeds the icon and the label below.
    val color: Color = when (status) {
        ReportGenStatus.READY -> colors.jade
        ReportGenStatus.GENERATING -> colors.amber
        ReportGenStatus.FAILED -> colors.coral
    }
    Row(
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each status gets its own glyph: a check for ready, a small spinner for generating and a
        // cancel mark for failed. Each is tinted with the status color.
        when (status) {
            ReportGenStatus.READY -> Icon(
                painter = painterResource(R.drawable.ic_check_circle),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = color,
            )
            ReportGenStatus.GENERATING -> CircularProgressIndicator(
                modifier = Modifier.size(12.dp),
                color = color,
                strokeWidth = 1.5.dp,
            )
            ReportGenStatus.FAILED -> Icon(
                painter = painterResource(R.drawable.ic_cancel),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = color,
            )
        }
        Text(
            text = status.label,
            color = color,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
        )
    }
}

/**
 * 报告列表行骨架屏：方形图标加 3 行占位。
 */
@Composable
internal fun ReportRowSkeleton() {
    // This repeats ReportRow's clip, background, padding, 24dp icon and weighted column, so the
    // list replaces skeletons without a jump. shimmer is applied before padding, so it covers the
    // whole card.
    val colors = DsTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .shimmer()
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .size(24.dp)
                .placeholder(true, DsSkeleton.color, DsSkeleton.corner),
        )
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // The three bars stand for the title, the meta line and the status line. Their widths
            // are fractions of the weighted column's width.
            SkeletonLine(widthFraction = 0.72f)
            SkeletonLine(widthFraction = 0.55f)
            SkeletonLine(widthFraction = 0.30f)
        }
    }
}
