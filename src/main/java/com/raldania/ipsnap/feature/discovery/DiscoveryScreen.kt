/*
 * Renders the discovery screen in Jetpack Compose: a scope-and-query bar, an axis switcher, a
 * breadcrumb for the tech axes and a pull-to-refresh body that shows a geographic map pane, a NEC
 * pane or a tech pane depending on the selected axis. DiscoveryScreen collects the view model's
 * state and the session's state, triggers the first load and a roster refresh, and routes picks
 * either back into the view model (setScope, drill, pick, popTo, loadCities) or out through the
 * navigation callbacks. Screen-local flags such as the open sheets and the selected leaf code live
 * in remembered MutableState objects handed to small top-level helpers, so callbacks built once
 * still read and write current values. The geo pane keeps its own level, camera, focus and flight
 * state, reset whenever the data-source scope changes, and drives the map, readout, region list
 * and city sheets from it. The remaining functions are stateless formatters for shares, ranks,
 * bands, counts, province names and flag emoji.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.DbScope
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.Node
import com.raldania.ipsnap.generated.model.DiscoveryBlockRow
import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse
import com.raldania.ipsnap.generated.model.GeoCity
import com.raldania.ipsnap.generated.model.TaxNode
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.DsType
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.shimmer
import kotlinx.coroutines.delay

private const val GEO_CANVAS_ASPECT = 0.75
private const val GEO_CANVAS_RATIO = 1.3333334f

// Home viewport per scope: min lon, min lat, max lon, max lat.
private val GEO_HOME_BOUNDS: Map<DiscoveryViewModel.DbScope, DoubleArray> = mapOf(
    DiscoveryViewModel.DbScope.US to doubleArrayOf(-126.0, 24.0, -66.0, 50.0),
    DiscoveryViewModel.DbScope.JP to doubleArrayOf(128.0, 30.0, 147.0, 46.0),
    DiscoveryViewModel.DbScope.GB to doubleArrayOf(-9.0, 49.5, 2.0, 59.0),
    DiscoveryViewModel.DbScope.DE to doubleArrayOf(5.5, 47.0, 15.5, 55.5),
    DiscoveryViewModel.DbScope.FR to doubleArrayOf(-5.0, 42.0, 8.0, 51.5),
    DiscoveryViewModel.DbScope.CH to doubleArrayOf(5.8, 45.7, 10.6, 48.0),
    DiscoveryViewModel.DbScope.RU to doubleArrayOf(27.0, 42.0, 145.0, 70.0),
    DiscoveryViewModel.DbScope.KR to doubleArrayOf(125.5, 33.8, 130.0, 38.8),
    DiscoveryViewModel.DbScope.EP to doubleArrayOf(-11.0, 35.0, 31.0, 61.0),
)

// Suffixes of Chinese province names, longest first.
private val PROVINCE_SUFFIXES = listOf(
    "\u7ef4\u543e\u5c14\u81ea\u6cbb\u533a",
    "\u56de\u65cf\u81ea\u6cbb\u533a",
    "\u58ee\u65cf\u81ea\u6cbb\u533a",
    "\u7279\u522b\u884c\u653f\u533a",
    "\u81ea\u6cbb\u533a",
    "\u7701",
    "\u5e02",
)

// Office codes that have no country flag (regional and international offices).
private val NON_FLAG_CODES = setOf("WO", "EP", "EA", "AP", "OA", "GC", "EM", "IB")

/**
 * Screen entry point. It wires the view model's state into the header rows and the refreshable
 * body, and owns the two sheets (search and tech node list) through remembered flags. Navigation
 * leaves through onSearch, onOpenNode, onOpenDomain and onUpgrade; everything else goes back into
 * the view model.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiscoveryScreen(
    onSearch: (String) -> Unit,
    onOpenNode: (String, String, String, String, Boolean) -> Unit,
    onOpenDomain: (String, String) -> Unit,
    onUpgrade: () -> Unit,
    session: Session,
    modifier: Modifier = Modifier,
    viewModel: DiscoveryViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // The State object is kept as well as the delegated value, because the callbacks built further
    // down read uiState.value at the moment they run instead of a value captured at composition
    // time.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    val ui by uiState
    // Runs once when the screen enters composition. It loads only when no nodes are present, so
    // coming back to a screen whose view model still holds nodes does not start a second load.
    LaunchedEffect(Unit) {
        if (ui.nodes.isEmpty()) viewModel.load()
    }
    val loggedIn = session.state.collectAsStateWithLifecycle().value.isLoggedIn
    // Keyed on the login flag, so the roster is refreshed on first composition and again each time
    // the session flips between logged in and logged out.
    LaunchedEffect(loggedIn) {
        viewModel.refreshRoster()
    }
    // The MutableState object is kept next to the delegated var so it can be passed to
    // setSearchOpen from the sheet callbacks; both names point at the same state.
    val searchOpen = remember { mutableStateOf(false) }
    var showSearch by searchOpen
    // Same pattern as searchOpen: treeOpen goes to the helpers and to discoveryContent, and
    // showTechList reads and writes it here.
    val treeOpen = remember { mutableStateOf(false) }
    var showTechList by treeOpen
    // The selected leaf code ("" for none). Reset whenever the axis, scope or drill path changes.
    val queryState = remember(ui.axis, ui.dbScope, ui.path) { mutableStateOf("") }

    Column(
        modifier
            .fillMaxSize()
            .background(colors.bg)
            .statusBarsPadding()
    ) {
        // Arguments are positional, so their order must match SearchHub's parameters: scope, last
        // query, session, scope setter, upgrade, open search, clear query, open domain.
        SearchHub(
            ui.dbScope,
            ui.lastQuery,
            session,
            viewModel::setScope,
            onUpgrade,
            { showSearch = true },
            viewModel::clearQuery,
            onOpenDomain,
        )
        AxisBar(ui.axis, viewModel::setAxis)
        // The breadcrumb appears only for the IPC, CPC and STRNEW axes; GEO and NEC have no drill
        // path to show.
        if (isTechAxis(ui.axis)) {
            Breadcrumb(ui.path, viewModel::popTo, { showTechList = true })
        }
        Box(
            Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(colors.line)
        )
        // The refresh spinner shows only while reloading a level that already has nodes. A first
        // load with no nodes gets the skeleton list from discoveryContent instead, so the two
        // indicators never appear together. Pulling reloads the level and the roster.
        PullToRefreshBox(
            isRefreshing = ui.loading && ui.nodes.isNotEmpty(),
            onRefresh = {
                viewModel.load()
                viewModel.refreshRoster()
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            // Receives the State and MutableState holders rather than their values, so lambdas
            // built inside can read the newest state when they fire.
            discoveryContent(viewModel, uiState, onOpenNode, onUpgrade, queryState, colors, treeOpen)
        }
    }

    // The search sheet closes itself before handing a taxonomy pick to the view model or a
    // free-text query to onSearch.
    if (showSearch) {
        DiscoverySearchSheet(
            { showSearch = false },
            // A picked node is located in the tree (switching axis when needed).
            { node, q -> onTaxPicked(viewModel, searchOpen, node, q) },
            { q -> onQuerySubmitted(onSearch, searchOpen, q) },
        )
    }

    if (showTechList && isTechAxis(ui.axis)) {
        // Sheet title from the deepest path node: STRNEW prefers the node's name and falls back to
        // its code, other axes always use the code, each followed by a fixed phrase and the level
        // label. At the root (empty path) STRNEW uses a fixed title and other axes use the axis
        // title plus the level label.
        val title = ui.path.lastOrNull()?.let { node ->
            if (ui.axis == DiscoveryViewModel.Axis.STRNEW) {
                (node.name ?: node.code) + "\u4e0b\u7684" + levelLabel(ui)
            } else {
                node.code + " \u4e0b\u7684" + levelLabel(ui)
            }
        } ?: if (ui.axis == DiscoveryViewModel.Axis.STRNEW) {
            "\u5168\u90e8\u95e8\u7c7b"
        } else {
            ui.axis.title + " " + levelLabel(ui)
        }
        // The view model's note is shown in the sheet only on the STRNEW axis; other axes pass
        // null.
        TechNodeListSheet(
            title,
            ui.nodes,
            if (ui.axis == DiscoveryViewModel.Axis.STRNEW) ui.note else null,
            { showTechList = false },
            // Picking in the sheet drills into the node, or selects it when it cannot be drilled.
            { node -> onTreeNodePicked(viewModel, treeOpen, uiState, queryState, node) },
        )
    }
}

private fun isSearchOpen(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writers for the remembered flags; the sheet and tree callbacks use them to close their sheets
 * before acting on the pick.
 */
private fun setSearchOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isTreeOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setTreeOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The selected leaf code is read and written through these helpers. An empty string means no
 * selection; TechPane receives null in that case.
 */
private fun discoveryQuery(state: MutableState<String>): String = state.value

private fun setDiscoveryQuery(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Chooses what the refreshable body shows. The branches are checked in order: the skeleton list
 * for a first load, an error hint with retry when there are no nodes to show, an empty hint when
 * nothing is loading or pending, and otherwise the pane for the current axis.
 */
@Composable
private fun BoxScope.discoveryContent(
    model: DiscoveryViewModel,
    state: State<DiscoveryViewModel.State>,
    onPick: (String, String, String, String, Boolean) -> Unit,
    onBack: () -> Unit,
    queryState: MutableState<String>,
    colors: DsColors,
    treeOpen: MutableState<Boolean>,
) {
    // One snapshot of the view model's state is read per composition; all branch conditions below
    // test the same snapshot.
    val s = discoveryScreenState(state)
    when {
        // GEO is excluded here and from the empty hint because the geo pane renders its own map
        // and its own empty-layer note from state.geo even when state.nodes is empty.
        s.loading && s.nodes.isEmpty() && s.axis != DiscoveryViewModel.Axis.GEO -> {
            // 骨架屏拟列表
            LazyColumn(Modifier.fillMaxSize()) { items(10) { NodeSkeleton() } }
        }
        // An error only replaces the content when there is nothing to show; with nodes still
        // present the pane keeps rendering them. The non-null assertion relies on the check made
        // on the same snapshot just before.
        s.errorText != null && s.nodes.isEmpty() -> CenterHint(s.errorText!!, model::load)
        // A level with no nodes but a pending request falls through to the pane instead of the
        // empty hint.
        s.nodes.isEmpty() && !s.pending && s.axis != DiscoveryViewModel.Axis.GEO ->
            CenterHint("这一档暂无数据", model::load)
        else -> Column(Modifier.fillMaxSize()) {
            // 非地域档显示口径说明行
            if (s.axis != DiscoveryViewModel.Axis.GEO && s.calibration != null) {
                Text(
                    s.calibration!!,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ink3,
                    modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
                )
            }
            // Remembered per callback and model, so the lambda survives recomposition. It reads
            // the state again when invoked, so the axis and scope key passed to onPick are the
            // current ones. The axis is mapped through getNodeAxis and a missing name is replaced
            // by the code.
            val onNodePick: (DiscoveryViewModel.Node) -> Unit = remember(onPick, model, state) {
                { n ->
                    val current = discoveryScreenState(state)
                    onPick(model.getNodeAxis(current.axis), n.code, n.name ?: n.code, current.dbScope.key, n.isLegacy)
                }
            }
            // Dispatch by axis: GEO and NEC get their own panes, and IPC, CPC and STRNEW share
            // TechPane.
            when (s.axis) {
                // The screen's onUpgrade arrives here under the name onBack and becomes the geo
                // pane's member-center action, used by the city sheet's gate button.
                DiscoveryViewModel.Axis.GEO -> GeoPane(s, model::loadCities, onNodePick, onBack)
                DiscoveryViewModel.Axis.NEC -> NecPane(s, onNodePick)
                else -> TechPane(
                    s,
                    discoveryQuery(queryState).ifEmpty { null },
                    remember(queryState) { { q: String -> setDiscoveryQuery(queryState, q) } },
                    model::drill,
                    onNodePick,
                    remember { { setTreeOpen(treeOpen, true) } },
                    remember(onPick, model, state) {
                        { code: String, name: String ->
                            val current = discoveryScreenState(state)
                            // legacy 标记取自代码相同的首个节点
                            onPick(model.getNodeAxis(current.axis), code, name,
                                current.dbScope.key, current.nodes.firstOrNull { it.code == code }?.isLegacy == true)
                        }
                    },
                )
            }
        }
    }
}

/**
 * Closes the search sheet first, then asks the view model to locate the picked taxonomy node by
 * its taxonomy value and path, keeping the query text that found it.
 */
private fun onTaxPicked(model: DiscoveryViewModel, searchOpen: MutableState<Boolean>, node: TaxNode, q: String) {
    setSearchOpen(searchOpen, false)
    model.pick(node.taxonomy.value, node.path, q)
}

/**
 * Closes the search sheet before forwarding the typed query to the screen's onSearch callback.
 */
private fun onQuerySubmitted(onQuery: (String) -> Unit, searchOpen: MutableState<Boolean>, q: String) {
    setSearchOpen(searchOpen, false)
    onQuery(q)
}

/**
 * Handles a pick in the tech node list sheet. The sheet is always closed. If the current level
 * allows drilling and the view model accepts the drill, nothing else happens; the queryState is
 * keyed on the path, so the new level starts without a selection anyway.
 */
private fun onTreeNodePicked(
    model: DiscoveryViewModel,
    treeOpen: MutableState<Boolean>,
    state: State<DiscoveryViewModel.State>,
    queryState: MutableState<String>,
    node: DiscoveryViewModel.Node,
) {
    setTreeOpen(treeOpen, false)
    // Short-circuit order matters: model.drill is only called when the level reports canDrill, so
    // a leaf level never asks the view model to drill. Example: at a leaf level picking node X
    // skips drill and makes X the selected code shown by TechPane.
    if (discoveryScreenState(state).canDrill && model.drill(node)) return
    // 无法下钻时把代码填入查询框
    setDiscoveryQuery(queryState, node.code)
}

/**
 * The when has no else branch, so adding an Axis entry stops compilation until it is classified
 * here.
 */
internal fun isTechAxis(axis: DiscoveryViewModel.Axis): Boolean = when (axis) {
    DiscoveryViewModel.Axis.GEO, DiscoveryViewModel.Axis.NEC -> false
    DiscoveryViewModel.Axis.IPC, DiscoveryViewModel.Axis.CPC, DiscoveryViewModel.Axis.STRNEW -> true
}

/**
 * Treemap entry of a tech list. Nodes are copied into TreemapNode values (code, name, count,
 * legacy flag) and drawn at the canvas height from treemapCanvasHeight. Taps on the overflow tile
 * open the full list; taps on a node that cannot be drilled toggle the selection.
 */
@Composable
internal fun LazyItemScope.techTreemapItem(
    state: DiscoveryViewModel.State,
    selectedCode: String?,
    onOverflow: () -> Unit,
    canDrill: (DiscoveryViewModel.Node) -> Boolean,
    onNodeSelected: (String?) -> Unit,
    locateCode: String?,
) {
    val mapNodes = state.nodes.map {
        TreemapNode(
            code = it.code,
            name = it.name,
            count = it.count,
            legacy = it.isLegacy,
        )
    }
    TechTreemap(
        nodes = mapNodes,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .height(treemapCanvasHeight())
            .clip(RoundedCornerShape(DsRadius.card))
            .border(1.dp, DsTheme.colors.line, RoundedCornerShape(DsRadius.card)),
        selected = selectedCode,
        onPick = remember(onOverflow, state, canDrill, onNodeSelected, locateCode) {
            { node ->
                when {
                    // A tile with overflowItems stands for the grouped remainder, so it opens the
                    // list instead of selecting a code.
                    node.overflowItems != null -> onOverflow()
                    else -> {
                        // The tapped tile is matched back to the level's node by code; the first
                        // node with that code is used.
                        val real = state.nodes.firstOrNull { it.code == node.code }
                        // Selection only happens when drilling is ruled out, either for the whole
                        // level or for this node through canDrill. A drillable node produces no
                        // action in this callback, and a tile with no matching node is ignored.
                        if (real != null && !(state.canDrill && canDrill(real))) {
                            // Clicking the located node again clears the selection.
                            onNodeSelected(if (locateCode == real.code) null else real.code)
                        }
                    }
                }
            }
        },
    )
}

@Composable
private fun LazyItemScope.strnewSegmentsItem(
    sections: List<DiscoveryBlockRow>,
    techExpanded: MutableState<Boolean>,
) {
    StrnewSegmentsSection(
        rows = sections,
        onAll = remember { { techExpanded.value = true } },
        modifier = Modifier.padding(top = DsSpace.section),
    )
}

/**
 * Top-list section for the current axis. The locate code is passed as the highlight, so the row
 * the view model is locating stands out.
 */
@Composable
internal fun LazyItemScope.axisTopItem(
    response: DiscoveryOverviewResponse,
    state: DiscoveryViewModel.State,
    onLocate: (code: String, name: String) -> Unit,
    onStrnewClick: () -> Unit,
) {
    // onAll is supplied on every axis except STRNEW; on STRNEW it is null, so the section gets no
    // link of that kind there.
    AxisTopSection(
        overview = response,
        axis = state.axis.toAxisKind(),
        subscribedTech = state.subscribedTech,
        highlightCode = state.locateCode,
        onOpenNode = onLocate,
        modifier = Modifier.padding(top = DsSpace.section),
        onAll = if (state.axis != DiscoveryViewModel.Axis.STRNEW) {
            onStrnewClick
        } else {
            null
        },
    )
}

/**
 * One-to-one mapping onto the section's axis kind; like isTechAxis it has no else branch and must
 * be extended with each new Axis entry.
 */
private fun DiscoveryViewModel.Axis.toAxisKind(): DiscoveryAxisKind = when (this) {
    DiscoveryViewModel.Axis.GEO -> DiscoveryAxisKind.GEO
    DiscoveryViewModel.Axis.NEC -> DiscoveryAxisKind.NEC
    DiscoveryViewModel.Axis.IPC -> DiscoveryAxisKind.IPC
    DiscoveryViewModel.Axis.CPC -> DiscoveryAxisKind.CPC
    DiscoveryViewModel.Axis.STRNEW -> DiscoveryAxisKind.STRNEW
}

// Readout for the focused code (or the whole level when none is focused): code, name,
// legacy mark, dashboard link and the count metrics.
@Composable
internal fun TechReadout(
    ui: DiscoveryViewModel.State,
    focusCode: String?,
    onOpenNode: (DiscoveryViewModel.Node) -> Unit,
) {
    val colors = DsTheme.colors
    // The readout describes the focused node when its code is in the current level; otherwise it
    // falls back to the deepest path node (the node whose children are listed), and to null at the
    // root with no focus.
    val node = ui.nodes.firstOrNull { it.code == focusCode } ?: ui.path.lastOrNull()
    // Name falls back from the node's name to its code, then to a fixed whole-axis title that
    // differs between STRNEW and the other axes.
    val name = node?.name ?: node?.code
        ?: if (ui.axis == DiscoveryViewModel.Axis.STRNEW) "全部产业赛道" else "全部技术领域"
    // Without a node the count is the level's sum. Example: nodes with counts 120 and 80 at the
    // root give 200.
    val count = node?.count ?: ui.nodes.sumOf { it.count }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(colors.sur),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(colors.line),
        )
        Column(
            modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The code is only shown when a node is described; the whole-axis readout has no
                // code.
                node?.let {
                    Text(it.code, color = colors.ink2, style = DsText.identifier)
                }
                Text(
                    name,
                    modifier = Modifier.weight(1f, fill = false),
                    color = colors.ink,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (node?.isLegacy == true) {
                    Text(
                        "历史码",
                        modifier = Modifier
                            .border(1.dp, colors.coral.copy(alpha = 0.5f), RoundedCornerShape(DsRadius.tag))
                            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                        color = colors.coral,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // The weighted spacer pushes the dashboard link to the end of the row while the
                // name keeps its natural width.
                Box(modifier = Modifier.weight(1f))
                // The link opens whichever node the readout describes, which may be the path's
                // last node rather than a child of the level.
                node?.let { selected ->
                    DashboardLink(onClick = { onOpenNode(selected) })
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The headline count is shown in compact form, while the geo readout shows the
                    // exact number.
                    Text(
                        CnNumber.compact(count),
                        color = colors.ink,
                        style = DsText.hero,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text("件", color = colors.ink2, style = MaterialTheme.typography.labelMedium)
                }
                Row(
                    modifier = Modifier.padding(bottom = DsSpace.tight),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The share is skipped at the root level, where the readout covers the whole
                    // axis.
                    if (ui.path.isNotEmpty()) {
                        Metric("占比", shareText(ui, focusCode, count))
                    }
                    // The second metric counts the nodes in the current level under the level's
                    // label.
                    Metric(levelLabel(ui), ui.nodes.size.toString())
                }
            }

            // A legacy note, when the node carries one, is shown under the metrics.
            node?.legacyNote?.let {
                Text(
                    it,
                    color = colors.ink2,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // At the STRNEW root the total adds up every category's count, and the line states how
            // many categories were added.
            if (node == null && ui.axis == DiscoveryViewModel.Axis.STRNEW) {
                Text(
                    "${ui.nodes.size} 类合计，同一件命中多类各计一次",
                    color = colors.ink3,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Level label for the list. STRNEW has two levels (empty path, then anything deeper). The other
 * tech axes pick by path depth: 0, 1, or 2 and more. Example: on IPC with path [A, A01] the third
 * label is used.
 */
private fun levelLabel(ui: DiscoveryViewModel.State): String =
    if (ui.axis == DiscoveryViewModel.Axis.STRNEW) {
        if (ui.path.isEmpty()) "门类" else "大类"
    } else {
        when (ui.path.size) {
            0 -> "部"
            1 -> "大类"
            else -> "小类"
        }
    }

// Share of `count` within its parent level, formatted as a percentage; "—" when it can't be computed.
private fun shareText(ui: DiscoveryViewModel.State, focusCode: String?, count: Int): String {
    // When the focused code is one of the level's nodes, its parent is the last path node, or the
    // axis total at the root. Otherwise the readout shows the last path node itself, so its parent
    // is the one before it, or the axis total when the path has a single node. Example: path [A
    // 1000, A01 400] with focus on a child of 100 gives 100/400 = 25.0%; without focus, 400/1000 =
    // 40.0%.
    val denominator = if (ui.nodes.any { it.code == focusCode }) {
        ui.path.lastOrNull()?.count ?: ui.axisTotal
    } else if (ui.path.size >= 2) {
        ui.path[ui.path.size - 2].count
    } else {
        ui.axisTotal
    }
    // A zero or negative denominator or count yields a dash, which also keeps the division away
    // from zero.
    if (denominator <= 0 || count <= 0) return "—"
    // One decimal place and a percent sign; 1/3 becomes "33.3%".
    return "%.1f%%".format(count.toDouble() / denominator * 100)
}

@Composable
private fun Metric(label: String, value: String) {
    val c = DsTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        horizontalAlignment = Alignment.End,
    ) {
        Text(label, color = c.ink3, maxLines = 1, style = MaterialTheme.typography.labelSmall)
        Text(value, color = c.ink2, maxLines = 1, style = DsText.numberSmall)
    }
}

@Composable
private fun DashboardLink(onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .heightIn(min = 44.dp)
            .padding(horizontal = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("大屏", color = c.ph, style = MaterialTheme.typography.bodyMedium)
        Icon(painterResource(R.drawable.ic_chevron_right), null, modifier = Modifier.size(14.dp), tint = c.ph)
    }
}

// 搜索栏：数据源范围胶囊(下拉菜单) + 查询框，切换受限范围时弹出会员门槛
@Composable
private fun SearchHub(
    scope: DbScope,
    lastQuery: String,
    session: Session,
    onScope: (DbScope) -> Unit,
    onUpgrade: () -> Unit,
    onSearch: () -> Unit,
    onClearQuery: () -> Unit,
    onOpenDomain: (String, String) -> Unit,
) {
    // Header bar with a data-source scope pill and a query field. Scopes outside China need the
    // session permission checked below; picking one without it opens the member gate instead of
    // switching.
    val colors = DsTheme.colors
    var menuExpanded by remember { mutableStateOf(false) }
    var gateVisible by remember { mutableStateOf(false) }
    val sessionState by session.state.collectAsStateWithLifecycle()
    // Recomputed whenever the session state changes, so logging in or upgrading unlocks the global
    // scopes without leaving the screen.
    val canUseGlobal = remember(sessionState) { session.can("discovery:global") }

    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Box anchors the dropdown menu to the scope pill's top-start corner.
        Box(contentAlignment = Alignment.TopStart) {
            Row(
                Modifier
                    .clip(RoundedCornerShape(50))
                    .background(colors.sur2)
                    .clickable { menuExpanded = true }
                    .height(DsSize.searchField)
                    .padding(horizontal = DsSpace.block),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(scope.shortName, maxLines = 1, color = colors.ink, style = MaterialTheme.typography.bodyMedium)
                Icon(
                    painterResource(R.drawable.ic_chevron_right),
                    null,
                    tint = colors.ink3,
                    modifier = Modifier.size(14.dp),
                )
            }
            DropdownMenu(expanded = menuExpanded, onDismissRequest = { menuExpanded = false }) {
                // Each DbScope entry becomes a menu item. Non-China entries show a lock while the
                // session lacks the permission, and the current scope gets a check mark.
                DbScope.entries.forEach { candidate ->
                    DropdownMenuItem(
                        text = {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(candidate.shortName)
                                if (!candidate.isChina && !canUseGlobal) {
                                    Spacer(Modifier.width(DsSpace.tight))
                                    Icon(
                                        painterResource(R.drawable.ic_lock),
                                        null,
                                        tint = colors.amber,
                                        modifier = Modifier.size(12.dp),
                                    )
                                }
                            }
                        },
                        leadingIcon = {
                            if (scope == candidate) {
                                Icon(painterResource(R.drawable.ic_check), null, tint = colors.blue, modifier = Modifier.size(16.dp))
                            }
                        },
                        onClick = {
                            menuExpanded = false
                            if (!candidate.isChina && !canUseGlobal) {
                                // The menu closes in both branches; a locked entry only raises the
                                // gate and never reaches onScope, so the scope stays unchanged.
                                gateVisible = true
                            } else {
                                onScope(candidate)
                            }
                        },
                    )
                }
            }
        }

        // The query field fills the remaining width; it is a row of tappable pieces rather than a
        // text input, and each tap opens the search sheet.
        Row(
            Modifier
                .weight(1f)
                .height(DsSize.searchField)
                .clip(RoundedCornerShape(50))
                .background(colors.sur2)
                .padding(horizontal = DsSpace.block),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            Icon(
                painterResource(R.drawable.ic_search),
                contentDescription = "搜索",
                tint = colors.ink3,
                modifier = Modifier
                    .size(18.dp)
                    .clickable(onClick = onSearch),
            )
            // With a last query, the field shows it (tapping reopens search) and a clear icon that
            // calls onClearQuery. Without one it shows the domain hot word and a small label, both
            // of which also reach the search sheet.
            if (lastQuery.isNotEmpty()) {
                Text(
                    lastQuery,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    color = colors.ink,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .weight(1f)
                        .clickable(onClick = onSearch),
                )
                Icon(
                    painterResource(R.drawable.ic_cancel),
                    contentDescription = "清空搜索",
                    tint = colors.ink3,
                    modifier = Modifier
                        .size(18.dp)
                        .clickable(onClick = onClearQuery),
                )
            } else {
                // A hot word tap goes straight to onOpenDomain; a tap where no word is shown opens
                // the search sheet.
                DomainHotWord(
                    onPick = onOpenDomain,
                    onEmptyTap = onSearch,
                    modifier = Modifier.weight(1f),
                )
                Text(
                    "联合",
                    color = colors.ink3,
                    style = DsText.identifier,
                    modifier = Modifier
                        .clickable(onClick = onSearch)
                        .border(1.dp, colors.line, RoundedCornerShape(50))
                        .padding(horizontal = DsSpace.snug, vertical = 2.dp),
                )
            }
        }
    }

    // 切全球库属会员能力
    if (gateVisible) {
        // Gate for scope switching. The upgrade action hides the dialog before calling onUpgrade,
        // so the dialog is gone when the user returns.
        MemberGateDialog(
            kind = MemberGateKind.NOT_ENTITLED,
            feature = "数据源切换",
            max = null,
            tier = session.tier,
            onUpgrade = {
                gateVisible = false
                onUpgrade()
            },
            onDismiss = { gateVisible = false },
        )
    }
}

// Search menu helpers for the discovery screen: state toggles for the menu and the
// membership prompt, and the composable that builds the scope items with their click handling.

private fun readMenuExpanded(state: MutableState<Boolean>): Boolean = state.value
private fun setMenuExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

private fun readMembershipPrompt(state: MutableState<Boolean>): Boolean = state.value
private fun setMembershipPrompt(state: MutableState<Boolean>, shown: Boolean) {
    state.value = shown
}

@Composable
private fun ColumnScope.ScopeMenuItems(
    hasMembership: Boolean,
    onScopeSelected: (DiscoveryViewModel.DbScope) -> Unit,
    colors: DsColors,
    menuExpanded: MutableState<Boolean>,
    showMembershipPrompt: MutableState<Boolean>,
    selectedScope: DiscoveryViewModel.DbScope,
) {
    DiscoveryViewModel.DbScope.entries.forEach { scope ->
        val needsMembership = !scope.isChina && !hasMembership
        val onClick =
            remember(needsMembership, onScopeSelected, scope) {
                {
                    onScopeMenuItemClick(
                        needsMembership = needsMembership,
                        onScopeSelected = onScopeSelected,
                        scope = scope,
                        menuExpanded = menuExpanded,
                        showMembershipPrompt = showMembershipPrompt,
                    )
                }
            }
        DropdownMenuItem(
            text = { Text(
                scope.title,
                color = if (needsMembership) colors.ink3 else colors.ink,
            ) },
            onClick = onClick,
            trailingIcon = {
                when {
                    scope == selectedScope -> Icon(
                        painterResource(R.drawable.ic_check_circle),
                        contentDescription = "当前",
                        tint = colors.ph,
                        modifier = Modifier.size(18.dp),
                    )

                    needsMembership -> Icon(
                        painterResource(R.drawable.ic_lock_doc),
                        contentDescription = "需要会员",
                        tint = colors.ink3,
                        modifier = Modifier.size(18.dp),
                    )
                }
            },
        )
    }
}

private fun onScopeMenuItemClick(
    needsMembership: Boolean,
    onScopeSelected: (DiscoveryViewModel.DbScope) -> Unit,
    scope: DiscoveryViewModel.DbScope,
    menuExpanded: MutableState<Boolean>,
    showMembershipPrompt: MutableState<Boolean>,
) {
    setMenuExpanded(menuExpanded, false)
    if (needsMembership) setMembershipPrompt(showMembershipPrompt, true)
    else onScopeSelected(scope)
}

private fun onMembershipPromptDismissed(
    onDismiss: () -> Unit,
    showMembershipPrompt: MutableState<Boolean>,
) {
    setMembershipPrompt(showMembershipPrompt, false)
    onDismiss()
}

// The Breadcrumb composable draws the tappable path crumbs and an optional
// shortcut to the category list.
@Composable
private fun Breadcrumb(
    path: List<DiscoveryViewModel.Node>,
    onPop: (Int) -> Unit,
    onList: (() -> Unit)? = null,
) {
    // Breadcrumb row: a root crumb, one crumb per path node, and an optional list shortcut. Only
    // crumbs that are not the last one are tappable.
    val colors = DsTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .height(44.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            Modifier
                .weight(1f)
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = DsSpace.margin),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // The root crumb is clickable only when the path is non-empty; onPop(0) asks for the
            // path with no nodes.
            Text(
                "全部",
                color = if (path.isEmpty()) colors.ink else colors.ph,
                fontWeight = if (path.isEmpty()) FontWeight.SemiBold else FontWeight.Normal,
                style = MaterialTheme.typography.bodySmall,
                modifier = if (path.isEmpty()) Modifier else Modifier.clickable { onPop(0) },
            )
            // A crumb passes index + 1, the number of crumbs up to and including the tapped one.
            // Example: path [A, A01, A01B], tapping A01 (index 1) calls onPop(2). Crumbs show
            // "code name", or the code alone when the name is null.
            path.forEachIndexed { index, node ->
                Text("›", color = colors.ink3, style = MaterialTheme.typography.bodySmall)
                val last = index == path.lastIndex
                Text(
                    node.name?.let { "${node.code} $it" } ?: node.code,
                    color = if (last) colors.ink else colors.ph,
                    fontWeight = if (last) FontWeight.SemiBold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    modifier = if (last) Modifier else Modifier.clickable { onPop(index + 1) },
                )
            }
        }
        // DiscoveryScreen always passes a lambda here, so the list shortcut shows on every tech
        // axis.
        if (onList != null) {
            Row(
                Modifier
                    .clickable(onClick = onList)
                    .heightIn(min = 44.dp)
                    .padding(horizontal = DsSpace.margin),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
            ) {
                Text("清单", color = colors.ph, style = MaterialTheme.typography.bodyMedium)
                Icon(
                    painter = painterResource(R.drawable.ic_chevron_right),
                    contentDescription = "分类清单",
                    tint = colors.ph,
                    modifier = Modifier.size(14.dp),
                )
            }
        }
    }
}

// 轴切换条：横向滚动，选中项高亮。
// 纯文字胶囊，不做 icon 圆底。
@Composable
private fun AxisBar(axis: DiscoveryViewModel.Axis, onPick: (DiscoveryViewModel.Axis) -> Unit) {
    // Lists every Axis entry in declaration order, scrolling horizontally; the selected one is
    // filled and bold.
    val c = DsTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        DiscoveryViewModel.Axis.entries.forEach { a ->
            val selected = a == axis
            Text(
                a.title,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(if (selected) c.ph else c.neutralFill)
                    .clickable { onPick(a) }
                    .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
                style = MaterialTheme.typography.bodyMedium,
                color = if (selected) c.onPh else c.ink2,
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            )
        }
    }
}
// 一万起显"x.x 万"，未到万直接显原数
internal fun formatCount(n: Int): String = when {
    // At 10,000 and above the number is divided by 10,000 and shown with one decimal and the unit.
    // Example: 12,345 becomes "1.2 万" and 9,999 stays "9999".
    n >= 10_000 -> "%.1f 万".format(n / 10_000.0)
    else -> n.toString()
}

@Composable
private fun CenterHint(s: String, onRetry: () -> Unit) {
    val c = DsTheme.colors
    Column(
        Modifier.fillMaxSize().padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(s, style = MaterialTheme.typography.bodyMedium, color = c.ink2)
        Text(
            "重试",
            modifier = Modifier.clickable(onClick = onRetry).padding(DsSpace.snug),
            style = MaterialTheme.typography.bodyMedium,
            color = c.ph,
        )
    }
}

// Loading placeholder for a node: two skeleton lines in a padded, shimmering column.
@Composable
internal fun NodeSkeleton() {
    // The shimmer modifier is applied before the padding so the shimmer covers the full padded
    // row; the lines take 62% and 100% of the width.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shimmer()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        horizontalAlignment = Alignment.Start) {
        SkeletonLine(widthFraction = 0.62f)
        SkeletonLine(widthFraction = 1f)
    }
}

/**
 * 地理面板：世界 / 中国省份两级地图与地区列表，附地区列表弹层与城市详情弹层。
 */
@Composable
private fun GeoPane(
    state: DiscoveryViewModel.State,
    onLoadCities: (String, Boolean) -> Unit,
    onOpenNode: (Node) -> Unit,
    onMemberCenter: () -> Unit,
) {
    // Geo pane state machine. Shapes for both levels load once. Level, camera, focus, pending
    // flight, list sheet and city target are remembered with dbScope as key, so switching the data
    // source resets the map to the world level at that scope's home camera with nothing focused.
    val colors = DsTheme.colors
    val ctx = LocalContext.current
    // 首次进入时依次加载世界与中国省份的形状
    var worldShapes by remember { mutableStateOf<List<GeoShape>>(emptyList()) }
    var chinaShapes by remember { mutableStateOf<List<GeoShape>>(emptyList()) }
    // Loads the world shapes, then the province shapes, in sequence; until each finishes that
    // level draws with an empty shape list.
    LaunchedEffect(Unit) {
        worldShapes = GeoAssets.load(ctx, GeoLevel.WORLD)
        chinaShapes = GeoAssets.load(ctx, GeoLevel.CHINA_PROVINCES)
    }
    var level by remember(state.dbScope) { mutableStateOf(GeoLevel.WORLD) }
    var camera by remember(state.dbScope) { mutableStateOf(geoHomeCamera(state.dbScope)) }
    var focus by remember(state.dbScope) { mutableStateOf<GeoFocus?>(null) }
    var flight by remember(state.dbScope) { mutableStateOf<GeoFlight?>(null) }
    // Not keyed on the scope: the counter keeps growing, so each flight built by fly carries a new
    // seq and differs from the previous value even when target, duration and landing level repeat,
    // which restarts the effect keyed on flight.
    var flightSeq by remember { mutableStateOf(0) }
    // 地区列表弹层是否可见
    var sheetVisible by remember(state.dbScope) { mutableStateOf(false) }
    // 城市详情弹层的目标地区
    var pendingFocus by remember(state.dbScope) { mutableStateOf<GeoFocus?>(null) }

    // 提示 2.5s 后自动隐藏
    var hintVisible by remember { mutableStateOf(true) }
    // The gesture hint is shown on entry and hidden after 2.5 s, once per composition of the pane.
    LaunchedEffect(Unit) { delay(2500); hintVisible = false }

    val inChina = level == GeoLevel.CHINA_PROVINCES
    // The active shape list follows the level, so pick and the locate effect search only the
    // outlines of the level currently shown.
    val shapes = if (inChina) chinaShapes else worldShapes
    // Recomputed each composition from the scope; the chrome buttons compare the camera against
    // it.
    val homeCamera = geoHomeCamera(state.dbScope)

    // 相机飞行：按 tween 在 0→1 间用 lerpTo 插值相机；有落地层级时切层级并清焦点，结束后清空 flight
    LaunchedEffect(flight) {
        // A cleared flight does nothing, which is also what happens when the effect reruns after
        // flight is set to null at the end.
        val f = flight ?: return@LaunchedEffect
        // The start camera is captured once, so each frame interpolates from where the camera was
        // when this flight began. A new flight changes the key, cancels this coroutine
        // mid-animation and starts from the camera value at that moment.
        val start = camera
        animate(
            0f, 1f,
            initialVelocity = 0f,
            animationSpec = tween(durationMillis = f.durationMs, easing = FastOutSlowInEasing),
        ) { t, _ -> camera = start.lerpTo(f.target, t) }
        // Landing on a level also clears the focus. Every call to fly in this pane passes null for
        // landOn, so this branch is only reached by flights built elsewhere.
        f.landOn?.let { tgt ->
            level = tgt
            focus = null
        }
        // Clearing the flight marks it finished; without this the same value would stay as the
        // key.
        flight = null
    }

    // 发起一段新的相机飞行
    fun fly(target: GeoCamera, durationMs: Int, landOn: GeoLevel?) {
        // The counter is bumped before building the flight, so the new flight never reuses the
        // previous seq.
        flightSeq += 1
        flight = GeoFlight(seq = flightSeq, target = target, durationMs = durationMs, landOn = landOn)
    }

    val geoData = state.geo
    // Provinces feed the China level and countries the world level; a missing geo payload yields
    // no nodes.
    val raw = if (inChina) geoData?.provinces else geoData?.countries
    // 当前层级的节点，名称换成展示名
    val nodes = remember(level, geoData, worldShapes, chinaShapes) {
        (raw ?: emptyList()).map { it.copy(name = geoDisplayName(it.code, it.name, shapes, inChina)) }
    }
    // 地区列表只列计数大于 0 的节点
    val visibleNodes = remember(level, geoData, worldShapes, chinaShapes) {
        (raw ?: emptyList())
            .map { it.copy(name = geoDisplayName(it.code, it.name, shapes, inChina)) }
            .filter { it.count > 0 }
    }
    // Code-to-count lookup for the map fill and readout; if a code appears twice, the later node's
    // count wins.
    val countByCode = remember(nodes) { nodes.associate { it.code to it.count } }
    // 已有地理数据但当前层级没有节点
    val showEmpty = state.geo != null && nodes.isEmpty()

    // 选中地区：设焦点并飞到该地区的范围
    fun pick(code: String) {
        // Focus is set even when no shape matches, with the display name from the layer's nodes,
        // or the code when none matches. Without a shape the function returns before flying, so
        // the camera stays put.
        focus = GeoFocus(code, nodes.find { it.code == code }?.name ?: code)
        val sh = shapes.find { it.code == code } ?: return
        // Frames the shape's bounding box, converted to doubles, and flies there over 600 ms
        // without changing level.
        fly(GeoCamera.fitting(sh.minLon.toDouble(), sh.minLat.toDouble(), sh.maxLon.toDouble(), sh.maxLat.toDouble(), 0.75), 600, null)
    }

    // 定位请求：切到对应层级、设焦点，并飞到该地区的范围
    val locateCode = state.locateCode
    // Keyed on the locate code, the scope and the active shape list, so a locate request that
    // arrives before shapes load sets the focus first and flies once the shapes arrive and the
    // effect runs again.
    LaunchedEffect(locateCode, state.dbScope, shapes) {
        if (locateCode == null) return@LaunchedEffect
        // The node is looked up in state.nodes, not in the geo layer, and its name falls back to
        // its code for the focus label.
        val node = state.nodes.find { it.code == locateCode } ?: return@LaunchedEffect
        // China scopes locate on the province level, others on the world level.
        val targetLevel = if (state.dbScope.isChina) GeoLevel.CHINA_PROVINCES else GeoLevel.WORLD
        if (level != targetLevel) level = targetLevel
        // 焦点先定，相机再飞
        focus = GeoFocus(node.code, node.name ?: node.code)
        // After a level change in this run, shapes still holds the old level's list; the
        // recomposition switches to the other list, which is a key, so the effect runs again and
        // the flight uses the new level's outline.
        val sh = shapes.find { it.code == locateCode } ?: return@LaunchedEffect
        fly(GeoCamera.fitting(sh.minLon.toDouble(), sh.minLat.toDouble(), sh.maxLon.toDouble(), sh.maxLat.toDouble(), 0.75), 600, null)
    }

    // The delegated var is read once into a val, so the same focus value goes to every item built
    // below and can be smart-cast there.
    val fk = focus
    val modifier = Modifier.fillMaxSize()
    LazyColumn(modifier = modifier) {
        // Changing level through the map or chrome also clears the focus, so a country focus never
        // carries into the province layer or the reverse.
        geoListContent(
            focus = fk,
            inChina = inChina,
            state = state,
            shapes = shapes,
            countByCode = countByCode,
            nodes = nodes,
            camera = camera,
            homeCamera = homeCamera,
            colors = colors,
            hintVisible = hintVisible,
            showEmpty = showEmpty,
            onCameraChange = { camera = it },
            onLevelChange = { level = it; focus = null },
            onPick = { pick(it) },
            onOpenSheet = { sheetVisible = true },
            onOpenCities = { pendingFocus = it },
            onOpenNode = onOpenNode,
        )
    }
    // 地区列表弹层：选中后关闭弹层并定位到该地区
    if (sheetVisible) {
        // The sheet lists only regions with a positive count. A pick closes the sheet before
        // focusing and flying, so the map is visible while the camera moves.
        GeoRegionListSheet(
            province = inChina,
            rows = visibleNodes,
            onPick = { code ->
                sheetVisible = false
                pick(code)
            },
            onDismiss = { sheetVisible = false },
        )
    }
    // 城市详情弹层
    val pc = pendingFocus
    if (pc != null) {
        // The city sheet is shown while a target is pending; dismissing it clears the target.
        GeoCitySheet(pc.code, pc.name, state, onLoadCities, onMemberCenter) { pendingFocus = null }
    }
}

// Map item of the geo pane: the choropleth map, its chrome buttons and the gesture hint.
@Composable
private fun LazyItemScope.geoPaneMapItem(
    shapes: List<GeoShape>,
    counts: Map<String, Int>,
    camera: GeoCamera,
    onCameraChange: (GeoCamera) -> Unit,
    focus: GeoFocus?,
    isProvince: Boolean,
    onLevelChange: (GeoLevel) -> Unit,
    onPick: (String) -> Unit,
    homeCamera: GeoCamera,
    onOpenList: () -> Unit,
    hintShown: Boolean,
    colors: DsColors,
) {
    // Map item: the choropleth drawn at a 4:3 aspect ratio, a chrome row over it, and a fading
    // hint at the bottom. Camera changes from gestures go straight to onCameraChange.
    Box(Modifier.fillMaxWidth()) {
        // Arguments are positional: level, shapes, counts, camera, camera setter, modifier,
        // focused code and the tap handler.
        ChoroplethMap(
            if (isProvince) GeoLevel.CHINA_PROVINCES else GeoLevel.WORLD,
            shapes,
            counts,
            camera,
            onCameraChange,
            Modifier.fillMaxWidth().aspectRatio(4f / 3f),
            focus?.code,
            remember(isProvince, onLevelChange, onCameraChange, onPick) {
                { code: String?, _: String? ->
                    if (code == null) {
                        // A tap that hits no region keeps the focus as it is.
                    } else if (!isProvince && code == "CN") {
                        // 点中国进省级：换到省级层，相机回到区域近景
                        onLevelChange(GeoLevel.CHINA_PROVINCES)
                        // The province level is entered with a direct jump to the region framing,
                        // not an animated flight; onLevelChange also clears the focus as wired in
                        // GeoPane.
                        onCameraChange(GeoCamera.HOME_REGION)
                    } else {
                        // The second callback argument is ignored; the pane names the focus from
                        // its nodes.
                        onPick(code)
                    }
                }
            },
        )
        // On the province level the row offers a way back to the world; on the world level the
        // home button appears only after the camera has moved away from the home framing. The list
        // button is always present.
        Row(
            Modifier.fillMaxWidth().padding(DsSpace.block),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            if (isProvince) {
                MapChromeButton(
                    "返回世界",
                    R.drawable.ic_arrow_back,
                    remember(onLevelChange, onCameraChange, homeCamera) {
                        { flyHome(homeCamera, onLevelChange, onCameraChange) }
                    },
                )
            } else if (!camera.isNear(homeCamera)) {
                MapChromeButton(
                    "回到主视图",
                    R.drawable.ic_target,
                    remember(onLevelChange, onCameraChange, homeCamera) {
                        { flyHome(homeCamera, onLevelChange, onCameraChange) }
                    },
                )
            }
            Spacer(Modifier.weight(1f))
            MapChromeButton(
                "列表",
                R.drawable.ic_list_alt,
                onOpenList,
            )
        }
        // The hint only shows while nothing is focused, so the first pick hides it even within the
        // 2.5 s window.
        AnimatedVisibility(
            visible = hintShown && focus == null,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = DsSpace.block),
            enter = fadeIn(tween(300)),
            exit = fadeOut(tween(400)),
        ) {
            Text(
                if (isProvince) "点选省份看数据" else "拖拽平移，捏合缩放，点中国进省级",
                color = colors.ink3,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun LazyItemScope.geoPaneReadoutItem(
    nodes: List<DiscoveryViewModel.Node>,
    isProvince: Boolean,
    counts: Map<String, Int>,
    onNodeClick: (DiscoveryViewModel.Node) -> Unit,
    focus: GeoFocus?,
) {
    // The parameter order changes here: GeoReadout takes the focus before the counts.
    GeoReadout(nodes, isProvince, focus, counts, onNodeClick)
}

/** Returns to the world level and its home framing. */
private fun flyHome(homeCamera: GeoCamera, onLevelChange: (GeoLevel) -> Unit, onCameraChange: (GeoCamera) -> Unit) {
    // Level first, then camera, so the world level is shown at the home framing; both are set
    // directly, with no flight.
    onLevelChange(GeoLevel.WORLD)
    onCameraChange(homeCamera)
}

/**
 * The geo pane's list: map, readout, the city entry of a focused province and the layer notes.
 */
private fun LazyListScope.geoListContent(
    focus: GeoFocus?,
    inChina: Boolean,
    state: DiscoveryViewModel.State,
    shapes: List<GeoShape>,
    countByCode: Map<String, Int>,
    nodes: List<DiscoveryViewModel.Node>,
    camera: GeoCamera,
    homeCamera: GeoCamera,
    colors: DsColors,
    hintVisible: Boolean,
    showEmpty: Boolean,
    onCameraChange: (GeoCamera) -> Unit,
    onLevelChange: (GeoLevel) -> Unit,
    onPick: (String) -> Unit,
    onOpenSheet: () -> Unit,
    onOpenCities: (GeoFocus) -> Unit,
    onOpenNode: (DiscoveryViewModel.Node) -> Unit,
) {
    // Items in order: map, readout, the city entry when it applies, then the notes block.
    item {
        geoPaneMapItem(shapes, countByCode, camera, onCameraChange, focus, inChina, onLevelChange, onPick,
            homeCamera, onOpenSheet, hintVisible, colors)
    }
    item { geoPaneReadoutItem(nodes, inChina, countByCode, onOpenNode, focus) }
    // Cities are offered for a focused province, never for the JD line.
    if (focus != null && inChina && focus.code != "JD") {
        // The entry passes the current focus, so the city sheet opens for that province.
        item { CityDrillEntry { onOpenCities(focus) } }
    }
    item {
        Column(
            Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
            verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        ) {
            // Shown when geo data exists but the current layer has no nodes; the message names the
            // scope and the layer.
            if (showEmpty) {
                Text(
                    "「${state.dbScope.title}」档" + (if (inChina) "的省级量" else "的国别量") +
                        "还没到，地图这一层暂时是空的。",
                    color = colors.amber,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // The view model's note is shown only when it has non-blank text.
            state.note?.takeIf { it.isNotBlank() }?.let { note ->
                Text(note, color = colors.ink3, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

private fun onFocusClick(focus: GeoFocus, selectedState: MutableState<GeoFocus?>) {
    selectedState.setFocusSelection(focus)
}

@Composable
private fun CityDrillEntry(onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painterResource(R.drawable.ic_list_alt),
            null,
            Modifier.size(16.dp),
            tint = c.ph,
        )
        Text(
            "看省内各市",
            color = c.ph,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            "实时查询",
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .border(0.5.dp, c.line, RoundedCornerShape(50))
                .padding(horizontal = DsSpace.snug, vertical = 1.dp),
            color = c.ink3,
            style = DsText.identifier,
        )
        Spacer(Modifier.weight(1f))
        Icon(
            painterResource(R.drawable.ic_chevron_right),
            null,
            Modifier.size(14.dp),
            tint = c.ink3,
        )
    }
}

@Composable
private fun GeoReadout(
    layer: List<DiscoveryViewModel.Node>,
    province: Boolean,
    focus: GeoFocus?,
    values: Map<String, Int>,
    onOpenNode: (DiscoveryViewModel.Node) -> Unit,
) {
    val c = DsTheme.colors
    // 焦点对应的节点：在同一 layer 中按 code 查找
    val node = focus?.let { f -> layer.firstOrNull { it.code == f.code } }
    // 有焦点时取该节点件数（节点缺失则为空），否则取全部件数之和
    val count = if (focus != null) node?.count else values.values.sum()
    // The total is the sum over every region in the layer, independent of the focus. Example:
    // counts {A: 60, B: 40} give 100; with focus on A the count is 60, without focus it is 100.
    val total = values.values.sum()
    // 分档结果随 values 缓存
    val pctBands = remember(values) { geoBands(values) }

    // Readout panel below the map: identity row, count row with metrics, all computed from the
    // layer and the focus.
    Column(
        Modifier
            .fillMaxWidth()
            .background(c.sur_0d7),
    ) {
        // 顶部 0.5dp 分隔线
        Box(Modifier.fillMaxWidth().height(0.5.dp).background(c.line_0d7))
        Column(
            Modifier.padding(
                horizontal = DsSpace.margin,
                vertical = DsSpace.block,
            ),
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            // 标题行：代码 + 名称 + 可下钻时的看板链接
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                // Without focus, the province level shows "CN" as the code and the world level
                // shows no code.
                val code = focus?.code ?: if (province) "CN" else null
                if (code != null) {
                    Text(code, color = c.ink2_0d7, style = DsText.identifier)
                }
                // Without focus, the name falls back to a fixed country label on the province
                // level and a fixed whole-world label on the world level.
                val name = focus?.name ?: if (province) "中国" else "申请人来源"
                Text(
                    name,
                    // 名称占据本行剩余宽度，单行尾部省略
                    Modifier.weight(1f),
                    color = c.ink_0d7,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.titleSmall,
                )
                // 仅可下钻的节点显示看板链接
                if (node != null && geoReadoutDrillable(node, province)) {
                    // The click lambda is remembered per node and callback, so DashboardLink keeps
                    // the same callback between recompositions while the node stays the same.
                    DashboardLink(onClick = remember(node, onOpenNode) { { onOpenNode(node) } })
                }
            }
            // 读数行：件数 + 单位，指标列在后
            Row(
                Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Bottom,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                // Count and unit share a weighted row so the metric column keeps its width at the
                // end.
                Row(Modifier.weight(1f), verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
                    // 无件数时显示占位 “—”
                    val countText = count?.let { CnNumber.exact(it) } ?: "—"
                    // The exact count is shown, or a dash when the focused code has no node in the
                    // layer.
                    Text(countText, color = c.ink_0d7, style = DsText.readout, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    Text("件", color = c.ink2_0d7, style = MaterialTheme.typography.labelMedium)
                }
                // 指标列
                Row(
                    Modifier.padding(bottom = DsSpace.tight),
                    verticalAlignment = Alignment.Bottom,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    // Two metrics without a focus, three with one; see geoMetrics.
                    for ((label, value) in geoMetrics(province, focus, count, total, layer, pctBands))
                        Metric(label, value)
                }
            }
        }
    }
}

/**
 * Builds the readout metrics. Without focus: the number of regions in the layer and the share of
 * the top region. With focus: rank, share and band of the focused region, or dashes when its count
 * is unknown.
 */
private fun geoMetrics(
    province: Boolean,
    focus: GeoFocus?,
    count: Int?,
    total: Int,
    layer: List<DiscoveryViewModel.Node>,
    bands: Map<String, Int>,
): List<Pair<String, String>> {
    // The top region is only looked up without a focus; maxByOrNull returns the first of several
    // equal maxima.
    val top = if (focus == null) layer.maxByOrNull { it.count } else null
    val totalCells = layer.size
    if (focus == null) {
        // On the province level the top label is the region's name when it has one; otherwise its
        // code is used. An empty layer gives a dash.
        val label = top?.let { if (province) it.name else null } ?: (top?.code ?: "—")
        // Share of the top region with no decimals. Example: 60 out of 100 gives "60%". A zero
        // total or an empty layer gives a dash.
        val share = top?.takeIf { total > 0 }?.let { String.format("%.0f%%", it.count.toDouble() / total * 100.0) } ?: "—"
        return listOf(
            (if (province) "省级区划" else "国/地区") to totalCells.toString(),
            ("首位 $label") to share,
        )
    }
    // A focus whose code has no node in the layer gives three dashes.
    val c = count ?: return listOf("RANK" to "—", "SHARE" to "—", "BAND" to "—")
    // A zero total yields 0.0 instead of dividing by zero.
    val pct = if (total > 0) c.toDouble() / total * 100.0 else 0.0
    // Rank counts the regions with a strictly larger count, so ties share a rank. Example: counts
    // 90, 60, 60, 10 and c = 60 give 2 for both regions with 60, shown as "02".
    val rank = layer.count { it.count > c } + 1
    // Bands are zero-based in the map and shown one-based out of five. Example: band 0 reads
    // "1/5", band 4 reads "5/5". A code missing from the bands gives a dash.
    val band = bands[focus.code]?.let { "${it + 1}/5" } ?: "—"
    return listOf(
        "RANK" to "%02d".format(rank),
        "SHARE" to (if (pct >= 10) "%.0f%%".format(pct) else "%.1f%%".format(pct)),
        "BAND" to band,
    )
}

/** Treemap canvas height: 40% of screen height, or 320dp when the height is unknown. */
@Composable
private fun treemapCanvasHeight(): Dp {
    // screenHeightDp is 0 when the configuration leaves it undefined, which takes the fixed
    // fallback. Example: 800dp of screen gives a 320dp canvas.
    val h = LocalConfiguration.current.screenHeightDp
    return if (h > 0) (h * 0.40f).dp else 320.dp
}

/** The home framing for [scope]: China scopes frame HOME_REGION; other scopes fit their bounds from
 *  GEO_HOME_BOUNDS, or show the whole world when they have none. */
private fun geoHomeCamera(scope: DiscoveryViewModel.DbScope): GeoCamera = when {
    // China scopes always frame the home region and never consult GEO_HOME_BOUNDS; other scopes
    // without an entry there show the whole world.
    scope.isChina -> GeoCamera.HOME_REGION
    else -> GEO_HOME_BOUNDS[scope]?.let { b ->
        GeoCamera.fitting(b[0], b[1], b[2], b[3], canvasAspect = 0.75)
    } ?: GeoCamera.WORLD
}

/** Display name for a geo region: the dict name if not blank, else the name of the shape with that code,
 *  else the raw code. Province names are shortened. */
private fun geoDisplayName(code: String, dictName: String?, shapes: List<GeoShape>, province: Boolean): String {
    // A blank dictionary name counts as missing, as does a blank shape name, so the code is used
    // only when neither gives text.
    val raw = dictName?.takeIf { it.isNotBlank() }
        ?: shapes.firstOrNull { it.code == code }?.name?.takeIf { it.isNotBlank() }
        ?: code
    return if (province) shortProvinceName(raw) else raw
}

/** Drops the first matching suffix from PROVINCE_SUFFIXES, as long as something remains. */
private fun shortProvinceName(name: String): String {
    // Suffixes are tried in list order and the first match wins, so the order of PROVINCE_SUFFIXES
    // decides which ending is cut. The length check keeps a name that is exactly a suffix
    // unchanged instead of cutting it to an empty string.
    for (s in PROVINCE_SUFFIXES) if (name.endsWith(s) && name.length > s.length) return name.dropLast(s.length)
    return name
}

/** Flag emoji for a country code: a regional-indicator pair for a two-letter A–Z code; codes in
 *  [NON_FLAG_CODES], other lengths and non-letters get the globe 🌐. TW maps to 🇨🇳. */
internal fun flagEmoji(code: String): String {
    if (code == "TW") return "🇨🇳"
    // Upper-casing happens after the TW check, so lower-case input is accepted by the letter
    // checks below.
    val cc = code.uppercase()
    // Anything other than two characters, or a regional or international office code, gets the
    // globe.
    if (cc.length != 2 || cc in NON_FLAG_CODES) return "🌐"
    // 国旗 emoji 的「两枚区域指示符字母」。A=U+1F1E6 … Z=U+1F1FF → base = 🇦(0x1F1E6) - 0x41.
    if (!cc.all { it in 'A'..'Z' }) return "🌐" // defensive: only A-Z get regional indicators
    val sb = StringBuilder()
    // Each letter maps to its regional indicator by offset from 'A'. Example: "JP" gives J (0x4A)
    // to U+1F1EF and P (0x50) to U+1F1F5, and appendCodePoint writes each as a surrogate pair.
    for (ch in cc) sb.appendCodePoint(Character.codePointAt("🇦", 0) - 0x41 + ch.code)
    return sb.toString()
}

/** Pill-shaped map button with an icon and a label. */
@Composable
private fun MapChromeButton(text: String, icon: Int, onClick: () -> Unit) {
    // The clip and border share the same pill shape, and the minimum height is 36dp.
    val c = DsTheme.colors
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(c.sur)
            .border(0.5.dp, c.line, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .heightIn(min = 36.dp)
            .padding(horizontal = DsSpace.block),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(painter = painterResource(icon), null, Modifier.size(14.dp), tint = c.ink)
        Text(text, color = c.ink, style = MaterialTheme.typography.labelLarge)
    }
}

/** Drill-down sheet listing province or country rows with a search field; tapping a row
 *  passes its code to [onPick]. */
@Composable
private fun GeoRegionListSheet(
    province: Boolean,
    rows: List<DiscoveryViewModel.Node>,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // The region list sheet holds its own search text; it is remembered without keys, so it lasts
    // as long as the sheet stays in composition.
    val c = DsTheme.colors
    // 地区搜索 — filters the rows by name or code, ignoring case.
    val query = remember { mutableStateOf("") }
    // Leading and trailing spaces are trimmed, so a query made only of spaces shows every row.
    val q = query.value.trim()
    // Filtering is recomputed only when the rows or the trimmed query change.
    val shown = remember(rows, q) {
        if (q.isEmpty()) {
            rows
        } else {
            // A row matches on its name or its code, ignoring case; a null name falls back to
            // matching the code alone.
            rows.filter { it.name?.contains(q, ignoreCase = true) == true || it.code.contains(q, ignoreCase = true) }
        }
    }
    // The list's weight(1f) lets it take the sheet's remaining height below the title and the
    // search field.
    DsSheet(onDismiss = onDismiss) {
        Text(
            if (province) "下钻至省一级" else "下钻至国家 / 地区",
            style = MaterialTheme.typography.labelMedium,
            color = c.ink3,
            modifier = Modifier.padding(bottom = DsSpace.nano),
        )

        androidx.compose.material3.OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = { Text("🔍 地区搜索", style = MaterialTheme.typography.bodySmall) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = c.bgAlt,
                unfocusedContainerColor = c.bgAlt,
                disabledContainerColor = c.bgAlt,
                focusedIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
                unfocusedIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
                disabledIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
                cursorColor = c.ink,
                focusedTextColor = c.ink,
                unfocusedTextColor = c.ink,
            ),
            shape = DsRadius.chip,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = DsSpace.related),
        )

        // Ranked region rows; they take the remaining height and scroll.
        androidx.compose.foundation.lazy.LazyColumn(
            Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        ) {
            // Rows are keyed by code; LazyColumn rejects duplicate keys, so codes must be unique
            // within the rows passed in.
            itemsIndexed(shown, key = { _, n -> n.code }) { i, n ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(DsRadius.sm)
                        .clickable {
                            // Only the code goes back; GeoPane then closes the sheet and focuses
                            // that region.
                            onPick(n.code)
                        }
                        .padding(horizontal = DsSpace.related, vertical = DsSpace.tight)
                        .offset(y = (-2).dp),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.related),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The number is the row's position in the filtered list, so it restarts after
                    // filtering. Example: a query leaving three rows numbers them 01 to 03.
                    Text(
                        "%02d".format(i + 1),
                        color = c.ink4,
                        style = DsType.mono,
                        modifier = Modifier.width(DsSize.iconTile),
                    )
                    // Province rows show the name first and the code second; country rows the reverse.
                    val (primary, sub2) = n.name?.let { nm -> if (province) nm to n.code else n.code to nm }
                        ?: (n.code to null)
                    // The primary text takes the free width and ends with an ellipsis when long.
                    Text(
                        primary,
                        color = c.ink,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // The secondary text is absent when the node has no name, since the code is
                    // already shown as the primary text.
                    sub2?.let {
                        Text(
                            it,
                            color = c.ink4,
                            style = DsType.metaMono,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    // The raw count is shown without compact formatting.
                    Text(
                        n.count.toString(),
                        color = c.ink,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}

@Composable
private fun GeoCitySheet(
    provinceCode: String,
    provinceName: String,
    ui: DiscoveryViewModel.State,
    onLoad: (String, Boolean) -> Unit,
    onMemberCenter: () -> Unit,
    onDismiss: () -> Unit,
) {
    // City sheet for one province. It requests the province's cities when opened, reads content,
    // loading flag and failure from the view model's maps by province code, and filters the cities
    // by the local query.
    val colors = DsTheme.colors
    val query = remember { mutableStateOf("") }
    // Keyed on the province code, so opening the sheet for another province requests again. The
    // second argument is false here and true from the retry action.
    LaunchedEffect(provinceCode) { onLoad(provinceCode, false) }

    val content = ui.cities[provinceCode]
    // The loading flag is true while the province code is in the view model's loading set.
    val loading = ui.citiesLoading.contains(provinceCode)
    val failure = ui.cityFailures[provinceCode]
    val cities = content?.items.orEmpty()
    val needle = query.value.trim()
    // The city filter is a case-sensitive substring match on the name; an empty trimmed query
    // shows every city.
    val shown = remember(cities, needle) {
        if (needle.isEmpty()) cities else cities.filter { c -> c.name.contains(needle) }
    }
    // 省级点数取首个城市行的点数；没有城市时为 0
    val provincePubCount = cities.firstOrNull()?.pubCount ?: 0

    // The body receives the unfiltered list to choose its state and the filtered list for the
    // rows.
    DsSheet(onDismiss = onDismiss) {
        GeoCitySheetBody(
            provinceName = provinceName,
            colors = colors,
            cities = cities,
            loading = loading,
            board = content,
            failure = failure,
            shown = shown,
            top = provincePubCount,
            onUpgrade = onMemberCenter,
            onClose = onDismiss,
            onLoadCities = onLoad,
            provinceId = provinceCode,
            query = query,
        )
    }
}

/**
 * 单省下钻的市级列表 sheet 内容：加载态、失败兜底（开通会员 / 重试）、空数据提示，
 * 以及可搜索的限高市列表。
 */
@Composable
fun ColumnScope.GeoCitySheetBody(
  provinceName: String,
  colors: DsColors,
  cities: List<GeoCity>,
  loading: Boolean,
  board: DiscoveryViewModel.CityBoard?,
  failure: DiscoveryViewModel.CityFailure?,
  shown: List<GeoCity>,
  top: Int,
  onUpgrade: () -> Unit,
  onClose: () -> Unit,
  onLoadCities: (String, Boolean) -> Unit,
  provinceId: String,
  query: MutableState<String>,
) {
  // The body decides among four states: spinner, failure with optional upgrade and retry, empty
  // board, or a searchable list with normalized bars and notes.
  Column(
    Modifier.padding(horizontal = DsSpace.margin).padding(bottom = DsSpace.section),
    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
  ) {
    Text(
      "$provinceName · 各市",
      color = colors.ink,
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium,
    )
    // The spinner covers both an active load and the moment before the first request has produced
    // a board or a failure. Example: no cities, not loading, no board and no failure still shows
    // the spinner.
    if (cities.isEmpty() && (loading || board == null && failure == null)) {
      // 加载态
      CircularProgressIndicator(
        Modifier.padding(vertical = DsSpace.section).size(28.dp),
        color = colors.ph,
        strokeWidth = 2.dp,
      )
    } else if (cities.isEmpty() && failure != null) {
      // 失败兜底：失败与空榜分开显示
      Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // The failure text always shows; the buttons under it depend on the failure's gate and
        // retryable fields.
        Text(failure.text, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        val gate = failure.gate
        // With a gate, the button opens the member center and then closes the sheet.
        if (gate != null) {
          Text(
            "开通会员",
            Modifier
              .clip(RoundedCornerShape(50))
              .clickable { onUpgrade(); onClose() }
              .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
            color = colors.ph,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
        // Retry calls the loader with true for the same province.
        if (failure.retryable) {
          Text(
            "重试",
            Modifier
              .clip(RoundedCornerShape(50))
              .clickable { onLoadCities(provinceId, true) }
              .padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
            color = colors.ph,
            style = MaterialTheme.typography.bodyMedium,
          )
        }
      }
    } else if (cities.isEmpty()) {
      // Reached when the board exists with no cities and there is no failure.
      Text(
        "这个省没有可用的市级数据",
        color = colors.ink3,
        style = MaterialTheme.typography.bodyMedium,
      )
    } else {
      // 搜市名过滤 + 限高 LazyColumn，免得整团进 ColumnScope
      SheetSearchField(query.value, { query.value = it }, "搜市名")
      // The maximum height bounds the lazy list inside the sheet column so it can be measured and
      // scrolls within 380dp.
      LazyColumn(modifier = Modifier.heightIn(max = 380.dp)) {
        // Rows are keyed by city name, so names must be unique within the filtered list.
        itemsIndexed(shown, key = { _, c -> c.name }) { idx, city ->
          if (idx > 0) HorizontalDivider(thickness = 2.dp, color = colors.hairline)
          // The rank is the row's position in the filtered list, found by name; with unique names
          // it equals idx + 1.
          val rank = shown.indexOfFirst { it.name == city.name } + 1
          Row(
            Modifier.padding(vertical = DsSpace.block),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
          ) {
            Text("$rank", Modifier.width(26.dp), color = colors.ph, fontWeight = FontWeight.Bold)
            Text(
              city.name,
              Modifier.weight(1f),
              color = colors.ink,
              maxLines = 1,
              overflow = TextOverflow.Ellipsis,
            )
            // 条长相对榜首归一
            val fraction = if (top > 0) (city.pubCount.toFloat() / top).coerceIn(0f, 1f) else 0f
            // The bar fills its 80dp track by the city's share of the first row's count. Example:
            // with 500 on the first row, a city with 125 fills 0.25, or 20dp. Counts above the
            // first row's are clamped to a full bar, and a first row of 0 leaves every bar empty.
            Box(
              Modifier
                .width(80.dp)
                .height(6.dp)
                .clip(RoundedCornerShape(50))
                .background(colors.hairline)
            ) {
              Box(Modifier.fillMaxHeight().fillMaxWidth(fraction).background(colors.ph))
            }
          }
        }
      }
      // The board's own note, when present, comes before the fixed note on multi-city counting.
      Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
        board?.note?.let { Text(it, color = colors.ink3, style = MaterialTheme.typography.labelSmall) }
        Text(
          "一件专利可命中多个市，各市件数加起来大于该省总量 —— 条长按榜首归一，不是占比。",
          color = colors.ink3,
          style = MaterialTheme.typography.labelSmall,
        )
      }
    }
  }
}

/** Champ de recherche de base utilisé dans les sheets. */
@Composable
private fun SheetSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
) {
    // Thin wrapper that makes DsSearchField fill the sheet's width.
    DsSearchField(
        value = value,
        placeholder = placeholder,
        modifier = Modifier.fillMaxWidth(),
        onValueChange = onValueChange,
    )
}

/**
 * Reads the current value of the state holder; the lambdas in discoveryContent and
 * onTreeNodePicked call it when they fire to get the latest state.
 */
private fun discoveryScreenState(state: State<DiscoveryViewModel.State>) = state.value
private fun sessionState(state: State<Session.State>) = state.value
private fun MutableState<String>.setText(value: String) { this.value = value }
private fun MutableState<List<GeoShape>>.setShapes(value: List<GeoShape>) { this.value = value }
private fun MutableState<List<GeoShape>>.setVisibleShapes(value: List<GeoShape>) { this.value = value }
private fun MutableState<GeoLevel>.setLevel(value: GeoLevel) { this.value = value }
private fun MutableState<GeoCamera>.setCamera(value: GeoCamera) { this.value = value }
private fun MutableState<GeoFocus?>.setFocus(value: GeoFocus?) { this.value = value }
private fun MutableState<GeoFlight>.setFlight(value: GeoFlight) { this.value = value }
private fun MutableState<GeoFocus?>.setFocusSelection(value: GeoFocus?) { this.value = value }
private fun MutableState<String>.setRegionQuery(value: String) { this.value = value }
private fun MutableState<String>.setCityQuery(value: String) { this.value = value }

/** 地域面板的焦点地区：代码与展示名。 */
internal data class GeoFocus(val code: String, val name: String)
