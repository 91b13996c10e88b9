/*
 * Renders the notification list for one of three scopes. It reads list state and the selected
 * category from a Hilt-provided view model, then filters them through visibleItems before showing
 * anything. The main composable picks one of four bodies in a fixed order: a skeleton during the
 * first load, a failure panel only when nothing is cached, an empty panel, or the list itself.
 * Paging runs on a derived flag that turns true once the last filtered row is visible, and an
 * effect then asks the view model for the next page. Row taps go through NotificationOpenAction,
 * and relativeTime formats each row's timestamp.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.generated.model.Notification
import com.raldania.ipsnap.ui.components.DsFilterPill
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer
import com.raldania.ipsnap.ui.theme.skeletonRows
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime

/**
 * 消息中心：动静 / 系统 / 通知 三 scope 共用。
 *
 * - 按状态分支渲染：loading skeleton → failure → empty → 列表
 * - 触底哨兵触发 [NotificationsViewModel.loadMore]；下拉刷新 = pull-to-refresh
 * - 行 tap → [NotificationOpenAction] → onOpen
 * - 空态：综合 scope 改渲染 [RecommendFollowSection]；动静/系统渲染 EmptyState
 * - 有未读时顶栏显示「全部已读」按钮
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationCenterScreen(
    scope: NotificationsViewModel.Scope,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    entity: String? = null,
    onOpen: (NotificationTarget) -> Unit = {},
    onEnterprise: (String) -> Unit = {},
    viewModel: NotificationsViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // Collection pauses while the lifecycle is below STARTED, so state can be stale until the
    // screen returns to the foreground.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val category by viewModel.category.collectAsStateWithLifecycle()
    val listState = rememberLazyListState()
    // Recomputed on every recomposition from the store's full list, so it can be shorter than
    // state.items when a category or entity filter drops rows. Every later check on items, as
    // opposed to state.items, sees only the filtered rows.
    val items = NotificationsViewModel.visibleItems(state.items, scope, category, entity)

    // 首次进入拉列表
    LaunchedEffect(Unit) { viewModel.ensureLoaded() }

    // 触底加载下一页
    val nearEnd by remember(items) {
        // Keyed on items so the lambda compares against the current filtered size rather than a
        // captured old one. It re-reads layoutInfo on each scroll but only notifies readers when
        // the boolean flips. For example, with 20 rows and index 19 visible it yields true, and
        // with 0 rows it yields false.
        derivedStateOf {
            // Gives -1 whenever nothing is laid out through listState, as in the skeleton, failure
            // and empty branches. Those branches never attach listState, so nearEnd stays false
            // there.
            val last = listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
            // Uses >= because the loading footer adds one index past the last row. With 20 rows
            // the footer sits at index 20, which still counts as the end.
            items.isNotEmpty() && last >= items.size - 1
        }
    }
    // Fires when nearEnd or hasMore changes value, or when a page adds rows to the store. If the
    // last row stays visible after a page arrives, the next page is requested.
    LaunchedEffect(nearEnd, state.hasMore, state.items.size) {
        // Keying on the store's size rather than the filtered count matters under a category
        // filter. A page whose rows are all filtered out leaves nearEnd true and unchanged, and
        // only the size change makes this check run again.
        if (nearEnd && state.hasMore) viewModel.loadMore()
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = when {
                            // A non-blank entity name overrides every scope title.
                            !entity.isNullOrBlank() -> entity
                            scope == NotificationsViewModel.Scope.ALL -> "通知"
                            scope == NotificationsViewModel.Scope.INTEL -> "盯防动态"
                            else -> "消息"
                        },
                        style = MaterialTheme.typography.titleMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                actions = {
                    // 有未读时显示「全部已读」
                    if (state.unreadCount > 0) {
                        // Shown only while the store reports a positive unread count, so it
                        // disappears once markAllRead brings the count to zero.
                        TextButton(onClick = { viewModel.markAllRead() }) {
                            Text("全部已读", color = colors.ph, style = MaterialTheme.typography.bodyMedium)
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize(),
        ) {
            // 盯防动态专用：分类筛选条
            if (scope == NotificationsViewModel.Scope.INTEL) {
                // A selection goes through setCategory back into the category flow, which
                // recomposes the screen and refilters items.
                CategoryBar(
                    selected = category,
                    onSelect = { viewModel.setCategory(it) },
                )
            }
            // Only shows the refresh indicator when rows are already cached. During a first load
            // the skeleton stands in for it, so the screen never shows both. Pull-to-refresh and
            // the failure retry both call load().
            PullToRefreshBox(
                isRefreshing = state.loading && state.items.isNotEmpty(),
                onRefresh = { viewModel.load() },
                modifier = Modifier.fillMaxSize(),
            ) {
                // Branch order matters. Loading is tested before failure, so a retry from an empty
                // list shows the skeleton instead of the old error. A failure with cached rows
                // falls through to the list. The empty test uses filtered items, so stored rows
                // that all fail the filter still give the empty branch.
                when {
                    state.loading && state.items.isEmpty() -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
                            verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
                        ) {
                            // The row count comes from skeletonRows given the 88.dp row height,
                            // and it is turned into a list for items().
                            items(skeletonRows(88.dp).toList()) { NotificationRowSkeleton() }
                        }
                    }
                    state.failure != null && state.items.isEmpty() -> {
                        // The non-null assertion rests on the branch condition just above, which
                        // reads the same state value.
                        FailureState(failure = state.failure!!, onRetry = { viewModel.load() })
                    }
                    items.isEmpty() -> {
                        // The ALL scope shows recommendations instead of an empty message, and
                        // onEnterprise is only used from here.
                        if (scope == NotificationsViewModel.Scope.ALL) {
                            // 综合空态 = 推荐关注 section
                            RecommendFollowSection(onEnterprise)
                        } else {
                            EmptyState(scope = scope, entity = entity)
                        }
                    }
                    else -> {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            state = listState,
                            contentPadding = PaddingValues(horizontal = DsSpace.margin, vertical = DsSpace.row),
                            verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
                        ) {
                            // Rows are keyed by id so they keep identity across page appends and
                            // filter changes. Compose requires these keys to be unique within the
                            // list.
                            items(items.size, key = { items[it].id }) { idx ->
                                NotificationRow(
                                    item = items[idx],
                                    onTap = NotificationOpenAction(viewModel, items[idx], onOpen),
                                )
                            }
                            // The spinner footer is appended after the last row while a page is
                            // loading.
                            if (state.loadingMore) {
                                item {
                                    Box(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(DsSpace.margin),
                                        contentAlignment = Alignment.Center,
                                    ) {
                                        CircularProgressIndicator(
                                            modifier = Modifier.size(20.dp),
                                            strokeWidth = 2.dp,
                                            color = colors.ink3,
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** 分类筛选条：「全部」+ 各分类。 */
@Composable
private fun CategoryBar(
    selected: IntelVerbCatalog.Category?,
    onSelect: (IntelVerbCatalog.Category?) -> Unit,
) {
    // Scrolls sideways when the pills are wider than the screen.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        // A null category stands for "all", so this pill is highlighted exactly when nothing
        // specific is selected.
        DsFilterPill(
            "全部",
            selected == null,
            { onSelect(null) },
        )
        // Adds one pill per enum entry, in declaration order.
        IntelVerbCatalog.Category.entries.forEach { cat ->
            DsFilterPill(
                cat.title,
                selected == cat,
                { onSelect(cat) },
            )
        }
    }
}

/** 单行渲染（图标 chip + 类型色标题 + 未读点 + body + 相对时间）。 */
@Composable
private fun NotificationRow(item: Notification, onTap: () -> Unit) {
    val colors = DsTheme.colors
    // A type with no spec gives null, so the row falls back to the generic bell icon, ink3 tint
    // and the label 「通知」.
    val verb = IntelVerbCatalog.spec(item.type)
    // The tint is a function of the palette, so it follows the active theme's colors.
    val tint = verb?.tint?.invoke(colors) ?: colors.ink3
    val icon = verb?.icon ?: R.drawable.ic_notifications
    val category = verb?.fullName ?: "通知"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .clickable { onTap() }
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.Top,
    ) {
        // The chip background is the same tint at 14% alpha, keeping icon and chip in the same
        // hue.
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(DsRadius.card))
                .background(tint.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                tint = tint,
                modifier = Modifier.size(20.dp),
            )
        }
        // Weight 1 gives the text column all the width left after the 40dp chip and spacing.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                Text(
                    text = category,
                    style = MaterialTheme.typography.labelMedium,
                    color = tint,
                    fontWeight = FontWeight.SemiBold,
                )
                // The 6dp dot appears only while the notification is unread.
                if (!item.read) {
                    Box(
                        modifier = Modifier
                            .size(6.dp)
                            .clip(RoundedCornerShape(50))
                            .background(colors.ph),
                    )
                }
                // An empty weighted box pushes the time label to the right edge.
                Box(modifier = Modifier.weight(1f))
                Text(
                    text = relativeTime(item.createdAt),
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ink3,
                )
            }
            // Read rows use the dimmer ink2 color, and the body is clamped to three lines with an
            // ellipsis.
            Text(
                text = item.body,
                style = MaterialTheme.typography.bodyMedium,
                color = if (item.read) colors.ink2 else colors.ink,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** 空态：图标上下浮动；系统 scope 与其余 scope 文案、图标不同。 */
@Composable
private fun EmptyState(scope: NotificationsViewModel.Scope, entity: String?) {
    val colors = DsTheme.colors
    val system = scope == NotificationsViewModel.Scope.SYSTEM
    // A blank entity is treated the same as a missing one.
    val name = if (!entity.isNullOrBlank()) entity else null
    val icon = if (system) R.drawable.ic_bell_slash else R.drawable.ic_target
    val title = if (system) "暂无消息" else "暂无动态"
    // The system scope wins over an entity name, so a named system view still shows the generic
    // system text.
    val detail = when {
        system -> "会员、订单、报告等系统通知会出现在这里。"
        name != null -> "${name}近期没有新动静。有授权、失效、诉讼等变化时会在这里逐条出现。"
        else -> "关注的专利与企业有新动静时，会在这里逐条出现。"
    }
    // 图标上下浮动
    val drift = rememberInfiniteTransition(label = "empty-float")
    // The offset moves from -5 to 5 over 2500 ms and back again, a 5-second cycle, and is applied
    // below as a dp offset.
    val floatY by drift.animateFloat(
        initialValue = -5f,
        targetValue = 5f,
        animationSpec = infiniteRepeatable(tween(2500), RepeatMode.Reverse),
        label = "empty-float-y",
    )
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = null,
            tint = colors.ph,
            modifier = Modifier
                .size(80.dp)
                .offset(y = floatY.dp),
        )
        Text(title, style = MaterialTheme.typography.titleLarge, color = colors.ink, fontWeight = FontWeight.Bold)
        Text(detail, style = MaterialTheme.typography.bodyMedium, color = colors.ink2, textAlign = TextAlign.Center)
    }
}

/** 失败态 + 重试按钮（列表为空时）。 */
@Composable
private fun FailureState(failure: NotificationsStore.Failure, onRetry: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_warning),
            contentDescription = null,
            tint = colors.ink3,
            modifier = Modifier.size(32.dp),
        )
        Text(failure.title, style = MaterialTheme.typography.titleMedium, color = colors.ink, fontWeight = FontWeight.Bold)
        Text(failure.text, style = MaterialTheme.typography.bodyMedium, color = colors.ink2, textAlign = TextAlign.Center)
        // Without retryable, only the message is shown and there is no way to retry from this
        // panel.
        if (failure.retryable) {
            // clip runs before clickable and background, so both the tap area and the fill follow
            // the pill shape.
            Text(
                "重试",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ph,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable { onRetry() }
                    .background(colors.phDim)
                    .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
            )
        }
    }
}

/** 单行 skeleton：图标块 + 两行字。 */
@Composable
private fun NotificationRowSkeleton() {
    val colors = DsTheme.colors
    // shimmer sits before padding so the effect covers the whole card, padding included.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .shimmer()
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Box(
            modifier = Modifier
                .size(40.dp)
                .clip(RoundedCornerShape(DsRadius.card))
                .placeholder(true, DsSkeleton.color, DsRadius.card),
        )
        // Matches the real row's layout, so the swap from skeleton to content keeps the same
        // widths.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                Box(
                    modifier = Modifier
                        .width(56.dp)
                        .height(DsSkeleton.lineHeight)
                        .placeholder(true, DsSkeleton.color, DsSkeleton.corner),
                )
                Box(modifier = Modifier.weight(1f))
                Box(
                    modifier = Modifier
                        .width(40.dp)
                        .height(DsSkeleton.lineHeight)
                        .placeholder(true, DsSkeleton.color, DsSkeleton.corner),
                )
            }
            // Two body lines at full width and 68% width stand in for the wrapped body text.
            SkeletonLine(1f)
            SkeletonLine(0.68f)
        }
    }
}

/** ISO8601 → 「x 分钟前」等相对时间；解析失败时取前 10 个字符兜底。 */
fun relativeTime(raw: String?): String {
    // Null or empty input gives an empty label instead of a time.
    if (raw.isNullOrEmpty()) return ""
    // OffsetDateTime.parse needs a zone offset, so a string without one fails and its first 10
    // characters are returned as-is.
    val at = runCatching { OffsetDateTime.parse(raw) }.getOrNull() ?: return raw.take(10)
    // A timestamp in the future gives a negative duration, which lands in the 「刚刚」 branch.
    val d = Duration.between(at.toInstant(), Instant.now())
    // Each unit truncates, so 59 minutes 59 seconds counts as 59 minutes.
    val mins = d.toMinutes()
    val days = d.toDays()
    return when {
        mins < 1 -> "刚刚"
        mins < 60 -> "$mins 分钟前"
        // 90 minutes gives toHours() of 1, which reads 「1 小时前」.
        d.toHours() < 24 -> "${d.toHours()} 小时前"
        days < 7 -> "$days 天前"
        // Whole weeks by integer division, so 13 days gives 1 week and 29 days gives 4.
        days < 30 -> "${days / 7} 周前"
        // Months here are 30-day blocks, so 45 days gives 1 and 364 days gives 12. From 365 days
        // on, the result counts whole 365-day years.
        days < 365 -> "${days / 30} 个月前"
        else -> "${days / 365} 年前"
    }
}
