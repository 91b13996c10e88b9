/*
 * Renders the patent search screen from the state that `PatentSearchViewModel` exposes, and sends
 * user input back to it. Before the first search the body shows the suggestion pane. After it, the
 * body shows the facet bar, chips for advanced conditions, a total-and-export row and the results
 * pane. Facet and advanced-filter sheets depend on two pieces of local UI state. The export, gate
 * and snackbar feedback depend on fields of the view-model state, and each is cleared through a
 * view-model call once it has been shown. A finished export is written into the cache directory
 * and handed to the system share sheet through a FileProvider URI.
 */
package com.raldania.ipsnap.feature.patents

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.AdvancedFilters
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.summaryChips
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.ui.components.DsFilterPill
import com.raldania.ipsnap.ui.components.DsSearchField
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 结果筛选 chip：申请类型 / 法律状态 / 年份 / 排序。 */
private enum class Facet(val title: String) { TYPE("类型"), STATUS("法律状态"), YEAR("年份"), SORT("排序") }

/**
 * 专利检索页：检索框、热搜与历史；检索后显示总数、结果筛选 chip、高级筛选条件、结果列表（逐页加载，
 * 服务端截断时显示限制提示），行内星标订阅，导出 CSV（会员）。
 * [initialQuery] 进入即检索；[initialPatentee] 以精确权利人为条件检索该主体的专利。
 * 检索前另有查新自检入口 [onNoveltyCheck]。
 */
@Composable
fun PatentSearchScreen(
    session: Session,
    onBack: () -> Unit,
    onPatentClick: (pid: String) -> Unit,
    onMemberCenter: () -> Unit,
    onNoveltyCheck: () -> Unit,
    initialQuery: String? = null,
    initialPatentee: String? = null,
    modifier: Modifier = Modifier,
    viewModel: PatentSearchViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    val context = LocalContext.current
    // The state holder is kept, not just its value, so that search actions and the launch effect
    // can read the latest state when they run; `s` is only this composition's snapshot.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    val s = uiState.value
    // 字典载入后重组（类型/状态标签）
    viewModel.dictionaries.snapshot.collectAsStateWithLifecycle().value
    val loggedIn = session.state.collectAsStateWithLifecycle().value.isLoggedIn
    // The history object is created once per entry into composition, using the context from that
    // first composition.
    val history = remember { SearchHistory(context) }
    val keyboard = LocalSoftwareKeyboardController.current
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Null means no facet sheet is open. FacetBar sets it, and dismissing or picking in the sheet
    // resets it to null.
    var facet by remember { mutableStateOf<Facet?>(null) }
    var showAdvanced by remember { mutableStateOf(false) }

    // 入口参数只在首次进入时检索；从详情返回时结果仍在。
    LaunchedEffect(Unit) {
        // Reads the holder instead of `s` so the check sees whatever state exists when the effect
        // starts.
        if (uiState.value.hasSearched) return@LaunchedEffect
        // A patentee argument wins over a plain query. The query text is only stored here and the
        // search is left to `applyAdvanced`, whereas the query-only branch goes through
        // `runSearch` with the history and keyboard.
        if (!initialPatentee.isNullOrBlank()) {
            viewModel.setQuery(initialQuery.orEmpty())
            viewModel.applyAdvanced(AdvancedFilters(patenteeExact = initialPatentee))
        } else if (!initialQuery.isNullOrBlank()) {
            runSearch(history, keyboard, viewModel, uiState, initialQuery)
        }
    }
    // Keyed on the login flag, so this runs on first composition and again on every login or
    // logout.
    LaunchedEffect(loggedIn) { viewModel.refreshWatchState() }
    // `showSnackbar` suspends until the snackbar closes, and only then is the notice cleared.
    // Resetting to null lets an identical notice set later change the key and show again. If a new
    // notice arrives while one is showing, this effect is cancelled and relaunched for the new
    // one.
    LaunchedEffect(s.watchNotice) {
        val notice = s.watchNotice ?: return@LaunchedEffect
        snackbar.showSnackbar(notice)
        ClearWatchNoticeAction(viewModel)()
    }
    // Uses the same show-then-clear pattern as the watch notice, applied to export errors.
    LaunchedEffect(s.exportError) {
        val err = s.exportError ?: return@LaunchedEffect
        snackbar.showSnackbar(err)
        ClearExportErrorAction(viewModel)()
    }

    Scaffold(
        modifier = modifier,
        containerColor = c.bg,
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().background(c.bg).padding(end = DsSpace.margin, top = DsSpace.snug, bottom = DsSpace.snug),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = c.ink)
                }
                // Clearing only resets the query text through `setQuery("")`; it does not go
                // through the search action.
                DsSearchField(
                    value = s.query,
                    placeholder = "输入关键词、申请号、申请人",
                    modifier = Modifier.weight(1f),
                    onValueChange = SetQueryAction(viewModel),
                    onSearch = RunSearchOnDoneAction(history, keyboard, viewModel, uiState),
                    onClear = { viewModel.setQuery("") },
                )
                // This text works as a search button and is wired to the same action type as the
                // keyboard's search key.
                Text(
                    "搜索",
                    color = c.ph,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .clickable(onClick = RunSearchOnDoneAction(history, keyboard, viewModel, uiState))
                        .padding(start = DsSpace.block, top = DsSpace.snug, bottom = DsSpace.snug),
                )
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // Until a search has run, only the suggestion pane is composed; `return@Column` skips
            // all result UI.
            if (!s.hasSearched) {
                SuggestPane(
                    hotTerms = s.hotTerms,
                    history = history,
                    onPick = { q -> runSearch(history, keyboard, viewModel, uiState, q) },
                    onNoveltyCheck = onNoveltyCheck,
                )
                return@Column
            }
            // The facet bar opens sheets only by changing local state; the filters change later,
            // when a sheet reports a pick.
            FacetBar(s, viewModel.dictionaries, onFacet = { facet = it }, onAdvanced = { showAdvanced = true })
            // Chips are recomputed from the advanced filters on each recomposition, so removing
            // one condition drops its chip once the state updates.
            val chips = s.adv.summaryChips(viewModel.dictionaries)
            if (chips.isNotEmpty()) {
                Row(
                    Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = DsSpace.margin),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
                ) {
                    // 点 chip 删除该条件并重检
                    chips.forEach { chip -> DsFilterPill("${chip.label} ✕", selected = true, onClick = { viewModel.removeAdvancedChip(chip.id) }) }
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("共 ${CnNumber.exact(s.total)} 件", color = c.ink2, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
                if (s.exporting) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp, color = c.ph)
                // Export is disabled while an export is running or when the list is empty; the
                // small spinner beside it marks the running case.
                TextButton(onClick = ExportCsvAction(viewModel), enabled = !s.exporting && s.results.isNotEmpty()) {
                    Icon(painterResource(R.drawable.ic_download), contentDescription = null, modifier = Modifier.size(16.dp))
                    Text("导出", modifier = Modifier.padding(start = DsSpace.tight))
                }
            }
            HorizontalDivider(color = c.line)
            ResultsPane(s, viewModel, history, keyboard, onPatentClick)
        }
    }

    // The sheet's callback receives all five filter values. The sheet is closed before
    // `setFilters`, so the picked values replace type, status, sub-status, year and sort in a
    // single call.
    facet?.let { f ->
        FacetSheet(f, s, viewModel.dictionaries, onDismiss = { facet = null }) { type, status, lprs, year, sort ->
            facet = null
            viewModel.setFilters(type = type, statusCode = status, lprs = lprs, year = year, sort = sort)
        }
    }
    if (showAdvanced) {
        // The sheet starts from the current advanced filters. Applying closes it first and then
        // hands the whole edited set to the view model.
        AdvancedFilterSheet(
            initial = s.adv,
            dict = viewModel.dictionaries,
            ipcTree = viewModel.ipcTree,
            onDismiss = { showAdvanced = false },
            onApply = { adv -> showAdvanced = false; viewModel.applyAdvanced(adv) },
        )
    }
    // The dialog stays while an export result is present. Share launches `shareCsv` in the
    // screen's coroutine scope and clears the result straight away. The launched coroutine already
    // holds `r`, but it is cancelled if the screen leaves composition.
    s.exportResult?.let { r ->
        AlertDialog(
            onDismissRequest = viewModel::clearExportResult,
            title = { Text("导出完成") },
            text = { Text("已导出 ${r.rowCount} 条（共 ${CnNumber.exact(r.total)} 件），可分享或保存 CSV 文件。") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch { shareCsv(context, r) }
                    viewModel.clearExportResult()
                }) { Text("分享") }
            },
            dismissButton = { TextButton(onClick = viewModel::clearExportResult) { Text("关闭") } },
        )
    }
    // The search, export and watch gates are separate state fields, and each one is dismissed
    // through its own view-model call.
    s.gate?.let { g -> GateDialog(g, session, onMemberCenter, viewModel::dismissGate) }
    s.exportGate?.let { g -> GateDialog(g, session, onMemberCenter, viewModel::dismissExportGate) }
    s.watchGate?.let { g -> GateDialog(g, session, onMemberCenter, viewModel::dismissWatchGate) }
}

@Composable
private fun GateDialog(g: PatentSearchViewModel.Gate, session: Session, onMemberCenter: () -> Unit, onDismiss: () -> Unit) {
    // Upgrading dismisses the gate before navigating to the member center, so the dialog is not
    // still open on return.
    MemberGateDialog(
        kind = g.kind, feature = g.feature, max = g.max, tier = session.tier,
        onUpgrade = { onDismiss(); onMemberCenter() }, onDismiss = onDismiss, period = g.period,
    )
}

/** 检索前：查新自检入口、热搜词与本机检索历史。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SuggestPane(hotTerms: List<String>, history: SearchHistory, onPick: (String) -> Unit, onNoveltyCheck: () -> Unit) {
    val c = DsTheme.colors
    Column(Modifier.fillMaxWidth().padding(DsSpace.margin), verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        Text("查新自检：描述想法，比对已有专利 ›", color = c.ph, style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.clickable(onClick = onNoveltyCheck).padding(vertical = DsSpace.snug))
        // The history heading, the clear link and the history pills appear only when the history
        // has entries.
        if (history.items.isNotEmpty()) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("搜索历史", color = c.ink, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                Text("清空", color = c.ink3, style = MaterialTheme.typography.bodySmall, modifier = Modifier.clickable { history.clear() })
            }
            FlowRow(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
                // Picking a history entry or a trending term goes through the same `onPick` path,
                // which runs a search for that text.
                history.items.forEach { q -> DsFilterPill(q, selected = false, onClick = { onPick(q) }) }
            }
        }
        if (hotTerms.isNotEmpty()) {
            Text("大家都在搜", color = c.ink, fontWeight = FontWeight.SemiBold)
            FlowRow(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
                hotTerms.forEach { q -> DsFilterPill(q, selected = false, onClick = { onPick(q) }) }
            }
        }
    }
}

/** 结果筛选 chip 行：已选时显示所选项。 */
@Composable
private fun FacetBar(s: PatentSearchViewModel.State, dict: DictionaryStore, onFacet: (Facet) -> Unit, onAdvanced: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
    ) {
        // When nothing is selected, each pill falls back to its facet title, e.g. the type pill
        // reads "类型" while `filterType` is empty.
        val typeLabel = dict.publicTypeLabel(s.filterType) ?: Facet.TYPE.title
        // A selected sub-status is shown verbatim in place of the status label; with `filterLprs`
        // empty, the label comes from the dictionary for `filterStatus`.
        val statusLabel = s.filterLprs.ifEmpty { dict.statusLabel(s.filterStatus) ?: Facet.STATUS.title }
        val sortLabel = dict.sortOptions.firstOrNull { it.first == s.sort }?.second ?: Facet.SORT.title
        DsFilterPill(typeLabel, selected = s.filterType.isNotEmpty(), onClick = { onFacet(Facet.TYPE) })
        // Highlighting checks only the status code; picking a sub-status also sets that code, so
        // the pill stays highlighted.
        DsFilterPill(statusLabel, selected = s.filterStatus.isNotEmpty(), onClick = { onFacet(Facet.STATUS) })
        DsFilterPill(s.filterYear.ifEmpty { Facet.YEAR.title }, selected = s.filterYear.isNotEmpty(), onClick = { onFacet(Facet.YEAR) })
        // A null sort means the default order, so the sort pill is highlighted only when a sort
        // value is set.
        DsFilterPill(sortLabel, selected = s.sort != null, onClick = { onFacet(Facet.SORT) })
        // The advanced pill shows how many advanced conditions are active, e.g. "高级筛选 · 2" with
        // two active, and is highlighted only when the count is above zero.
        val n = s.adv.activeCount
        DsFilterPill(if (n > 0) "高级筛选 · $n" else "高级筛选", selected = n > 0, onClick = onAdvanced)
    }
}

/**
 * 单项筛选 sheet：选项带当前查询下的件数；法律状态按时点分组、其下列二级状态。
 * 回调参数依次为 type / statusCode / lprs / year / sort。
 */
@Composable
private fun FacetSheet(
    facet: Facet,
    s: PatentSearchViewModel.State,
    dict: DictionaryStore,
    onDismiss: () -> Unit,
    onPick: (String, String, String, String, String?) -> Unit,
) {
    val c = DsTheme.colors
    DsSheet(onDismiss = onDismiss) {
        Text(facet.title, color = c.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = DsSpace.margin))
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp), contentPadding = PaddingValues(vertical = DsSpace.block)) {
            when (facet) {
                Facet.TYPE -> {
                    // Every option passes along the current values of the other four dimensions,
                    // so a pick changes only this facet.
                    item { OptionRow("不限", null, s.filterType.isEmpty()) { onPick("", s.filterStatus, s.filterLprs, s.filterYear, s.sort) } }
                    val options = dict.value?.publicTypes.orEmpty()
                    items(options.size) { i ->
                        val o = options[i]
                        OptionRow(o.label, s.typeCounts[o.code], s.filterType == o.code) { onPick(o.code, s.filterStatus, s.filterLprs, s.filterYear, s.sort) }
                    }
                }
                Facet.STATUS -> {
                    // Choosing "不限" for status clears both the status code and the sub-status.
                    item { OptionRow("不限", null, s.filterStatus.isEmpty()) { onPick(s.filterType, "", "", s.filterYear, s.sort) } }
                    // 无分析结果时退回字典里的时点列表（无件数）
                    val groups = s.statusGroups.ifEmpty {
                        dict.value?.legalStatus?.statusCodes.orEmpty().map { PatentSearchViewModel.StatusGroup(it.code, -1, emptyList()) }
                    }
                    groups.forEach { g ->
                        item(key = "g:${g.code}") {
                            // A group row is checked only when that group is selected with no
                            // sub-status chosen.
                            OptionRow(dict.statusLabel(g.code) ?: g.code, g.total.takeIf { it >= 0 }, s.filterStatus == g.code && s.filterLprs.isEmpty()) {
                                onPick(s.filterType, g.code, "", s.filterYear, s.sort)
                            }
                        }
                        // Sub-statuses are ordered by `StatusSubCountComparator` before becoming
                        // items.
                        g.subs.sortedWith(StatusSubCountComparator()).forEach { sub ->
                            item(key = "s:${g.code}:${sub.lprs}") {
                                // The leading full-width space and dot indent sub-statuses under
                                // their group.
                                OptionRow("　· ${sub.lprs}", sub.count, s.filterStatus == g.code && s.filterLprs == sub.lprs) {
                                    onPick(s.filterType, g.code, sub.lprs, s.filterYear, s.sort)
                                }
                            }
                        }
                    }
                }
                Facet.YEAR -> {
                    item { OptionRow("不限", null, s.filterYear.isEmpty()) { onPick(s.filterType, s.filterStatus, s.filterLprs, "", s.sort) } }
                    // Years are sorted as strings in descending order; for four-digit years this
                    // matches numeric order, e.g. "2024" before "2019".
                    val years = s.yearCounts.keys.sortedDescending()
                    items(years.size) { i ->
                        val y = years[i]
                        OptionRow(y, s.yearCounts[y], s.filterYear == y) { onPick(s.filterType, s.filterStatus, s.filterLprs, y, s.sort) }
                    }
                }
                Facet.SORT -> {
                    // Picking "默认排序" passes null as the sort, which the facet bar treats as no
                    // sort selected.
                    item { OptionRow("默认排序", null, s.sort == null) { onPick(s.filterType, s.filterStatus, s.filterLprs, s.filterYear, null) } }
                    val options = dict.sortOptions
                    items(options.size) { i ->
                        val (value, label) = options[i]
                        OptionRow(label, null, s.sort == value) { onPick(s.filterType, s.filterStatus, s.filterLprs, s.filterYear, value) }
                    }
                }
            }
        }
    }
}

@Composable
private fun OptionRow(label: String, count: Int?, selected: Boolean, onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        // 单选语义：读屏按单选项报读
        Modifier.fillMaxWidth().selectable(selected, onClick = onClick, role = Role.RadioButton).heightIn(min = 44.dp).padding(horizontal = DsSpace.margin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = if (selected) c.ph else c.ink, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // A null count hides the number; "不限", the sort options and the fallback status groups
        // pass or produce null.
        if (count != null) Text(CnNumber.exact(count), color = c.ink3, style = MaterialTheme.typography.bodySmall)
        if (selected) Icon(painterResource(R.drawable.ic_check), contentDescription = "已选", tint = c.ph, modifier = Modifier.padding(start = DsSpace.snug).size(18.dp))
    }
}

/** 结果区：首检加载、失败、空结果、结果列表（尾部续页 / 限制提示）。 */
@Composable
private fun ResultsPane(
    s: PatentSearchViewModel.State,
    viewModel: PatentSearchViewModel,
    history: SearchHistory,
    keyboard: androidx.compose.ui.platform.SoftwareKeyboardController?,
    onPatentClick: (String) -> Unit,
) {
    val c = DsTheme.colors
    // The state is collected again here so the retry action gets the live state holder and not the
    // `s` snapshot.
    val uiState = viewModel.state.collectAsStateWithLifecycle()
    // Branch order matters. A spinner or error replaces the list only while there are no results,
    // so a failure on a later page leaves the list already loaded on screen.
    when {
        s.loading && s.results.isEmpty() -> Box(Modifier.fillMaxWidth().padding(top = 64.dp), Alignment.TopCenter) {
            CircularProgressIndicator(color = c.ph, strokeWidth = 2.dp)
        }
        s.errorText != null && s.results.isEmpty() -> Column(
            Modifier.fillMaxWidth().padding(top = 64.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            Text(s.errorText, color = c.ink2, style = MaterialTheme.typography.bodyMedium)
            // Retry is wired to `RunSearchOnRetryAction` with the same history, keyboard, view
            // model and state holder as the other search actions.
            Text("重试", color = c.ph, modifier = Modifier.clickable(onClick = RunSearchOnRetryAction(history, keyboard, viewModel, uiState)).padding(DsSpace.snug))
        }
        s.results.isEmpty() -> Box(Modifier.fillMaxWidth().padding(top = 64.dp), Alignment.TopCenter) {
            Text("未找到相关专利，换个关键词试试", color = c.ink3, style = MaterialTheme.typography.bodyMedium)
        }
        else -> {
            // One content object is built per composition and shared by every row; rows draw
            // themselves by index.
            val rowContent = ResultItemContent(s.results, viewModel.dictionaries, s, viewModel.snapshots, onPatentClick, ToggleWatchAction(viewModel))
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = DsSpace.section)) {
                // Rows are keyed by patent id, so the same pid appearing twice in the results
                // would break the list.
                items(s.results.size, key = { s.results[it].pid }) { index ->
                    with(rowContent) { Content(index) }
                    HorizontalDivider(color = c.line, modifier = Modifier.padding(horizontal = DsSpace.margin))
                }
                if (s.hasMore) {
                    item(key = "more") {
                        // 滚到尾部即续页
                        LaunchedEffect(s.results.size) { viewModel.loadMore() }
                        Box(Modifier.fillMaxWidth().padding(DsSpace.margin), Alignment.Center) {
                            CircularProgressIndicator(Modifier.size(20.dp), color = c.ph, strokeWidth = 2.dp)
                        }
                    }
                } else if (s.showLimitBarrier) {
                    item(key = "limit") {
                        Text(
                            "仅可浏览前 ${s.results.size} 条结果，添加筛选条件可缩小范围",
                            color = c.ink3,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth().pointerInput(Unit, LimitBarrierTapHandler).padding(DsSpace.margin),
                        )
                    }
                } else {
                    item(key = "end") {
                        Text("已到底", color = c.ink4, style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.fillMaxWidth().padding(DsSpace.margin))
                    }
                }
            }
        }
    }
}

/** 结果行：专利行 + 星标（关注/取消）；整行点开详情。 */
@Composable
internal fun ResultCard(
    summary: PatentSummary,
    dict: DictionaryStore,
    watched: Boolean,
    onOpen: () -> Unit,
    onToggleWatch: () -> Unit,
) {
    val c = DsTheme.colors
    // The whole row opens the detail page, while the star button handles its own click to toggle
    // watching.
    Row(Modifier.fillMaxWidth().clickable(onClick = onOpen), verticalAlignment = Alignment.Top) {
        PatentRow(summary, dict, Modifier.weight(1f))
        IconButton(onClick = onToggleWatch, modifier = Modifier.padding(top = DsSpace.tight)) {
            // The icon, its description and its tint all switch on `watched`: a filled gold star
            // for watched, an outlined star otherwise.
            Icon(
                painterResource(if (watched) R.drawable.ic_star_filled else R.drawable.ic_star),
                contentDescription = if (watched) "取消关注" else "关注",
                tint = if (watched) c.gold else c.ink3,
                modifier = Modifier.size(20.dp),
            )
        }
    }
}

/**
 * 导出的 CSV 落地到 cacheDir/share/（FileProvider 根），再唤起系统分享面板（text/csv）。
 * 前置 BOM 让表格软件按 UTF-8 识别中文。
 */
private suspend fun shareCsv(context: Context, r: PatentSearchViewModel.ExportCsv) {
    // Creating the directory, writing the file and resolving the URI all run on the IO dispatcher;
    // only the intent is built back on the caller's context.
    val uri = withContext(Dispatchers.IO) {
        // `mkdirs` is a no-op when the share directory already exists.
        val dir = File(context.cacheDir, "share").apply { mkdirs() }
        // Each run of path separators, characters Windows rejects in names, or whitespace becomes
        // one underscore, e.g. "a b/c" becomes "a_b_c". Only an empty filename falls back to
        // "patents.csv"; an all-space name becomes "_".
        val name = r.filename.replace(Regex("""[\\/:*?"<>|\s]+"""), "_").ifEmpty { "patents.csv" }
        // The extension is added only when missing, e.g. "report" becomes "report.csv" and "x.csv"
        // is kept.
        val file = File(dir, if (name.endsWith(".csv")) name else "$name.csv")
        // A file left from an earlier export with the same name is overwritten.
        file.writeText("\uFEFF" + r.csv)
        // The authority is the package name plus ".fileprovider", and it must match the provider
        // declared for this app.
        FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    }
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/csv"
        putExtra(Intent.EXTRA_STREAM, uri)
        // The chooser title extra uses the unsanitized filename, while the stored file uses the
        // cleaned name.
        putExtra(Intent.EXTRA_TITLE, r.filename)
        // The read grant lets the receiving app open the content URI without any storage
        // permission.
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // `FLAG_ACTIVITY_NEW_TASK` lets `startActivity` work when the context passed in is not an
    // activity.
    context.startActivity(Intent.createChooser(intent, "导出检索结果").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
