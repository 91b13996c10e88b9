/*
 * Renders the home screen as a single pull-to-refresh lazy list under a top bar that collapses on
 * scroll. It combines home data from HomeViewModel, login state from Session and notification
 * state from NotificationsViewModel. A change in login state runs HomeViewModel.load, and, when
 * logged in, NotificationsViewModel.ensureLoaded. Each resume asks HomeViewModel to refresh if
 * stale. A pull runs refresh, and, when logged in, a full notifications load. Capability taps go
 * to the caller, except export, which sets a saveable flag that shows a guide sheet over the
 * screen. Plain helper functions turn an AssetTodo into the card's title, subtitle and countdown
 * strings.
 */
package com.raldania.ipsnap.feature.home

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Badge
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.notifications.NotificationTarget
import com.raldania.ipsnap.feature.notifications.NotificationsViewModel
import com.raldania.ipsnap.generated.model.AssetTodo
import com.raldania.ipsnap.generated.model.AssetTodoCounts
import com.raldania.ipsnap.generated.model.TodoLevel
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsElevation
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Upper bound on the news rows shown under the feed; take() yields fewer when fewer have loaded,
 * and none hides the news header too.
 */
const val NEWS_TAIL_COUNT = 3

/**
 * Home: top bar with the notifications bell, a scrolling search capsule, the capability shelf,
 * optional todo/banner modules and the intelligence feed.
 */
@Composable
fun HomeScreen(
    session: Session,
    onSearch: () -> Unit,
    onNewsList: () -> Unit,
    onNotifications: () -> Unit,
    onCapability: (Capability) -> Unit,
    onIntelAll: () -> Unit = {},
    onEntityIntel: (String) -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = hiltViewModel(),
    notifications: NotificationsViewModel = hiltViewModel(),
) {
    // All four states are collected with lifecycle awareness, so collection pauses while the
    // screen is below STARTED and each change recomposes this function.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val refreshing by viewModel.refreshing.collectAsStateWithLifecycle()
    val sessionState by session.state.collectAsStateWithLifecycle()
    val notificationsState by notifications.state.collectAsStateWithLifecycle()
    val colors = DsTheme.colors

    // Export capability is an in-place guide, not a navigation — triggered from the capability grid.
    // onCapability still handles every other capability.
    var showExportGuide by rememberSaveable { mutableStateOf(false) }

    // The projection is keyed on the notification items, so it reruns only when that list changes,
    // not on every recomposition such as a refresh-indicator change.
    val feed = remember(notificationsState.items) { projectIntelFeed(notificationsState.items) }

    // Keyed on the login flag: it runs on first composition and again each time the flag flips,
    // cancelling the previous run, and load receives the current value.
    LaunchedEffect(sessionState.isLoggedIn) { viewModel.load(sessionState.isLoggedIn) }
    // Notifications are only requested while logged in; on logout this effect calls nothing.
    LaunchedEffect(sessionState.isLoggedIn) { if (sessionState.isLoggedIn) notifications.ensureLoaded() }
    // Runs on every ON_RESUME, including returning from other screens, so staleness is left to
    // refreshIfStale while notifications use ensureLoaded rather than a forced load.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.refreshIfStale(sessionState.isLoggedIn)
        if (sessionState.isLoggedIn) notifications.ensureLoaded()
    }

    // enterAlways hides the bar as content scrolls up and brings it back on any downward scroll;
    // it only sees scrolls because its nestedScrollConnection is attached to the Scaffold below.
    val scrollBehavior = TopAppBarDefaults.enterAlwaysScrollBehavior()

    Scaffold(
        modifier = modifier.nestedScroll(scrollBehavior.nestedScrollConnection),
        topBar = {
            TopAppBar(
                title = ComposableSingletonsHomeScreen.brandLogo,
                actions = {
                    val unread = notificationsState.systemUnreadCount
                    IconButton(onClick = onNotifications) {
                        // TopEnd alignment puts the badge over the icon's upper-right corner
                        // instead of beside it.
                        Box(contentAlignment = Alignment.TopEnd) {
                            Icon(
                                painter = painterResource(R.drawable.ic_notifications),
                                contentDescription = if (unread > 0) "消息，$unread 条未读" else "消息，无未读",
                                tint = colors.ink2,
                            )
                            // Only a positive count shows a badge; zero or a negative value leaves
                            // the plain bell, matching the content description's no-unread
                            // wording.
                            if (unread > 0) UnreadBadge(unread)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = colors.bgPlain,
                    scrolledContainerColor = colors.bgPlain,
                ),
                scrollBehavior = scrollBehavior,
            )
        },
        containerColor = colors.bgPlain,
    ) { inner ->
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = {
                viewModel.refresh(sessionState.isLoggedIn)
                if (sessionState.isLoggedIn) notifications.load()
            },
            modifier = Modifier.padding(top = inner.calculateTopPadding()),
        ) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Search capsule scrolls away with the content (doesn't pin).
                item { SearchCapsule(onSearch) }

                // Capability shelf. Export opens the in-place guide; every other capability forwards to navigation.
                item {
                    // Export is intercepted here to open the local sheet; every other capability,
                    // including MY_PATENTS, goes to onCapability unchanged.
                    CapabilityGrid { cap ->
                        if (cap == Capability.EXPORT) showExportGuide = true else onCapability(cap)
                    }
                }

                // Todo — a single top-priority card, only when logged in and something needs action.
                if (sessionState.isLoggedIn) {
                    state.todos.items.firstOrNull()?.let { head ->
                        item {
                            // Tap forwards to My Patents.
                            TodoCard(head, state.todoCounts) { onCapability(Capability.MY_PATENTS) }
                        }
                    }
                }

                // Banner: a placeholder until the banners have loaded, then the carousel if there are items.
                if (!state.banners.loaded) {
                    // Until banners report loaded, a skeleton holds the slot; once loaded with no
                    // items, the slot is dropped entirely.
                    item { BannerSkeleton() }
                } else if (state.banners.items.isNotEmpty()) {
                    item { BannerCarousel(state.banners.items) }
                }

                // Intelligence feed, followed by the news tail and the sheet's bottom tail.
                item {
                    // The sheet takes the notifications loaded flag, while its content also
                    // carries the news rows and the bottom tail.
                    FeedSheet(notificationsState.hasLoaded) {
                        // onRead marks each member id of the tapped group read one by one;
                        // onTarget maps enterprise targets to onEntityIntel with the org name, the
                        // intel stream to onIntelAll and MyPatents to the patents capability,
                        // ignoring any other target.
                        DynamicsSection(
                            groups = feed,
                            isLoggedIn = sessionState.isLoggedIn,
                            loaded = notificationsState.hasLoaded,
                            failure = notificationsState.failure,
                            onAll = onIntelAll,
                            onRead = { group -> group.memberIds.forEach(notifications::markRead) },
                            onTarget = { target ->
                                when (target) {
                                    is NotificationTarget.Enterprise -> onEntityIntel(target.orgName)
                                    NotificationTarget.IntelStream -> onIntelAll()
                                    NotificationTarget.MyPatents -> onCapability(Capability.MY_PATENTS)
                                    else -> Unit
                                }
                            },
                            onRetry = notifications::load,
                        )
                        // For example, with five news items loaded only the first three are shown;
                        // with none, the header and rows are skipped.
                        val news = state.news.items.take(NEWS_TAIL_COUNT)
                        if (news.isNotEmpty()) {
                            // Section title, a block gap, then the news rows.
                            SectionHeader(title = "知产快讯", moreLabel = "全部", onMore = onNewsList)
                            // An empty box of block height acts as the spacer between the header
                            // and the rows.
                            Box(Modifier.height(DsSpace.block))
                            Column {
                                news.forEach { NewsRow(it, isoDay(it.pubdate)) }
                            }
                        }
                        // The tail adds the Scaffold's bottom padding to its height, so the last feed
                        // content is not hidden behind the bottom inset.
                        SheetTail(extra = inner.calculateBottomPadding())
                    }
                }
            }
        }
    }

    // In-place guide for the export capability.
    if (showExportGuide) ExportGuideSheet(onDismiss = { showExportGuide = false })
}

/** Unread count badge on the bell. */
@Composable
private fun UnreadBadge(count: Int) {
    // The badge shows the full count as text with no cap, so 120 unread renders as 120.
    val colors = DsTheme.colors
    Badge(containerColor = colors.ph, contentColor = colors.onPh) {
        Text(
            text = count.toString(),
            fontWeight = FontWeight.Black,
            // tnum keeps the digits on fixed tabular widths.
            style = MaterialTheme.typography.labelSmall.copy(fontFeatureSettings = "tnum"),
        )
    }
}

/**
 * Search capsule, rendered as scrollable list content (so it scrolls away). Tapping the
 * [DsSearchField] invokes [onClick].
 */
@Composable
private fun SearchCapsule(onClick: () -> Unit) {
    // The value is a fixed constant and no change callback is passed, so the field works as a tap
    // target that calls onClick.
    DsSearchField(
        value = "",
        placeholder = "搜专利名称、申请号、公开号、专利权人",
        modifier = Modifier
            .padding(horizontal = DsSpace.margin)
            .padding(top = DsSpace.margin),
        onClick = onClick,
    )
}

/**
 * The todo card — one top-priority item, accented coral when overdue and amber otherwise,
 * with a count when more than one P0/P1 item is pending.
 */
@Composable
private fun TodoCard(todo: AssetTodo, counts: AssetTodoCounts?, onClick: () -> Unit) {
    val colors = DsTheme.colors
    // Missing counts or fields count as zero; p0 = 1 and p1 = 2 give a total of 3, shown as "共 3
    // 项".
    val total = (counts?.p0 ?: 0) + (counts?.p1 ?: 0)
    // A null daysLeft is treated as 0, which is not overdue, so it gets amber; daysLeft = -2 gets
    // coral.
    val accent = if ((todo.daysLeft ?: 0) < 0) colors.coral else colors.amber
    // The shadow is drawn before the clip with clip = false so it falls outside the rounded shape;
    // IntrinsicSize.Min lets the accent strip's fillMaxHeight match the text column's height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .padding(top = DsSpace.margin)
            .shadow(elevation = DsElevation.cardBlur, shape = RoundedCornerShape(DsRadius.field), clip = false)
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .clickable(onClick = onClick)
            .height(IntrinsicSize.Min),
    ) {
        // A 4 dp strip in the accent colour along the card's leading edge.
        Box(Modifier.width(4.dp).fillMaxHeight().background(accent))
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
            verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            ) {
                // Urgency pill.
                val level = when {
                    (todo.daysLeft ?: 0) < 0 -> "已逾期"
                    // Overdue is checked first, so an overdue P0 reads 已逾期; a P0 not overdue reads
                    // 待处理; anything else, including a P1 with null daysLeft, reads 将到期.
                    todo.level == TodoLevel.P0 -> "待处理"
                    else -> "将到期"
                }
                Text(
                    text = level,
                    modifier = Modifier
                        .clip(RoundedCornerShape(DsRadius.tag))
                        .background(accent)
                        .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                    color = colors.onPh,
                    fontWeight = FontWeight.Black,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall,
                )
                // The weighted title takes the remaining width, so the pill and the count keep
                // their size and a long title ellipsizes instead.
                Text(
                    text = todoTitle(todo),
                    modifier = Modifier.weight(1f),
                    color = colors.ink,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.titleSmall,
                )
                // A total of 1 is hidden because that single item is already the card itself.
                if (total > 1) {
                    Text(
                        text = "共 $total 项",
                        color = colors.ink2,
                        maxLines = 1,
                        style = DsText.numberSmall,
                    )
                }
            }
            // A null subtitle leaves the card with only its header row.
            todoSubtitle(todo)?.let {
                Text(it, color = colors.ink2, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = MaterialTheme.typography.bodyMedium)
            }
        }
    }
}

/** Todo title: a P1 todo shows its patent title when present, otherwise the todo's own title. */
fun todoTitle(t: AssetTodo): String =
    t.patentTitle?.takeIf { t.level == TodoLevel.P1 && it.isNotEmpty() } ?: t.title

/** Subtitle: the detail line for P0, otherwise the countdown and due date; null when empty. */
fun todoSubtitle(t: AssetTodo): String? {
    // P0 shows its detail line only.
    if (t.level == TodoLevel.P0) return t.detail.takeIf { it.isNotEmpty() }
    // Non-P0 subtitles collect up to two parts in order: the countdown, then the due date with an
    // estimate marker. For example, daysLeft = 5, due date d and isEstimate true give "5 天后到期 ·
    // 应缴日 d（推算）".
    val parts = buildList {
        t.daysLeft?.let { add(countdownLabel(it)) }
        t.dueDate?.takeIf { it.isNotEmpty() }
            ?.let { add("应缴日 $it${if (t.isEstimate) "（推算）" else ""}") }
    }
    // With neither daysLeft nor a non-empty due date the join is empty, and null is returned so no
    // subtitle line is drawn.
    return parts.joinToString(" · ").takeIf { it.isNotEmpty() }
}

/** Signed countdown phrase. */
fun countdownLabel(daysLeft: Int): String = when {
    // Negative values are negated for display: -3 gives "逾期 3 天", 0 gives "今天到期", 4 gives "4
    // 天后到期".
    daysLeft < 0 -> "逾期 ${-daysLeft} 天"
    daysLeft == 0 -> "今天到期"
    else -> "$daysLeft 天后到期"
}

/** 4-column flat icon tiles for the fixed capability list. */
@Composable
private fun CapabilityGrid(onCapability: (Capability) -> Unit) {
    // Eight tiles in fixed display order; chunked(4) below lays them out as two rows of four.
    val tiles = listOf(
        Triple("专利评估", R.drawable.ic_feature_patent_eval, Capability.PATENT_EVAL),
        Triple("转化推荐", R.drawable.ic_feature_recommend, Capability.TRANSFORM),
        Triple("科创分析", R.drawable.ic_feature_tech_eval, Capability.ENTERPRISE_EVAL),
        Triple("我的专利", R.drawable.ic_feature_my_patents, Capability.MY_PATENTS),
        Triple("TOP榜单", R.drawable.ic_feature_ranking, Capability.RANKINGS),
        Triple("对手盯防", R.drawable.ic_feature_watch, Capability.WATCH),
        Triple("报表导出", R.drawable.ic_feature_export, Capability.EXPORT),
        Triple("AI助手", R.drawable.ic_feature_ai, Capability.AI),
    )
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .padding(top = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        // Each chunk becomes one row; a final chunk shorter than four would spread its tiles
        // wider, since each takes an equal weight.
        tiles.chunked(4).forEach { row ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalAlignment = Alignment.Top,
            ) {
                // Equal weights give every tile in a row the same width whatever its label length.
                row.forEach { (name, icon, cap) -> CapTile(name, icon, { onCapability(cap) }, Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * A single capability tile: icon above a one-line label. The clip comes before clickable so the
 * ripple stays inside the rounded shape, and the icon has no content description because the label
 * names the tile.
 */
@Composable
private fun CapTile(name: String, @DrawableRes iconRes: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .clickable(onClick = onClick)
            .padding(vertical = DsSpace.tight),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(52.dp),
        )
        Text(
            name,
            color = DsTheme.colors.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** In-place export guide sheet, shown from the export capability tile. */
@Composable
private fun ExportGuideSheet(onDismiss: () -> Unit) {
    val colors = DsTheme.colors
    // The column scrolls vertically so the image and steps stay reachable when the sheet is
    // shorter than its content.
    DsSheet(onDismiss = onDismiss) {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = DsSpace.margin)
                .padding(bottom = DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.section),
        ) {
            Text(
                "报表导出",
                color = colors.ink,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )

            // FillWidth scales the illustration to the sheet's width and keeps its aspect ratio.
            Image(
                painter = painterResource(R.drawable.ic_guide_export),
                contentDescription = "检索结果页右上角的导出按钮位置示意",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )

            // The step number and tint are given explicitly; the first step uses the primary
            // colour and the second coral.
            GuideStep(
                index = 1,
                tint = colors.ph,
                title = "指引",
                lines = listOf("在「专利检索」结果页面右上角，点击「导出」按钮即可将当前搜索结果导出。"),
            )
            GuideStep(
                index = 2,
                tint = colors.coral,
                title = "说明",
                lines = listOf(
                    "本功能为会员专属权益。",
                    "每次导出上限为前 100 条数据。",
                    "字段包含专利类型、著录信息、法律状态、代理机构等。",
                ),
            )
        }
    }
}

/**
 * One numbered guide step: a tinted circle holding the index, a bold title beside it, then each
 * line as its own paragraph.
 */
@Composable
private fun GuideStep(index: Int, tint: androidx.compose.ui.graphics.Color, title: String, lines: List<String>) {
    val colors = DsTheme.colors
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            // A 20 dp circle in the given tint with the index centred in white.
            Box(
                modifier = Modifier.size(20.dp).clip(CircleShape).background(tint),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    index.toString(),
                    color = androidx.compose.ui.graphics.Color.White,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Text(title, color = colors.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        }
        // Each string becomes a separate Text, spaced by the column's snug arrangement.
        lines.forEach {
            Text(it, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
