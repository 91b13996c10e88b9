package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 1.3333334f is 1 / 0.75 rounded to Float, so the two constants describe the same canvas shape.
 */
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
    val ui by viewModel.state.collectAsStateWithLifecycle()
    LaunchedEffect(Unit) {
        // Only loads when the list is empty, so coming back to this screen keeps the nodes already
        // held by the view model instead of fetching them again.
        if (ui.nodes.isEmpty()) viewModel.load()
    }
    val loggedIn = session.state.collectAsStateWithLifecycle().value.isLoggedIn
    // Keyed on the login flag, so the roster refreshes on first composition and again on every
    // login or logout.
    LaunchedEffect(loggedIn) {
        viewModel.refreshRoster()
    }
    var showSearch by remember { mutableStateOf(false) }
    var showTechList by remember { mutableStateOf(false) }
    // Reset whenever the axis, scope or drill path changes.
    var selected by remember(ui.axis, ui.dbScope, ui.path) { mutableStateOf<DiscoveryViewModel.Node?>(null) }

    Column(
        modifier
            .fillMaxSize()
            .background(colors.bg)
            .statusBarsPadding()
    ) {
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
        if (isTechAxis(ui.axis)) {
            Breadcrumb(ui.path, viewModel::popTo, { showTechList = true })
        }
        Box(
            Modifier
                .fillMaxWidth()
                .height(0.5.dp)
                .background(colors.line)
        )
        // The indicator shows only when nodes are already on screen, so the first load with an
        // empty list does not show the pull-to-refresh spinner.
        PullToRefreshBox(
            isRefreshing = ui.loading && ui.nodes.isNotEmpty(),
            onRefresh = {
                viewModel.load()
                viewModel.refreshRoster()
            },
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(Modifier.fillMaxSize()) {
                items(ui.nodes) { node ->
                    Text(
                        text = node.name ?: node.code,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (selected == node) colors.line else colors.bg)
                            .clickable {
                                selected = node
                                // On tech axes a tap opens the node list sheet instead of
                                // navigating. The tapped node stays highlighted.
                                if (isTechAxis(ui.axis)) {
                                    showTechList = true
                                } else {
                                    // The display name falls back to the code, matching the row
                                    // text.
                                    onOpenNode(ui.axis.name, node.code, node.name ?: node.code, ui.dbScope.name, false)
                                }
                            }
                            .padding(16.dp),
                    )
                }
            }
        }
    }

    if (showSearch) {
        DiscoverySearchSheet(
            { showSearch = false },
            { _, _ ->
                showSearch = false
                // The sheet's two arguments are ignored here, and the list is reloaded with
                // whatever state the view model now holds.
                viewModel.load()
            },
            { q ->
                showSearch = false
                onSearch(q)
            },
        )
    }

    // The sheet also requires a tech axis, so switching to another axis hides it. showTechList
    // itself is not cleared by that switch.
    if (showTechList && isTechAxis(ui.axis)) {
        // The title is built from the deepest node in the drill path. STRNEW labels it by name and
        // other axes by code, and the empty path uses the root form.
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
        TechNodeListSheet(
            title,
            ui.nodes,
            if (ui.axis == DiscoveryViewModel.Axis.STRNEW) ui.note else null,
            { showTechList = false },
            { node ->
                showTechList = false
                // Picking in the sheet only marks the node as selected in the list behind it.
                selected = node
            },
        )
    }
}
