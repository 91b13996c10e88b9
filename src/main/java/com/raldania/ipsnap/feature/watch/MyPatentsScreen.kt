/*
 * Shows the user's own patents: favorites from the watch view model that pass `isOwnedAsset`,
 * followed by those that pass `isCreditedWork`, with quick filters that show per-filter counts and
 * a card for each patent. Session permissions decide whether claiming and pool comparison go ahead
 * or open a membership gate dialog. The body shows an error hint, skeleton rows, an empty claim
 * prompt or the list, in that order of priority. The card chips reuse `AssetQuickFilter.matches`
 * with the same date and group-key lookup, so a card's expiry badge agrees with the filter it is
 * counted under.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.isCreditedWork
import com.raldania.ipsnap.data.isOwnedAsset
import com.raldania.ipsnap.generated.model.Favorite
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.skeletonRows
import java.time.LocalDate

/**
 * 我的专利：本人认领的专利 + 署名为发明人的作品，快筛 + 资产卡列表。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MyPatentsScreen(
    session: Session,
    onBack: () -> Unit,
    onOpenPatent: (String) -> Unit,
    onClaim: () -> Unit,
    onCompare: (String) -> Unit,
    onUpgrade: () -> Unit,
    claimJustFinished: Boolean = false,
    onClaimConsumed: () -> Unit = {},
    modifier: Modifier = Modifier,
    viewModel: WatchViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val ui by viewModel.state.collectAsStateWithLifecycle()
    val sessionState by session.state.collectAsStateWithLifecycle()
    // If there is no snapshot, or the permission is absent from the list, the result is false. The
    // claim entry points then open the gate dialog instead of calling `onClaim`.
    val canClaim = sessionState.snapshot?.permissions?.contains("asset:claim") == true
    val canCompare = sessionState.snapshot?.permissions?.contains("asset:compare") == true
    // When there is no snapshot, the tier passed to the gate dialogs falls back to "free".
    val tier = sessionState.snapshot?.tier ?: "free"

    // Runs once when the screen enters composition. The initial load is requested before the
    // status dictionaries that the filters and chips depend on.
    LaunchedEffect(Unit) {
        viewModel.loadOnce()
        viewModel.ensureDictionaries()
    }
    // 认领流程完成后自动刷新
    LaunchedEffect(claimJustFinished) {
        // The caller's flag is consumed before reloading. Resetting it re-keys this effect, and
        // the new run does nothing because the flag is then false. Each finished claim therefore
        // causes exactly one reload.
        if (claimJustFinished) {
            onClaimConsumed()
            viewModel.reload()
        }
    }

    // 认领的资产 + 署名为发明人的作品
    val assetRowsAll = ui.favorites.filter(Favorite::isOwnedAsset) + ui.favorites.filter(Favorite::isCreditedWork)

    // A null filter means "all". Tapping the selected pill again or tapping the "全部" pill both set
    // it back to null.
    var filter by remember { mutableStateOf<AssetQuickFilter?>(null) }
    var pendingUnfavorite by remember { mutableStateOf<Favorite?>(null) }
    var showClaimGate by remember { mutableStateOf(false) }
    var showCompareGate by remember { mutableStateOf(false) }
    // The date is captured once per composition, so every filter count, filtered list and chip on
    // this screen compares against the same day.
    val today = remember { LocalDate.now() }

    val dictionaries = viewModel.dictionaries
    // A bound reference to the dictionaries' status grouping, remembered per dictionaries
    // instance. Passing it down lets the filters and chips map status codes to groups without
    // reading the view model themselves.
    val groupKeyOf: (String?) -> String? = remember(dictionaries) { dictionaries::statusGroupKey }

    // Maps every quick filter to how many rows it matches. For example, if two of three rows match
    // ACTIVE, the ACTIVE count is 2. `dictVersion` is part of the key because group keys come from
    // the dictionaries, which can change while the favorites stay the same.
    val counts = remember(ui.favorites, ui.dictVersion, today) {
        AssetQuickFilter.entries.associateWith { f ->
            assetRowsAll.count { a -> f.matches(a, today, groupKeyOf) }
        }
    }
    // With no filter selected this is the full combined row list. Otherwise it holds only the rows
    // that the selected filter matches, under the same keys as the counts.
    val filtered = remember(ui.favorites, filter, ui.dictVersion, today) {
        filter?.let { f -> assetRowsAll.filter { f.matches(it, today, groupKeyOf) } } ?: assetRowsAll
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {
                    Text("", style = MaterialTheme.typography.titleMedium)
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
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { inner ->
        PullToRefreshBox(
            isRefreshing = ui.loading && ui.hasLoaded,
            onRefresh = viewModel::reload,
            modifier = Modifier.padding(inner).fillMaxSize(),
        ) {
            // Branch order matters. An error only replaces the screen when there is nothing to
            // show, so rows already present stay visible after a failed refresh. Skeleton rows
            // cover both "loading" and "never loaded". The claim prompt appears only after a load
            // finishes with no rows.
            when {
                ui.favoritesError != null && assetRowsAll.isEmpty() -> CenterHint(
                    ui.favoritesError!!, onRetry = viewModel::reload,
                )

                assetRowsAll.isEmpty() && (ui.loading || !ui.hasLoaded) -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    // Only the size of the skeleton row list is used here, which sets how many
                    // placeholder items the list holds.
                    items(skeletonRows(120.dp).count()) {}
                }

                // Reached only when loading has finished with no error and no owned or credited
                // rows.
                assetRowsAll.isEmpty() -> EmptyClaimState(
                    canClaim = canClaim, onClaim = onClaim, onGate = { showClaimGate = true },
                )

                else -> LazyColumn(
                    contentPadding = PaddingValues(DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    item {
                        QuickFilterBar(
                            total = assetRowsAll.size,
                            counts = counts,
                            selected = filter,
                            canClaim = canClaim,
                            onSelect = { filter = it },
                            onClaim = onClaim,
                            onGate = { showClaimGate = true },
                        )
                    }
                    // A filter must be set for this to trigger. With no filter, `filtered` is the
                    // full list, which is non-empty in this branch.
                    if (filtered.isEmpty() && filter != null) {
                        item {
                            Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                                Text(
                                    "没有「${filter!!.title}」的专利",
                                    color = colors.ink2,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // 到期类快筛为空时补充说明
                                if (filter == AssetQuickFilter.EXPIRING || filter == AssetQuickFilter.EXPIRED) {
                                    Text(
                                        "到期日在认领时抄录，较早认领的件可能还没有这项数据 —— 空结果不代表没有。",
                                        color = colors.ink3,
                                        style = MaterialTheme.typography.bodySmall,
                                    )
                                }
                            }
                        }
                    }
                    // Keying by id keeps each card's own state, such as whether its menu is open,
                    // attached to the same favorite as the filter changes which rows are shown.
                    items(filtered, key = { it.id }) { fav ->
                        AssetRow(
                            f = fav,
                            today = today,
                            groupKeyOf = groupKeyOf,
                            statusLabelOf = viewModel.dictionaries::statusLabel,
                            onClick = { onOpenPatent(fav.pid) },
                            menu = { dismiss ->
                                DropdownMenuItem(
                                    text = { Text("加入专利池对比") },
                                    onClick = {
                                        dismiss()
                                        if (canCompare) {
                                            // The favorite's pid is passed, not its row id,
                                            // matching what `onOpenPatent` receives.
                                            onCompare(fav.pid)
                                        } else {
                                            // Without the compare permission, the menu opens the
                                            // compare gate dialog instead of navigating.
                                            showCompareGate = true
                                        }
                                    },
                                )
                                DropdownMenuItem(
                                    text = { Text("移除", color = colors.coral) },
                                    onClick = { dismiss(); pendingUnfavorite = fav },
                                )
                            },
                        )
                    }
                }
            }
        }
    }

    // Drawn outside the Scaffold while a favorite is pending. Confirming calls `removeFavorite`
    // with the pid and clears the pending value. Cancelling or dismissing only clears it.
    pendingUnfavorite?.let { fav ->
        AlertDialog(
            onDismissRequest = { pendingUnfavorite = null },
            title = { Text("移除") },
            text = { Text("确认从「我的专利」移除此资产？") },
            confirmButton = {
                TextButton(onClick = {
                    viewModel.removeFavorite(fav.pid)
                    pendingUnfavorite = null
                }) { Text("移除", color = colors.coral) }
            },
            dismissButton = { TextButton(onClick = { pendingUnfavorite = null }) { Text("取消") } },
        )
    }
    // Both gate dialogs use `NOT_ENTITLED` and differ only in their label. The last argument
    // clears the flag that opened the dialog.
    if (showClaimGate) {
        MemberGateDialog(
            MemberGateKind.NOT_ENTITLED, "我的专利", null, tier,
            onUpgrade, { showClaimGate = false },
        )
    }
    if (showCompareGate) {
        MemberGateDialog(
            MemberGateKind.NOT_ENTITLED, "池对比", null, tier,
            onUpgrade, { showCompareGate = false },
        )
    }
}

/**
 * Draws the horizontally scrolling pill row and a fixed claim/upgrade action at its end. The
 * scrolling row takes the remaining width through `weight`, so the action never scrolls away.
 * Pills report a selection upward through `onSelect`; this composable holds no filter state of its
 * own.
 */
@Composable
private fun QuickFilterBar(
    total: Int,
    counts: Map<AssetQuickFilter, Int>,
    selected: AssetQuickFilter?,
    canClaim: Boolean,
    onSelect: (AssetQuickFilter?) -> Unit,
    onClaim: () -> Unit,
    onGate: () -> Unit,
) {
    val colors = DsTheme.colors
    Row(verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            FilterPill("全部 $total", selected == null) { onSelect(null) }
            AssetQuickFilter.entries.forEach { f ->
                val count = counts[f] ?: 0
                // Filters with zero matches are hidden unless they are selected, so a selected
                // filter whose count drops to 0 stays visible and can still be cleared. For
                // example, with counts {ACTIVE: 2, LAPSED: 0} and nothing selected, only "全部" and
                // ACTIVE are shown.
                if (count > 0 || selected == f) {
                    // Tapping the selected pill passes null, toggling the filter off. Tapping any
                    // other pill selects that filter.
                    FilterPill("${f.title} $count", selected == f) { onSelect(if (selected == f) null else f) }
                }
            }
        }
        // Uses the same `canClaim` split as the empty state: with permission it goes to claiming,
        // otherwise it opens the claim gate.
        Text(
            if (canClaim) "继续认领" else "升级解锁",
            modifier = Modifier
                .clip(RoundedCornerShape(DsRadius.tag))
                .clickable(onClick = if (canClaim) onClaim else onGate)
                .padding(horizontal = DsSpace.snug, vertical = DsSpace.row),
            color = colors.ph, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * A single selectable pill. `on` switches both the fill colour and the text colour and weight, so
 * the selected state is visible from either.
 */
@Composable
private fun FilterPill(title: String, on: Boolean, onClick: () -> Unit) {
    val colors = DsTheme.colors
    Text(
        title,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (on) colors.ph else colors.neutralFill)
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
        color = if (on) colors.onPh else colors.ink2,
        fontWeight = if (on) FontWeight.SemiBold else FontWeight.Normal,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * One patent card. A tap calls `onClick`. A long press opens a dropdown whose items come from the
 * caller's `menu` slot. Chips are drawn in this order: inventor tag, expiry chip, status chip.
 */
@Composable
private fun AssetRow(
    f: Favorite,
    today: LocalDate,
    groupKeyOf: (String?) -> String?,
    statusLabelOf: (String?) -> String?,
    onClick: () -> Unit,
    menu: @Composable ColumnScope.(dismiss: () -> Unit) -> Unit,
) {
    val colors = DsTheme.colors
    val status = statusChip(f, groupKeyOf, statusLabelOf)
    val expiry = expiryChip(f, today, groupKeyOf)
    var menuOpen by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .combinedClickable(onLongClick = { menuOpen = true }, onClick = onClick)
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
    ) {
        // 长按打开的菜单
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // The slot receives a dismiss callback that closes this card's menu, so each item can
            // close the menu before acting.
            menu { menuOpen = false }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.Top) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
                // A null or blank title falls back to a fixed placeholder, so a card never renders
                // an empty headline.
                Text(
                    f.title?.takeIf(String::isNotBlank) ?: "未知专利",
                    color = colors.ink, fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis, maxLines = 2,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    subline(f), color = colors.ink3, overflow = TextOverflow.Ellipsis, maxLines = 1,
                    style = MaterialTheme.typography.bodySmall,
                )
                // The line appears only when the estimated maturity date parses. Otherwise
                // `maturityText` returns null and nothing is drawn.
                maturityText(f.estimatedMaturityDate)?.let {
                    Text(it, color = colors.ink2, maxLines = 1, style = MaterialTheme.typography.bodySmall)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
                // Marks rows that appear here because the user is credited as an inventor, not
                // because they claimed the patent.
                if (f.isCreditedWork) {
                    TagChip("发明人", colors.neutralText)
                }
                expiry?.let { TagChip(it.first, it.second) }
                status?.let { TagChip(it.first, it.second) }
            }
        }
    }
}

/**
 * The background is the text colour at 12% alpha, so each chip's tint follows the colour passed
 * in.
 */
@Composable
private fun TagChip(text: String, color: Color) {
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        color = color,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * The text and button both switch on `canClaim`. With the permission, the button calls `onClaim`.
 * Without it, the explanation mentions the paid tier and the button calls `onGate`.
 */
@Composable
private fun EmptyClaimState(canClaim: Boolean, onClaim: () -> Unit, onGate: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_doc_text),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = colors.ink3,
        )
        Text(
            "未认领任何专利", color = colors.ink2, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleSmall,
        )
        Text(
            if (canClaim) "认领后，提供专利缴费、法律状态变更、无效与诉讼等提醒"
            else "认领本人专利需要付费档。认领后，提供专利缴费、法律状态变更、无效与诉讼等提醒",
            color = colors.ink3,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            if (canClaim) "认领我的专利" else "升级会员",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(colors.phDim)
                .clickable(onClick = if (canClaim) onClaim else onGate)
                .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
            color = colors.ph, fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * A full-screen message with a tappable retry, used for load errors when there are no rows to
 * show.
 */
@Composable
private fun CenterHint(text: String, onRetry: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        Modifier.fillMaxSize().padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        Text("重试", modifier = Modifier.clip(RoundedCornerShape(DsRadius.tag)).clickable(onClick = onRetry).padding(DsSpace.snug), color = colors.ph, style = MaterialTheme.typography.bodyMedium)
    }
}

// —— Badge / 副标题 ——

private fun subline(f: Favorite): String = buildList {
    add(f.patentAn)
    f.patentee?.trim()?.takeIf(String::isNotEmpty)?.let { add(it) }
    f.inventorSeq?.let { add("署名第 $it 发明人") }
}.joinToString("，")

/**
 * Returns null when `parseCompactDate` cannot read the value. Otherwise it formats the date with
 * zero-padded month and day, for example "预估到期 2031-03-07".
 */
private fun maturityText(raw: String?): String? {
    val d = AssetQuickFilter.parseCompactDate(raw) ?: return null
    return "预估到期 ${d.year}-${d.monthValue.toString().padStart(2, '0')}-${d.dayOfMonth.toString().padStart(2, '0')}"
}

/**
 * A null or blank status code gives no chip. Known groups reuse the quick filter titles with fixed
 * colours. Any other group shows the dictionary label in a neutral colour, or no chip if the
 * dictionary has no label for the code.
 */
@Composable
private fun statusChip(
    f: Favorite,
    groupKeyOf: (String?) -> String?,
    statusLabelOf: (String?) -> String?,
): Pair<String, Color>? {
    val colors = DsTheme.colors
    val code = f.statusCode?.trim()?.takeIf(String::isNotEmpty) ?: return null
    return when (groupKeyOf(code)) {
        "pending" -> AssetQuickFilter.PENDING.title to colors.cyan
        "lapsed" -> AssetQuickFilter.LAPSED.title to colors.coral
        "active" -> AssetQuickFilter.ACTIVE.title to colors.jade
        else -> statusLabelOf(code)?.let { it to colors.neutralText }
    }
}

/**
 * EXPIRED is checked before EXPIRING, so a row that matches both shows only the expired chip. The
 * helper only reads theme colours, which fits its `ReadOnlyComposable` marking.
 */
@Composable
@ReadOnlyComposable
private fun expiryChip(
    f: Favorite,
    today: LocalDate,
    groupKeyOf: (String?) -> String?,
): Pair<String, Color>? {
    val colors = DsTheme.colors
    return when {
        AssetQuickFilter.EXPIRED.matches(f, today, groupKeyOf) -> AssetQuickFilter.EXPIRED.title to colors.coral
        AssetQuickFilter.EXPIRING.matches(f, today, groupKeyOf) -> AssetQuickFilter.EXPIRING.title to colors.amber
        else -> null
    }
}
