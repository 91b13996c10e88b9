package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.data.getEntityDisplayName
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.skeletonRows
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun readRivalSelection(state: MutableState<WatchRosterItem?>): WatchRosterItem? = state.value

private fun readDomainSelection(state: MutableState<WatchRosterItem?>): WatchRosterItem? = state.value

private fun readPatentSelection(state: MutableState<WatchRosterItem?>): WatchRosterItem? = state.value

private fun readGateKind(state: MutableState<MemberGateKind?>): MemberGateKind? = state.value

private fun readMessage(state: MutableState<String?>): String? = state.value

private fun readLimit(state: MutableState<Int?>): Int? = state.value

// The slot count is the larger of the server's used count and the local rival roster.
private fun openAddRival(
    session: Session,
    onAddRival: () -> Unit,
    state: State<WatchViewModel.State>,
    messageState: MutableState<String?>,
    limitState: MutableState<Int?>,
    gateState: MutableState<MemberGateKind?>,
) {
    // Both gate branches pass the same limit to the dialog. For NOT_ENTITLED it may still be null.
    val limit = readViewState(state).slots?.entity?.limit
    // Example: with a limit of 3, a server count of 2 and 3 rivals on the local roster, used is 3
    // and the slots-full gate shows.
    val used = maxOf(readViewState(state).slots?.entity?.used ?: 0, readViewState(state).rivals.size)
    // Entitlement is checked before slots, so a user without "watch:entity" always gets
    // NOT_ENTITLED, even with free slots. A null limit means no cap is enforced.
    if (!session.can("watch:entity")) {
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

private fun scrollToPage(scope: CoroutineScope, state: PagerState, i: Int) {
    // The animation runs in the caller's scope and is cancelled if that scope ends first.
    scope.launch { state.animateScrollToPage(i) }
}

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
    // The full-screen error only replaces the content when there is nothing to list. With rows
    // present, the rows stay visible.
    if (errorText != null && readViewState(state).isEmpty()) {
        CenterHint(errorText, "重试", remember(model) { model::reload })
    } else if (readViewState(state).isEmpty() && (readViewState(state).loading || !readViewState(state).hasLoaded)) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // The number of placeholder rows is derived from a 360 dp height.
            items(count = skeletonRows(Dp(360.0f)).count(), itemContent = {
                skeletonItem()
            })
        }
    } else if (readViewState(state).isEmpty()) {
        // The lambda is rebuilt only when state, session or onAddRival change.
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
        // The pager shows one page per tab once any roster has items.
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
    // The page index is used directly as an index into Tab.entries, so the pager's page count must
    // not exceed the number of tabs. The enum order sets the page order.
    when (WatchViewModel.Tab.entries[page]) {
        WatchViewModel.Tab.RIVALS -> RivalList(
            rivals = readViewState(state).rivals,
            pulse = readViewState(state).pulse,
            digests = readViewState(state).digests,
            onRivalsChanged = remember(model) { model::ensureDigest },
            onRivalPair = onRivalPair,
            onCompareRivals = remember(
                session,
                onCompare,
                state
            ) {
                {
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
            onSelectRival = remember {
                fun(item: WatchRosterItem) { setRivalSelection(rivalSelection, item) }
            },
            onAddRival = remember(state, session, onAddRival) {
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
            },
            onPulseRef = remember(model) { model::loadPulse }
        )

        WatchViewModel.Tab.DOMAINS -> DomainList(
            list = readViewState(state).domains,
            digests = readViewState(state).digests,
            onDomainsChanged = remember(model) { model::ensureDigest },
            onAddDomain = onAddDomain,
            onSelectDomain = remember {
                fun(item: WatchRosterItem) { setDomainSelection(domainSelection, item) }
            }
        )

        WatchViewModel.Tab.PATENTS -> PatentList(
            list = readViewState(state).patents,
            store = model.dictionaries,
            version = readViewState(state).dictVersion,
            onPatentOpen = onPatentOpen,
            onSelectPatent = remember {
                fun(item: WatchRosterItem) { setPatentSelection(patentSelection, item) }
            }
        )
    }
}

private fun compareRivals(
    session: Session,
    onCompare: (List<String>) -> Unit,
    state: State<WatchViewModel.State>,
    messageState: MutableState<String?>,
    limitState: MutableState<Int?>,
    gateState: MutableState<MemberGateKind?>
) {
    if (session.can("enterprise:benchmark")) {
        // The comparison receives display names, not item ids.
        onCompare(readViewState(state).rivals.map { getEntityDisplayName(it) })
    } else {
        setMessage(messageState, "战力对标")
        // The limit is cleared because this gate is about entitlement, not slot count.
        setLimit(limitState, null)
        setGateKind(gateState, MemberGateKind.NOT_ENTITLED)
    }
}

private fun unsubscribeRival(model: WatchViewModel, item: WatchRosterItem) {
    model.unsubscribe(item.id)
}

private fun unsubscribeDomain(model: WatchViewModel, item: WatchRosterItem) {
    model.unsubscribe(item.id)
}
