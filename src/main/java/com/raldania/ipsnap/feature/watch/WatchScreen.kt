/*
 * Builds the watch tab: a logged-in user sees a header with one label and count per tab, a quota
 * band for the current tab, and a pull-to-refresh pager of rival, patent and domain rosters, while
 * a guest sees only a login prompt. WatchScreen creates the shared MutableState holders: gate
 * kind, gate message, gate limit, and one pending selection per roster. It passes them down by
 * reference, so cards and add buttons only write into them and the dialogs at the end of
 * WatchScreen read them. Adding a rival or benchmarking first checks the session's permissions,
 * and adding a rival also checks slot counts; the check either calls the navigation callback or
 * opens MemberGateDialog. Unfollowing takes two steps: a card stores its item as the pending
 * selection, then a ConfirmDialog calls the model's unsubscribe and clears that selection. The
 * file also holds label, subtitle and colour helpers marked internal for use by other screen code.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ChevronRight
import androidx.compose.material.icons.outlined.Remove
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.data.getEntityDisplayName
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse
import com.raldania.ipsnap.ui.components.DsAccent
import com.raldania.ipsnap.ui.components.DsBadge
import com.raldania.ipsnap.ui.components.DsClickCard
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.DsType
import com.raldania.ipsnap.ui.theme.shimmer
import com.raldania.ipsnap.ui.theme.skeletonRows
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Each of these read helpers returns the holder's current value at the moment it is called, so a
 * click lambda that captured the holder sees the latest value rather than the value from when it
 * was composed.
 */
private fun readRivalSelection(state: MutableState<WatchRosterItem?>): WatchRosterItem? = state.value

private fun readDomainSelection(state: MutableState<WatchRosterItem?>): WatchRosterItem? = state.value

private fun readPatentSelection(state: MutableState<WatchRosterItem?>): WatchRosterItem? = state.value

private fun readGateKind(state: MutableState<MemberGateKind?>): MemberGateKind? = state.value

private fun readMessage(state: MutableState<String?>): String? = state.value

private fun readLimit(state: MutableState<Int?>): Int? = state.value

/**
 * Reading through the State object, rather than a delegated value, lets helpers such as
 * openAddRival and compareRivals read the view state when a click happens instead of when the
 * lambda was built.
 */
private fun readViewState(state: State<WatchViewModel.State>): WatchViewModel.State = state.value

/**
 * Writing a new value into one of these holders recomposes every reader, which is how a card's tap
 * opens a dialog that is declared far away in WatchScreen.
 */
private fun setRivalSelection(state: MutableState<WatchRosterItem?>, item: WatchRosterItem?) { state.value = item }

private fun setDomainSelection(state: MutableState<WatchRosterItem?>, item: WatchRosterItem?) { state.value = item }

private fun setPatentSelection(state: MutableState<WatchRosterItem?>, item: WatchRosterItem?) { state.value = item }

private fun setGateKind(state: MutableState<MemberGateKind?>, kind: MemberGateKind?) { state.value = kind }

private fun setMessage(state: MutableState<String?>, message: String?) { state.value = message }

private fun setLimit(state: MutableState<Int?>, limit: Int?) { state.value = limit }

// The slot count is the larger of the server's used count and the local rival roster.
private fun openAddRival(
    session: Session,
    onAddRival: () -> Unit,
    state: State<WatchViewModel.State>,
    messageState: MutableState<String?>,
    limitState: MutableState<Int?>,
    gateState: MutableState<MemberGateKind?>,
) {
    // A null limit means no slot limit is known, so the slot check below is skipped and only the
    // permission check can block the add.
    val limit = readViewState(state).slots?.entity?.limit
    // Both counts are taken because either one may lag behind the other; for example, server used
    // 2 with 3 local rivals gives used 3, and with a limit of 3 that opens SLOTS_FULL.
    val used = maxOf(readViewState(state).slots?.entity?.used ?: 0, readViewState(state).rivals.size)
    // Permission is checked before slots, so a session without "watch:entity" gets NOT_ENTITLED
    // even when free slots remain.
    if (!session.can("watch:entity")) {
        // The message and limit are written before the kind, because MemberGateDialog reads them
        // as its feature text and max once the kind turns non-null.
        setMessage(messageState, "主体盯防")
        setLimit(limitState, limit)
        setGateKind(gateState, MemberGateKind.NOT_ENTITLED)
    } else if (limit != null && used >= limit) {
        setMessage(messageState, "主体盯防")
        setLimit(limitState, limit)
        setGateKind(gateState, MemberGateKind.SLOTS_FULL)
    } else {
        onAddRival()
    }
}

/**
 * The animation runs in the scope passed in, which is the screen's remembered coroutine scope, so
 * it is cancelled if the screen leaves composition mid-scroll.
 */
private fun scrollToPage(scope: CoroutineScope, state: PagerState, i: Int) {
    scope.launch { state.animateScrollToPage(i) }
}

/**
 * 关注 tab：主体 / 专利 / 领域三页盯防名册，顶部按页显示名额条；游客只见登录引导。
 * 卡片的取消关注先落到 selection，再由确认框真正退订。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WatchScreen(
    session: Session,
    onEnterpriseDetail: (name: String, creditCode: String?) -> Unit,
    onBenchmark: (List<String>) -> Unit,
    onPatentDetail: (String) -> Unit,
    onLogin: () -> Unit,
    onAddRival: () -> Unit,
    onDiscovery: () -> Unit,
    onVipRegister: () -> Unit,
    watchUpdated: Boolean = false,
    onWatchUpdatedConsumed: () -> Unit = {},
    model: WatchViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // The session state is collected with the lifecycle so that logging in or out switches between
    // the guest gate and the roster without restarting the screen.
    val sessionState by session.state.collectAsStateWithLifecycle()
    // The early return comes before any remember or effect below, so a guest never triggers
    // loading, and each later login starts with fresh holders and no pending dialog.
    if (!sessionState.isLoggedIn) {
        GuestGate(onLogin)
        return
    }
    // This is kept as a State object rather than a delegated value so it can be passed down and
    // read lazily by the helpers above.
    val state = model.state.collectAsStateWithLifecycle()
    // The page count equals the number of Tab entries, and every page index is used as an index
    // into Tab.entries, so the enum order fixes both the pager order and the header order.
    val pagerState = rememberPagerState { WatchViewModel.Tab.entries.size }
    val scope = rememberCoroutineScope()
    // The message, limit and gate kind together describe one MemberGateDialog; a non-null kind is
    // what shows it.
    val messageState = remember { mutableStateOf<String?>(null) }
    val limitState = remember { mutableStateOf<Int?>(null) }
    val gateState = remember { mutableStateOf<MemberGateKind?>(null) }
    // Each selection holds the roster item waiting for unfollow confirmation, and a non-null value
    // shows that roster's ConfirmDialog.
    val rivalSelection = remember { mutableStateOf<WatchRosterItem?>(null) }
    val patentSelection = remember { mutableStateOf<WatchRosterItem?>(null) }
    val domainSelection = remember { mutableStateOf<WatchRosterItem?>(null) }

    // Keyed on Unit, this runs once each time the logged-in branch enters composition: it calls
    // loadOnce and then ensureDictionaries, which backs the patent status labels read through
    // model.dictionaries.
    LaunchedEffect(Unit) {
        model.loadOnce()
        model.ensureDictionaries()
    }
    // 添加主体页回写了 watch_added → 复位标记并重拉一次。
    LaunchedEffect(watchUpdated) {
        // The effect also reruns when the flag goes back to false, and that run does nothing; the
        // flag is consumed before the reload starts.
        if (watchUpdated) {
            onWatchUpdatedConsumed()
            model.reload()
        }
    }
    // 名额条跟随当前页。
    LaunchedEffect(pagerState.currentPage) { model.setTab(WatchViewModel.Tab.entries[pagerState.currentPage]) }

    // The column stacks the tab header, the quota band and the refreshable roster, and only the
    // roster takes the remaining height through weight(1f).
    Column(Modifier.fillMaxSize().background(colors.bg)) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // One label per tab, in enum order; the index i doubles as the pager page, so a tap
            // scrolls straight to that tab's page.
            WatchViewModel.Tab.entries.forEachIndexed { i, tab ->
                val on = pagerState.currentPage == i
                // The count is the size of that tab's list, so 3 rivals shows the rival tab title
                // followed by 3; the when covers every Tab value.
                val count = when (tab) {
                    WatchViewModel.Tab.RIVALS -> readViewState(state).rivals.size
                    WatchViewModel.Tab.PATENTS -> readViewState(state).patents.size
                    WatchViewModel.Tab.DOMAINS -> readViewState(state).domains.size
                }
                // A tap only animates the pager, and the pager's page change then drives
                // model.setTab, which in turn moves the quota band to that tab.
                Text(
                    "${tab.title} $count",
                    modifier = Modifier.clickable { scrollToPage(scope, pagerState, i) },
                    style = MaterialTheme.typography.titleSmall,
                    color = if (on) colors.ink else colors.ink3,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Normal,
                )
            }
        }
        // 只有主体页的「添加」走门控；领域去行业页订阅，专利在详情页盯防。
        QuotaBand(
            used = readViewState(state).slotUsed,
            limit = readViewState(state).slotLimit,
            onAdd = when (readViewState(state).tab) {
                // The rival add button is wrapped in a lambda so that openAddRival reads state and
                // the session's permissions only when it is tapped.
                WatchViewModel.Tab.RIVALS -> {
                    { openAddRival(session, onAddRival, state, messageState, limitState, gateState) }
                }
                // Domains skip any gate and go straight to the discovery screen.
                WatchViewModel.Tab.DOMAINS -> onDiscovery
                // A null action makes QuotaBand leave out its add button.
                WatchViewModel.Tab.PATENTS -> null
            },
        )
        // The spinner shows only for reloads after the first load; during the first load an empty
        // roster shows skeleton rows instead, for example loading true with hasLoaded false keeps
        // the indicator off.
        PullToRefreshBox(
            isRefreshing = readViewState(state).loading && readViewState(state).hasLoaded,
            onRefresh = remember(model) { model::reload },
            modifier = Modifier.weight(1f).fillMaxWidth(),
        ) {
            // Every shared holder is passed down so the pages can open gates and confirm dialogs
            // that are declared in WatchScreen.
            refreshContent(
                model = model,
                state = state,
                session = session,
                onAddRival = onAddRival,
                onAddDomain = onDiscovery,
                pagerState = pagerState,
                messageState = messageState,
                limitState = limitState,
                gateState = gateState,
                // 卡片回传 (订阅 id, 主体名)；信用代码从订阅目标里取。
                onRivalPair = { id, name ->
                    onEnterpriseDetail(name, readViewState(state).subscriptions.firstOrNull { it.id == id }?.target?.usccode)
                },
                onCompare = onBenchmark,
                onPatentOpen = onPatentDetail,
                rivalSelection = rivalSelection,
                patentSelection = patentSelection,
                domainSelection = domainSelection,
            )
        }
    }

    // If the session has no snapshot, the tier falls back to "free"; dismissing and managing both
    // only clear the kind, and the message and limit stay until the next gate overwrites them.
    readGateKind(gateState)?.let { kind ->
        MemberGateDialog(
            kind = kind,
            feature = readMessage(messageState) ?: "",
            max = readLimit(limitState),
            tier = sessionState.snapshot?.tier ?: "free",
            onUpgrade = onVipRegister,
            onDismiss = { setGateKind(gateState, null) },
            // 已经在管理页：「去管理」只关掉弹窗。
            onManage = { setGateKind(gateState, null) },
        )
    }
    // Confirming calls unsubscribeRival and then onDismiss, because ConfirmDialog runs both in
    // that order, so the selection is cleared right after the unsubscribe request.
    readRivalSelection(rivalSelection)?.let { item ->
        ConfirmDialog(
            title = "取消关注",
            message = "不再盯防「${getEntityDisplayName(item)}」？盯防位会立即释放。",
            confirm = "取消关注",
            onConfirm = { unsubscribeRival(model, item) },
            onDismiss = { setRivalSelection(rivalSelection, null) },
        )
    }
    // The domain dialog names the subscription by item.name, unlike the rival dialog, which uses
    // getEntityDisplayName.
    readDomainSelection(domainSelection)?.let { item ->
        ConfirmDialog(
            title = "取消订阅",
            message = "不再订阅「${item.name}」的动向？",
            confirm = "取消订阅",
            onConfirm = { unsubscribeDomain(model, item) },
            onDismiss = { setDomainSelection(domainSelection, null) },
        )
    }
    // The patent dialog prefers the target's title and falls back to the item name; confirming
    // goes through the WatchRosterItem overload of unsubscribe defined below.
    readPatentSelection(patentSelection)?.let { item ->
        ConfirmDialog(
            title = "取消盯防",
            message = "不再盯防「${item.target.title ?: item.name}」？",
            confirm = "取消盯防",
            onConfirm = { model.unsubscribe(item) },
            onDismiss = { setPatentSelection(patentSelection, null) },
        )
    }
}

/**
 * Chooses one body in this order: an error with nothing to show gives a retry hint; empty while
 * loading or before the first load gives skeleton rows; empty after a load gives the combined
 * empty state; otherwise it shows the pager.
 */
@Composable
private fun BoxScope.refreshContent(
    model: WatchViewModel,
    state: State<WatchViewModel.State>,
    session: Session,
    onAddRival: () -> Unit,
    onAddDomain: () -> Unit,
    pagerState: PagerState,
    messageState: MutableState<String?>,
    limitState: MutableState<Int?>,
    gateState: MutableState<MemberGateKind?>,
    onRivalPair: (String, String) -> Unit,
    onCompare: (List<String>) -> Unit,
    onPatentOpen: (String) -> Unit,
    rivalSelection: MutableState<WatchRosterItem?>,
    patentSelection: MutableState<WatchRosterItem?>,
    domainSelection: MutableState<WatchRosterItem?>,
) {
    val errorText = readViewState(state).errorText
    // The error text appears only when there is nothing to show, so a failed reload over existing
    // data keeps the pager on screen and the error is not displayed here.
    if (errorText != null && readViewState(state).isEmpty()) {
        CenterHint(errorText, "重试", remember(model) { model::reload })
    } else if (readViewState(state).isEmpty() && (readViewState(state).loading || !readViewState(state).hasLoaded)) {
        // The number of skeleton rows is the count that skeletonRows gives for a 360 dp height,
        // and each row is drawn by rosterSkeletonItem.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(count = skeletonRows(Dp(360.0f)).count(), itemContent = ComposableSingletonsWatchScreenKt.rosterSkeletonItem)
        }
    } else if (readViewState(state).isEmpty()) {
        // The remember keys cover the values that can change; the three gate holders are left out
        // because they are remembered once per screen.
        RosterEmptyState(remember(
            state,
            session,
            onAddRival,
        ) {
            {
                openAddRival(
                    session,
                    onAddRival,
                    state,
                    messageState,
                    limitState,
                    gateState
                )
            }
        }, onAddDomain)
    } else {
        // The pager shares pagerState with the header and the tab effect, so swiping, tapping a
        // tab and the quota band all stay on the same page.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.Top,
            pageContent = { page ->
                pageContent(
                    model = model,
                    state = state,
                    session = session,
                    onAddRival = onAddRival,
                    onAddDomain = onAddDomain,
                    messageState = messageState,
                    limitState = limitState,
                    gateState = gateState,
                    onRivalPair = onRivalPair,
                    onCompare = onCompare,
                    onPatentOpen = onPatentOpen,
                    rivalSelection = rivalSelection,
                    patentSelection = patentSelection,
                    domainSelection = domainSelection,
                    page = page
                )
            }
        )
    }
}

/**
 * Maps the page index to Tab.entries[page]; the index always stays in range because the pager's
 * page count is Tab.entries.size.
 */
@Composable
private fun PagerScope.pageContent(
    model: WatchViewModel,
    state: State<WatchViewModel.State>,
    session: Session,
    onAddRival: () -> Unit,
    onAddDomain: () -> Unit,
    messageState: MutableState<String?>,
    limitState: MutableState<Int?>,
    gateState: MutableState<MemberGateKind?>,
    onRivalPair: (String, String) -> Unit,
    onCompare: (List<String>) -> Unit,
    onPatentOpen: (String) -> Unit,
    rivalSelection: MutableState<WatchRosterItem?>,
    patentSelection: MutableState<WatchRosterItem?>,
    domainSelection: MutableState<WatchRosterItem?>,
    page: Int
) {
    when (WatchViewModel.Tab.entries[page]) {
        WatchViewModel.Tab.RIVALS -> RivalList(
            items = readViewState(state).rivals,
            pulse = readViewState(state).pulse,
            digests = readViewState(state).digests,
            onNeedDigest = remember(model) { model::ensureDigest },
            onOpen = onRivalPair,
            onBenchmark = remember(
                session,
                onCompare,
                state
            ) {
                {
                    // Benchmarking is gated by permission only; a session without it gets
                    // NOT_ENTITLED and the pager is left unchanged.
                    compareRivals(
                        session,
                        onCompare,
                        state,
                        messageState,
                        limitState,
                        gateState
                    )
                }
            },
            onUnfollow = remember {
                // This remember has no keys because the only thing it captures is the selection
                // holder, which does not change for the life of the screen.
                fun(item: WatchRosterItem) { setRivalSelection(rivalSelection, item) }
            },
            onAdd = remember(state, session, onAddRival) {
                {
                    // This is the same gated add as the quota band, used by the empty rival list's
                    // add action.
                    openAddRival(
                        session,
                        onAddRival,
                        state,
                        messageState,
                        limitState,
                        gateState
                    )
                }
            },
            onSetAlerts = remember(model) { model::setAlerts }
        )

        // Domain cards pass in their subscription id to look up and request weekly digests.
        WatchViewModel.Tab.DOMAINS -> DomainList(
            list = readViewState(state).domains,
            digests = readViewState(state).digests,
            onNeedDigest = remember(model) { model::ensureDigest },
            onAdd = onAddDomain,
            onUnsubscribe = remember {
                // As with rivals, a long-press unsubscribe only stores the item; the confirm
                // dialog performs the unsubscribe.
                fun(item: WatchRosterItem) { setDomainSelection(domainSelection, item) }
            }
        )

        // The dictionary store is nullable, and while it is null the patent cards show no status
        // badge.
        WatchViewModel.Tab.PATENTS -> PatentList(
            list = readViewState(state).patents,
            store = model.dictionaries,
            dictVersion = readViewState(state).dictVersion,
            onOpen = onPatentOpen,
            onUnwatch = remember {
                // The minus button on a patent card records the item here, which opens the patent
                // ConfirmDialog.
                fun(item: WatchRosterItem) { setPatentSelection(patentSelection, item) }
            }
        )
    }
}

/**
 * An entitled session gets the display names of all rivals in roster order; an unentitled one gets
 * NOT_ENTITLED with a null limit, so the dialog shows no max.
 */
private fun compareRivals(
    session: Session,
    onCompare: (List<String>) -> Unit,
    state: State<WatchViewModel.State>,
    messageState: MutableState<String?>,
    limitState: MutableState<Int?>,
    gateState: MutableState<MemberGateKind?>
) {
    if (session.can("enterprise:benchmark")) {
        onCompare(readViewState(state).rivals.map { getEntityDisplayName(it) })
    } else {
        setMessage(messageState, "战力对标")
        setLimit(limitState, null)
        setGateKind(gateState, MemberGateKind.NOT_ENTITLED)
    }
}

/**
 * Rivals and domains both unsubscribe by subscription id; the separate helpers only keep the
 * confirm lambdas readable.
 */
private fun unsubscribeRival(model: WatchViewModel, item: WatchRosterItem) {
    model.unsubscribe(item.id)
}

private fun unsubscribeDomain(model: WatchViewModel, item: WatchRosterItem) {
    model.unsubscribe(item.id)
}

/**
 * This overload takes the roster item and forwards its id to the model's own unsubscribe, which
 * lets the patent dialog pass the item directly.
 */
private fun WatchViewModel.unsubscribe(item: WatchRosterItem) {
    unsubscribe(item.id)
}

/**
 * The confirm button runs onConfirm and then onDismiss, so the caller's dismiss clears the pending
 * selection; the cancel button and tapping outside run only onDismiss.
 */
@Composable
private fun ConfirmDialog(
    title: String,
    message: String,
    confirm: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = DsTheme.colors
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onConfirm(); onDismiss() }) {
                Text(confirm, color = colors.coral)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } },
        title = { Text(title) },
        text = { Text(message) },
    )
}

/**
 * Shows how many slots are used out of the limit, for example used 2 and limit 5 gives 2/5, with
 * an optional add button on the right.
 */
@Composable
private fun QuotaBand(used: Int, limit: Int?, onAdd: (() -> Unit)?) {
    val colors = DsTheme.colors
    if (limit == null) return // no limit known — render nothing
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            "盯防位 $used/$limit",
            style = MaterialTheme.typography.bodyMedium,
            color = colors.ink,
            fontWeight = FontWeight.SemiBold,
        )
        // This weighted empty box pushes the add button to the right edge of the row.
        Box(Modifier.weight(1f))
        // Only the patents tab passes null, so only that tab shows the count without an add
        // button.
        if (onAdd != null) {
            Text(
                "添加",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(colors.ph)
                    .clickable(onClick = onAdd)
                    .padding(horizontal = DsSpace.margin, vertical = DsSpace.row),
                style = MaterialTheme.typography.bodyMedium,
                color = colors.onPh,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Pulse and digest are looked up by the item's display name.
 */
@Composable
private fun RivalList(
    items: List<WatchRosterItem>,
    pulse: Map<String, WatchViewModel.Pulse>,
    digests: Map<String, WeeklyDigestResponse>,
    onNeedDigest: (String) -> Unit,
    onOpen: (String, String) -> Unit,
    onBenchmark: () -> Unit,
    onUnfollow: (WatchRosterItem) -> Unit,
    onAdd: () -> Unit,
    onSetAlerts: (String, AlertLevel) -> Unit,
) {
    // When the list is empty, the empty state replaces the LazyColumn and the function returns
    // before building it.
    val c = DsTheme.colors
    if (items.isEmpty()) {
        EmptyState(
            "还没有盯防的主体",
            "搜一个主体就能盯上它，还能顺手看看同领域还有谁在做。",
            "添加主体" to onAdd,
        )
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // 至少两个主体才有对标入口
        if (items.size >= 2) {
            item {
                Row(
                    Modifier.fillMaxWidth()
                        .clip(RoundedCornerShape(DsRadius.field))
                        .background(c.sur)
                        .clickable(onClick = onBenchmark)
                        .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "战力对标",
                        Modifier.weight(1f),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = c.ink,
                    )
                    // The chevron is decorative, so it has no content description.
                    Icon(
                        painterResource(R.drawable.ic_chevron_right),
                        null,
                        Modifier.size(16.dp),
                        tint = c.ink3,
                    )
                }
            }
        }
        // Keying by id keeps each card's state with its item when the roster reorders or an item
        // is unfollowed. Ids must be unique, because LazyColumn rejects duplicate keys. A name
        // missing from pulse or digests passes null to the card.
        items(items.size, key = { items[it].id }) { i ->
            RivalListItemContent(items, pulse, digests, onNeedDigest, onOpen, c, onUnfollow, onSetAlerts)(this, i)
        }
    }
}

// Subscribed domains as a lazy column, or an empty state that links to the industry page.
@Composable
private fun DomainList(
    list: List<WatchRosterItem>,
    digests: Map<String, WeeklyDigestResponse>,
    onNeedDigest: (String) -> Unit,
    onAdd: () -> Unit,
    onUnsubscribe: (WatchRosterItem) -> Unit,
) {
    // An empty list shows the empty state with a link to the industry page and returns without
    // building the LazyColumn.
    val colors = DsTheme.colors
    if (list.isEmpty()) {
        EmptyState(
            "还没有订阅的领域",
            "在「行业」里选定一个技术分类后订阅，该范围的动向会在这里汇总。",
            "去行业页订阅" to onAdd,
        )
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // Items are keyed by subscription id, so each card keeps its digest effect and menu state
        // when the list changes.
        items(list, key = { it.id }) { item ->
            val subId = item.id
            // Digests are keyed by subscription id; a missing entry gives null, and the card then
            // falls back to its name and code row.
            val digest = subId?.let { digests[it] }
            DomainListItem(item, digest, onNeedDigest, onUnsubscribe, subId, colors)
        }
    }
}

/** 一条领域订阅：名称 + 分类代码；周报到了换成周报卡。长按菜单取消订阅。 */
@Composable
private fun DomainListItem(
    item: WatchRosterItem,
    digest: WeeklyDigestResponse?,
    onNeedDigest: (String) -> Unit,
    onUnsubscribe: (WatchRosterItem) -> Unit,
    subId: String?,
    colors: DsColors,
) {
    // 进入组合时懒拉一次周报；VM 侧去重、记 miss。
    LaunchedEffect(subId) { subId?.let(onNeedDigest) }
    // Example subtitle: taxonomy "abc" with code "X1" gives "ABC · X1"; if both are null the join
    // is empty and ifEmpty turns it into null, so no subtitle line is drawn.
    RosterCard(
        title = item.name,
        subtitle = listOfNotNull(item.target.taxonomy?.uppercase(), item.target.code).joinToString(" · ").ifEmpty { null },
        badge = null,
        onClick = null,
        menu = { close ->
            DropdownMenuItem(text = { Text("取消订阅", color = colors.coral) }, onClick = { close(); onUnsubscribe(item) })
        },
        body = digest?.let { d -> { WeeklyDigestCard(d) } },
    )
}

// Watched patents as a lazy column, or an empty state without an action.
@Composable
private fun PatentList(
    list: List<WatchRosterItem>,
    store: DictionaryStore?,
    dictVersion: Int,
    onOpen: (String) -> Unit,
    onUnwatch: (WatchRosterItem) -> Unit,
) {
    // The empty patent state has no action, because patents are watched from their own detail
    // page.
    val colors = DsTheme.colors
    if (list.isEmpty()) {
        EmptyState(
            "还没有盯防的专利",
            "在专利详情点准星盯防，它的到期、无效、转让等提醒会在这里汇总。",
        )
        return
    }
    LazyColumn(
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // Items are keyed by id, so the card for a removed patent leaves along with its own item.
        items(list, key = { it.id }) { item ->
            val patentAuthNo = item.target.patentAn
            // A card is tappable only when it has a non-blank application number; the chevron and
            // the number line follow the same rule.
            val canOpen = !patentAuthNo.isNullOrBlank()
            // A patent with a blank pid gets the risk accent; it can still be opened through its
            // application number, because onOpen gets the pid if present and the number otherwise.
            DsClickCard(
                accent = if (item.isDeleted) DsAccent.Risk else DsAccent.Info,
                modifier = Modifier.fillMaxWidth(),
                border = true,
                onClick = if (canOpen && patentAuthNo != null) {
                    ({ onOpen(item.target.pid ?: patentAuthNo) })
                } else null,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.Top,
                ) {
                    Column(Modifier.weight(1f)) {
                        // The title falls back from the patent title to the application number,
                        // and then to a dash.
                        Text(
                            item.target.title ?: patentAuthNo ?: "—",
                            style = DsType.cardTitle,
                            color = colors.textMain,
                        )

                        if (!patentAuthNo.isNullOrBlank()) {
                            Spacer(Modifier.height(5.dp))
                            Text(
                                patentAuthNo,
                                style = DsType.cardMeta.copy(fontFamily = FontFamily.Monospace),
                                color = colors.textSub,
                            )
                        }

                        Spacer(Modifier.height(5.dp))
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                            // A status badge appears only when the store is loaded and the label
                            // for this status code is non-blank.
                            store?.statusLabel(item.target.statusCode)?.takeIf { it.isNotBlank() }?.let { status ->
                                DsBadge(status, DsAccent.Neutral)
                            }

                            // Only the first ten characters of exp are shown, so a longer
                            // timestamp string is cut to its leading part.
                            item.exp?.let { exp ->
                                Text(
                                    "到期 ${exp.take(10)}",
                                    style = DsType.detailMeta,
                                    color = colors.textSub,
                                )
                            }

                            if (!patentAuthNo.isNullOrBlank()) {
                                Icon(
                                    Icons.Outlined.ChevronRight,
                                    contentDescription = null,
                                    modifier = Modifier.size(14.dp),
                                    tint = colors.textFoot,
                                )
                            }
                            // The cleared badge sits next to the risk accent, so a patent with a
                            // blank pid is marked both ways.
                            if (item.isDeleted) DsBadge("已清除", DsAccent.Risk)
                        }

                        // Without the number line, this extra spacer keeps the card height closer
                        // to cards that do have one.
                        if (patentAuthNo.isNullOrBlank()) {
                            Spacer(Modifier.height(10.dp))
                        }
                    }
                    Spacer(Modifier.width(12.dp))
                    // Tapping the minus button asks for confirmation through patentSelection; it
                    // does not unwatch directly.
                    SmallIconButton(DsRadius.small, { onUnwatch(item) }, icon = Icons.Outlined.Remove)
                }
            }
        }
    }
}

/** 盯防的专利已从库里清除：订阅还在，目标 pid 已空。 */
private val WatchRosterItem.isDeleted: Boolean get() = target.pid.isNullOrBlank()

/** 卡片右侧的小图标钮，点按区域按 [radius] 圆角裁切。 */
@Composable
private fun SmallIconButton(radius: Dp, onClick: () -> Unit, icon: ImageVector) {
    // The clip comes before clickable so the ripple stays inside the rounded shape, and the
    // padding after clickable makes the touch area larger than the 18 dp icon.
    Icon(
        icon,
        contentDescription = null,
        modifier = Modifier.clip(RoundedCornerShape(radius)).clickable(onClick = onClick).padding(DsSpace.snug).size(18.dp),
        tint = DsTheme.colors.ink3,
    )
}

// Tappable card with a title, an application number line, an optional tag chip,
// and a dropdown menu opened by a long press.
@Composable
private fun PatentCard(
    title: String,
    patentAn: String,
    chip: Pair<String, Color>?,
    onClick: () -> Unit,
    menu: @Composable (onDismiss: () -> Unit) -> Unit
) {
    // A tap calls onClick and a long press opens the menu; the menu lambda receives a close
    // function, so a menu item can hide the menu itself.
    val c = DsTheme.colors
    // 롱프레스 컨텍스트 메뉴
    var menuOpen by remember { mutableStateOf(false) }
    Box {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.card)).background(c.sur)
                .combinedClickable(onClick = onClick, onLongClick = { menuOpen = true })
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight)
        ) {
            Text(title, style = MaterialTheme.typography.bodyMedium, color = c.ink,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.CenterVertically) {
                // The application number is kept to one line, while the title above may wrap to
                // two lines before it is ellipsized.
                Text(patentAn, style = DsText.identifier, color = c.ink3, maxLines = 1)
                // This spacer pushes the optional chip to the right end of the number row.
                Box(Modifier.weight(1f))
                if (chip != null) TagChip(chip.first, chip.second)
            }
        }
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            menu { menuOpen = false }
        }
    }
}

/**
 * 迷你分类 chip：着色文字叠 12% 同色圆角底，单行显示。
 */
@Composable
private fun TagChip(
    text: String,
    color: Color,
) {
    // The background is applied before the padding, so the tinted fill also covers the padded area
    // around the text.
    Text(
        text = text,
        style = MaterialTheme.typography.labelSmall,
        color = color,
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        maxLines = 1,
    )
}

/**
 * The when covers all four alert levels, so adding a new level stops this from compiling until a
 * label is given for it.
 */
internal fun alertLevelLabel(level: AlertLevel): String = when (level) {
    AlertLevel.off -> "静音"
    AlertLevel.all -> "全部"
    AlertLevel.change -> "仅变化"
    AlertLevel.new_patent -> "仅新公开"
}

/** 推送档位菜单的顺序：全部 → 仅新公开 → 仅变化 → 静音。 */
internal val BELL_LEVELS = listOf(AlertLevel.all, AlertLevel.new_patent, AlertLevel.change, AlertLevel.off)

/**
 * 按告警档位给出卡片副标题；未知档位返回 null。
 */
internal fun rivalSubtitle(
    f: WatchRosterItem,
    beat: WatchViewModel.Pulse?,
): String? = when (f.notify.alerts) {
    "off" -> "已静音"
    "new_patent" -> "只推送新公开"
    "change" -> "只推送状态变化"
    // 「全部」档位：无 beat 时不显示；有 delta 时显示近期新增件数，否则提示近两周无新动向
    "all" -> if (beat == null) null
    else if (beat.delta > 0) "近期新增 ${CnNumber.exact(beat.delta.toLong())} 件" else "近两周无新动向"
    else -> null
}

/**
 * 事件类型对应的颜色。
 */
@Composable
internal fun eventColor(event: WatchViewModel.RosterEvent): Color {
    // Each roster event maps to one theme colour, read from the current DsTheme, which is why this
    // function must be composable.
    val ds = DsTheme.colors
    return when (event) {
        WatchViewModel.RosterEvent.CITATION -> ds.violet
        WatchViewModel.RosterEvent.TRANSFER -> ds.cyan
        WatchViewModel.RosterEvent.DIGEST -> ds.ink2
    }
}

/**
 * 专利法律状态 chip：按状态码分组取文案与语义色
 * （active → jade / pending → cyan / lapsed → coral），
 * 无分组时退回状态标签并用中性色；都没有时返回 null。
 */
internal fun patentStatusChip(dict: DictionaryStore, code: String, ds: DsColors): Pair<String, Color>? {
    // Example: a code whose group is "active" gets the ACTIVE filter title in jade; a code with an
    // unknown group but a label gets that label in the neutral colour; a code with neither returns
    // null.
    return when (dict.statusGroupKey(code)) {
        "active" -> AssetQuickFilter.ACTIVE.title to ds.jade
        "pending" -> AssetQuickFilter.PENDING.title to ds.cyan
        "lapsed" -> AssetQuickFilter.LAPSED.title to ds.coral
        else -> dict.statusLabel(code)?.let { it to ds.neutralText }
    }
}

@Composable
private fun GuestGate(onLogin: () -> Unit) {
    val colors = DsTheme.colors
    // The guest gate fills the whole tab, so no header, quota band or pager is drawn for a guest.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(colors.bg)
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(painterResource(R.drawable.ic_target), null, Modifier.size(44.dp), tint = colors.ink3)
        Text("关注中心", color = colors.ink, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text("登录后管理盯防的企业 / 专利 / 行业，收到每周纪要", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
        // The login link only calls onLogin; when the session's state changes, WatchScreen
        // recomposes into the roster.
        Text("去登录", Modifier.clickable(onClick = onLogin).padding(DsSpace.snug), color = colors.ph, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Shown only when every roster is empty after loading; the add action is the gated openAddRival
 * and the second link opens discovery.
 */
@Composable
private fun RosterEmptyState(onAdd: () -> Unit, onDiscovery: () -> Unit) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_target),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = c.ink3,
        )
        Text("还没有盯防对象", style = MaterialTheme.typography.titleSmall, color = c.ink2, fontWeight = FontWeight.SemiBold)
        Text(
            "关注的企业、订阅的领域、盯防的专利都会落在这里。搜一个主体就能盯上它，还能顺手看看同领域还有谁在做。",
            style = MaterialTheme.typography.bodySmall,
            color = c.ink3,
        )
        Text(
            "添加主体",
            style = MaterialTheme.typography.bodyMedium,
            color = c.ph,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(c.phDim)
                .clickable(onClick = onAdd)
                .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
        )
        Text(
            "去行业页逛逛",
            style = MaterialTheme.typography.bodyMedium,
            color = c.ph,
            modifier = Modifier.clickable(onClick = onDiscovery).padding(DsSpace.snug),
        )
    }
}

@Composable
private fun EmptyState(title: String, note: String, action: Pair<String, () -> Unit>? = null) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_target),
            contentDescription = null,
            modifier = Modifier.size(44.dp),
            tint = c.ink3,
        )
        Text(title, style = MaterialTheme.typography.titleSmall, color = c.ink2, fontWeight = FontWeight.SemiBold)
        Text(note, style = MaterialTheme.typography.bodySmall, color = c.ink3)
        if (action != null) {
            Text(
                action.first,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ph,
                modifier = Modifier.clickable(onClick = action.second).padding(DsSpace.snug),
            )
        }
    }
}

// Roster card: either a custom body or a title row with an optional tag,
// followed by optional subtitle and note lines. A long press opens the menu.
@Composable
internal fun RosterCard(
    title: String,
    subtitle: String?,
    badge: Pair<String, Color>?,
    onClick: (() -> Unit)?,
    menu: @Composable (close: () -> Unit) -> Unit,
    note: String? = null,
    body: (@Composable () -> Unit)? = null,
) {
    val ds = DsTheme.colors
    // longPressed controls the dropdown, and the close function handed to menu resets it.
    var longPressed by remember { mutableStateOf(false) }
    Box {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(DsRadius.card))
                .background(ds.sur)
                .then(
                    if (onClick != null) {
                        Modifier.combinedClickable(
                            onClick = onClick,
                            onLongClick = { longPressed = true },
                        )
                    } else {
                        // Without one, a tap does nothing and the ripple is switched off, but a
                        // long press still opens the menu, as it does for domain cards.
                        Modifier.combinedClickable(
                            onClick = {},
                            onLongClick = { longPressed = true },
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        )
                    },
                )
                .padding(DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // A body, such as a weekly digest card, replaces the whole title, badge, subtitle and
            // note layout.
            if (body != null) {
                body()
            } else {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                ) {
                    Text(
                        text = title,
                        modifier = Modifier.weight(1f),
                        color = ds.ink,
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The badge pair is destructured into text and colour and drawn as a TagChip
                    // after the title.
                    badge?.let { (text, color) ->
                        TagChip(text, color)
                    }
                }
                subtitle?.let {
                    Text(
                        text = it,
                        color = ds.ink3,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                note?.let {
                    Text(
                        text = it,
                        color = ds.ink3,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        DropdownMenu(
            expanded = longPressed,
            onDismissRequest = { longPressed = false },
        ) {
            // The menu content receives a close callback so an item can collapse the menu before
            // running its action.
            menu { longPressed = false }
        }
    }
}

/** Centre hint with a tappable action. */
@Composable
private fun CenterHint(text: String, action: String, onAction: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.margin),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
    ) {
        Text(text = text, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        Text(
            text = action,
            color = colors.ph,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier
                .clickable(onClick = onAction)
                .padding(DsSpace.snug),
        )
    }
}

/** A card-shaped pulsing placeholder shown while the roster loads. */
@Composable
fun RosterSkeleton() {
    // shimmer comes before padding in the modifier chain, so the pulse covers the full row width,
    // padding included, around DigestSkeletonCard.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shimmer()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
    ) {
        DigestSkeletonCard()
    }
}
