/*
 * Drives the patent search screen by keeping one immutable State in a StateFlow, which every
 * action replaces through update. A change to the query, filters or sort goes through runFresh,
 * which restarts paging at offset zero. fetchPage appends each page and advances nextFrom, and a
 * generation counter drops late pages from a search that has since been replaced. Each fresh
 * search also starts two aggregation calls, for chip counts and the status tree, which are skipped
 * while the trimmed query is unchanged. Export and watch toggling run on their own, and API errors
 * are split by gateOf into member gates or plain error text.
 */
package com.raldania.ipsnap.feature.patents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.PatentSnapshotCache
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.AdvancedFilters
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.IpcTreeStore
import com.raldania.ipsnap.data.removeChip
import com.raldania.ipsnap.generated.model.PatentSearchResponse
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.ui.components.MemberGateKind
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 专利检索页状态：进入时载入字典（[dictionaries]）与热搜词；每次拉 [pageSize] 条，
 * 用户主动 [loadMore] 续页；服务端截断时以 [showLimitBarrier] 提示。
 * 过滤/排序后按新条件从第一条重检。
 */
@HiltViewModel
class PatentSearchViewModel @Inject constructor(
    private val api: ApiClient,
    private val session: Session,
    val dictionaries: DictionaryStore,
    val snapshots: PatentSnapshotCache,
) : ViewModel() {

    /**
     * Built only by gateOf from an ApiError. max is set only for rate-limited errors, and period
     * only when the quota resets by period rather than counting in total.
     */
    data class Gate(val kind: MemberGateKind, val feature: String, val max: Int? = null, val period: String? = null)

    /** 法律状态树：时点（[StatusGroup]）下的二级状态（LPRS）与件数（[analyzeAS3]，二级按件数降序）。 */
    data class StatusSub(val lprs: String, val count: Int)
    /**
     * total is the sum of the sub counts computed in loadStatusAnalysis, so it counts only rows
     * where both the code and lprs are non-empty.
     */
    data class StatusGroup(val code: String, val total: Int, val subs: List<StatusSub>)

    /** 导出结果：[csv] 是完整 CSV 文本。 */
    data class ExportCsv(val filename: String, val rowCount: Int, val total: Int, val csv: String)

    /**
     * Holds the whole snapshot the UI renders. gate, exportGate and watchGate are separate fields,
     * so search, export and watching can each show and dismiss their own prompt.
     */
    data class State(
        val query: String = "",
        val results: List<PatentSummary> = emptyList(),
        val total: Int = 0,
        val hasMore: Boolean = false,
        val loading: Boolean = false,
        val loadingMore: Boolean = false,
        val errorText: String? = null,
        val hasSearched: Boolean = false,
        /** 服务端截断（[serverTruncated]）时显示的限制提示。 */
        val showLimitBarrier: Boolean = false,
        val gate: Gate? = null,
        /** 排序参数，null 为默认。 */
        val sort: String? = null,
        /** 进入时拉取的热搜词（[hotSearches]）。 */
        val hotTerms: List<String> = emptyList(),
        /** 高级筛选（[AdvancedFilters]）。 */
        val adv: AdvancedFilters = AdvancedFilters(),
        // 结果四属性大类（代码值，"" = 不限）。
        val filterType: String = "",   // 申请类型
        val filterStatus: String = "", // statusCode
        val filterLprs: String = "",   // 法律状态二级（lprs），按当前时点
        val filterYear: String = "",   // 年份
        /** 当前查询下各选项件数（code→count），驱动结果筛选 chip 计数（[analyzeAS2]）。 */
        val typeCounts: Map<String, Int> = emptyMap(),
        val yearCounts: Map<String, Int> = emptyMap(),
        /** 当前查询下法律状态树（时点 → 二级状态，[analyzeAS3]）；筛选 chip 选时点后据此下拉二级。 */
        val statusGroups: List<StatusGroup> = emptyList(),
        /** 按当前查询与过滤/排序导出结果为 CSV（[exportPatentList]）。 */
        val exporting: Boolean = false,
        val exportResult: ExportCsv? = null,
        val exportError: String? = null,
        val exportGate: Gate? = null,
        /** 本账号已订阅的专利 pid → subId（驱动每行星标，[patentSubscriptionIds]），由 [refreshWatchState] 刷新。 */
        val watched: Map<String, String> = emptyMap(),
        /** 星标切换后的提示语（toast）。 */
        val watchNotice: String? = null,
        val watchGate: Gate? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /** IPC 分类树。 */
    val ipcTree = IpcTreeStore(api)

    /**
     * Sent as size on every search request, and nextFrom advances by the number of items actually
     * returned.
     */
    private val pageSize = 20 // 每页 20，逐页加载
    private var nextFrom = 0
    // 每次从首页重查时递增；旧批次的续页结果据此丢弃。
    private var generation = 0
    // 各分析聚合的独立闸门：检索语句不变就不重复拉（[clear] 时重置）。
    private var analyzedQuery: String? = null       // 法律状态树
    private var fieldAnalyzedQuery: String? = null  // 申请类型 / 年份计数

    init {
        // Both init jobs run in parallel. If hot searches fail, the error is swallowed and
        // hotTerms stays empty.
        viewModelScope.launch { dictionaries.load() }
        viewModelScope.launch { runCatching { api.hotSearches() }.getOrNull()?.let { r -> _state.update { it.copy(hotTerms = r.terms) } } }
    }

    // ── 输入与执行 ────────────────────────────────────────────────────────────

    fun setQuery(q: String) {
        _state.update { it.copy(query = q) }
        // Blanking the query after a search resets results, filters and sort through clear. Before
        // any search, only the text changes.
        if (q.isBlank() && _state.value.hasSearched) clear()
    }

    /** 高级检索确认：替换高级筛选并按新条件从第一条重检（沿用当前排序）。 */
    fun applyAdvanced(adv: AdvancedFilters) {
        _state.update { it.copy(adv = adv) }
        runFresh()
    }

    /** 删除高级筛选条件项后立即重新检索。 */
    fun removeAdvancedChip(id: String) {
        _state.update { it.copy(adv = it.adv.removeChip(id)) }
        runFresh()
    }

    /** 单项筛选（结果筛选 sheet / 排序均传此）后立即重新检索；未传的沿用当前值。 */
    fun setFilters(
        type: String = _state.value.filterType,
        statusCode: String = _state.value.filterStatus,
        lprs: String = _state.value.filterLprs,
        year: String = _state.value.filterYear,
        sort: String? = _state.value.sort,
    ) {
        // The default arguments are read from state at call time, so a call that passes only sort
        // keeps the four current filters.
        _state.update { it.copy(filterType = type, filterStatus = statusCode, filterLprs = lprs, filterYear = year, sort = sort) }
        runFresh()
    }

    /** 检索：重置排序/筛选为默认后从第一条重检。 */
    fun search() {
        // Unlike setFilters, this wipes sort, advanced filters and all result filters first, so a
        // new query always starts unfiltered.
        _state.update {
            it.copy(sort = null, adv = AdvancedFilters(), filterType = "", filterStatus = "", filterLprs = "", filterYear = "")
        }
        runFresh()
    }

    /** 重新检索：清空结果从首页拉（忙时丢弃；无检索语句且无筛选时清空）；拉完后刷新 session。 */
    private fun runFresh() {
        val s = _state.value
        // A fresh search requested while one is loading is ignored, not queued.
        if (s.loading) return
        // With a blank query and no filters there is nothing to search, so the screen resets
        // instead.
        if (s.query.isBlank() && !s.hasAnyFilter) { clear(); return }
        // Results are emptied before fetching so fetchPage appends onto an empty list. hasMore
        // starts true until the first page answers.
        _state.update { it.copy(results = emptyList(), total = 0, hasMore = true, loading = true, errorText = null, hasSearched = true, showLimitBarrier = false) }
        nextFrom = 0
        // Bumping generation makes any fetchPage still running from an earlier search discard its
        // response.
        generation++
        viewModelScope.launch { fetchPage(); _state.update { it.copy(loading = false) }; session.refresh() }
        // Both analyses run alongside the page fetch and key only on the trimmed query, so
        // changing a filter alone does not refetch them.
        loadStatusAnalysis()
        loadFieldCounts()   // 申请类型/年份 件数（chip 计数）
    }

    // 按当前条件从第一条重查，整段替换已加载结果。
    fun refresh() {
        val s = _state.value
        // Unlike runFresh, refresh needs a non-blank query and never runs on filters alone.
        if (!s.hasSearched || s.loading || s.query.isBlank()) return
        _state.update { it.copy(loading = true) }
        // Bumping generation makes a pending loadMore page drop its result instead of appending to
        // the list being replaced.
        generation++
        viewModelScope.launch {
            try {
                val r = fetch(0)
                // Derived from the server's offset. For example, from 0 with 20 items gives 20, so
                // the next loadMore asks from 20.
                nextFrom = r.from + r.items.size
                _state.update {
                    it.copy(results = r.items, total = r.total, hasMore = r.hasMore, errorText = null,
                        showLimitBarrier = serverTruncated(r.total, r.from, r.items.size, r.hasMore))
                }
            } catch (e: Exception) {
                val g = gateOf(e, "专利查询"); if (g != null) _state.update { it.copy(gate = g) }   // 其它错误静默（保留上次结果）
            } finally {
                // Runs in finally so a failure still clears loading, which would otherwise block
                // runFresh and loadMore.
                _state.update { it.copy(loading = false) }
            }
        }
    }

    /** 加载下一页。 */
    fun loadMore() {
        val s = _state.value
        // nextFrom <= 0 blocks paging until a first page has landed, and again after clear.
        // loadingMore stops two requests for the same offset.
        if (s.loading || s.loadingMore || !s.hasMore || nextFrom <= 0) return
        _state.update { it.copy(loadingMore = true) }
        viewModelScope.launch {
            // If a fresh search starts during this call, the page is dropped by the generation
            // check, but loadingMore is still cleared afterwards.
            fetchPage()
            _state.update { it.copy(loadingMore = false) }
        }
    }

    fun dismissGate() = _state.update { it.copy(gate = null) }
    /**
     * Resets paging, both analysis keys and all query-derived state. The query text, hot terms,
     * watched map and export fields are kept.
     */
    fun clear() {
        nextFrom = 0; analyzedQuery = null; fieldAnalyzedQuery = null
        // Orphans in-flight pages so they cannot refill the cleared list.
        generation++
        _state.update {
            it.copy(results = emptyList(), total = 0, hasMore = false, errorText = null, hasSearched = false,
                showLimitBarrier = false, sort = null, adv = AdvancedFilters(), filterType = "", filterStatus = "", filterLprs = "", filterYear = "",
                typeCounts = emptyMap(), yearCounts = emptyMap(), statusGroups = emptyList())
        }
    }

    // 当前检索语句下的法律状态树（时点 → 二级状态，为筛选 chip 下拉二级）。
    private fun loadStatusAnalysis() {
        // The key is set before the request, so a failed analysis is not retried for the same
        // trimmed query until clear resets it.
        val q = _state.value.query.trim(); if (q.isEmpty() || analyzedQuery == q) return
        analyzedQuery = q
        viewModelScope.launch {
            // On failure, statusGroups keeps whatever value it already had.
            val rows = runCatching { api.analyzeAS3(q, "statusCode", "lprs") }.getOrNull() ?: return@launch
            val order = mutableListOf<String>(); val map = mutableMapOf<String, MutableList<StatusSub>>()
            for ((code, lprs, count) in rows) {
                if (code.isEmpty() || lprs.isEmpty()) continue
                // Groups keep the order in which codes first appear in the rows, while the subs in
                // each group are sorted by count. For example, rows (A,x,2), (B,y,5), (A,z,7) give
                // A [z 7, x 2] with total 9, then B [y 5] with total 5.
                if (map[code] == null) { order.add(code); map[code] = mutableListOf() }
                map[code]?.add(StatusSub(lprs, count))
            }
            val groups = order.map { c -> val subs = (map[c] ?: emptyList()).sortedByDescending { it.count }; StatusGroup(c, subs.sumOf { it.count }, subs) }
            _state.update { it.copy(statusGroups = groups) }
        }
    }

    // 申请类型 / 年份 件数（[analyzeAS2] 一次拉，驱动结果筛选 chip 计数）。
    private fun loadFieldCounts() {
        val q = _state.value.query.trim(); if (q.isEmpty() || fieldAnalyzedQuery == q) return
        fieldAnalyzedQuery = q
        viewModelScope.launch {
            val rows = runCatching { api.analyzeAS2(q, listOf("publicType", "appDateYear"), 40) }.getOrNull() ?: return@launch
            val typeC = mutableMapOf<String, Int>(); val yearC = mutableMapOf<String, Int>()
            // Rows for any other field are ignored, and a repeated term overwrites the earlier
            // count.
            for ((field, term, count) in rows) when (field) { "publicType" -> typeC[term] = count; "appDateYear" -> yearC[term] = count; else -> {} }
            _state.update { it.copy(typeCounts = typeC, yearCounts = yearC) }
        }
    }

    // ── 导出（当前查询 + 当前过滤/排序）──────────────────────────────────────
    fun exportCsv() {
        // The snapshot s is taken once, so the export uses these conditions even if the state
        // changes during the request. Unlike fetch, it sends the query trimmed.
        val s = _state.value; if (s.exporting) return
        _state.update { it.copy(exporting = true, exportError = null) }
        viewModelScope.launch {
            try {
                val r = api.exportPatentList(s.query.trim(), order = s.sort, adv = s.adv,
                    publicType = s.filterType, statusCode = s.filterStatus, lprs = s.filterLprs, year = s.filterYear)
                _state.update { it.copy(exportResult = ExportCsv(r.filename, r.rowCount, r.total, r.csv)) }
                // The session is refreshed only after a successful export.
                session.refresh()
            } catch (e: Exception) {
                val g = gateOf(e, "查询结果导出")   // 未开通 / 名额满
                // Gate errors go to exportGate and all others to exportError, so each failure sets
                // exactly one of them.
                _state.update { if (g != null) it.copy(exportGate = g) else it.copy(exportError = ErrorText.of(e)) }
            } finally {
                _state.update { it.copy(exporting = false) }
            }
        }
    }

    // ── 星标订阅（行级开 / 再点取消）────────────────────────────────────────

    /** 预取当前账号已订阅的专利 pid → subId（驱动行级星标态）；未登录时跳过。 */
    fun refreshWatchState() {
        // When logged out, the watched map keeps its current value.
        if (!session.isLoggedIn) return
        viewModelScope.launch {
            val ids = runCatching { api.patentSubscriptionIds() }.getOrNull() ?: return@launch
            _state.update { it.copy(watched = ids) }
        }
    }

    fun toggleWatch(patent: PatentSummary) {
        // The direction is fixed by existingSubId read before the launch. Clearing watchNotice
        // first keeps a stale toast from showing.
        val pid = patent.pid; val existingSubId = _state.value.watched[pid]; _state.update { it.copy(watchNotice = null) }
        viewModelScope.launch {
            // 已订阅 → 取消；未订阅 → 新增 + 成功 toast。
            if (!toggleWatchBody(existingSubId, pid, patent)) return@launch
            // The notice is chosen by the direction attempted and appears only on success, because
            // toggleWatchBody returns false on failure.
            val nowWatched = existingSubId == null
            _state.update { it.copy(watchNotice = if (nowWatched) "已添加本案监控" else "已移除专利监控") }
        }
    }

    // 盯防切换：未订阅则订阅，已订阅则先从本地移除再退订，退订失败时恢复。
    // 订阅失败：409 时重新拉取盯防状态，否则优先显示 gate，再否则显示错误。
    private suspend fun toggleWatchBody(existing: String?, pid: String, patent: PatentSummary): Boolean {
        // ok is the isSuccess of whichever branch ran.
        val ok = if (existing == null) {
            runCatching {
                api.subscribePatent(
                    pid,
                    patent.appNumber.firstOrNull() ?: pid,
                    patent.title,
                    patent.applicantName.firstOrNull(),
                    patent.statusCode,
                    patent.estimatedMaturityDate,
                )
            }.onSuccess { dto ->
                _state.update { it.copy(watched = it.watched + (pid to dto.id)) }
            }.onFailure { e ->
                val gate = gateOf(e, "专利盯防")
                // On HTTP 409, the watched map is resynced from the server and no notice or gate
                // is shown.
                if (e is ApiError && e.httpStatus == 409) refreshWatchState()
                else if (gate != null) _state.update { it.copy(watchGate = gate) }
                else _state.update { it.copy(watchNotice = ErrorText.of(e)) }
            }.isSuccess
        } else {
            // The star is removed before the request. If unsubscribing fails, the previous subId
            // is put back along with the error text.
            _state.update { it.copy(watched = it.watched - pid) }
            runCatching { api.unsubscribe(existing) }.onFailure { e ->
                _state.update { it.copy(watched = it.watched + (pid to existing), watchNotice = ErrorText.of(e)) }
            }.isSuccess
        }
        // Runs after both success and failure.
        session.refresh()
        return ok
    }

    /**
     * Each of these helpers resets a single one-shot field, letting the UI consume a prompt once.
     */
    fun clearWatchNotice() = _state.update { it.copy(watchNotice = null) }
    fun dismissWatchGate() = _state.update { it.copy(watchGate = null) }
    fun clearExportResult() = _state.update { it.copy(exportResult = null) }
    fun clearExportError() = _state.update { it.copy(exportError = null) }
    fun dismissExportGate() = _state.update { it.copy(exportGate = null) }

    // ── 网络 ──────────────────────────────────────────────────────────────────

    private suspend fun fetch(from: Int): PatentSearchResponse {
        // Reads state when the request is built, so a page uses the filters and sort in effect at
        // that moment.
        val s = _state.value
        return api.searchPatents(
            s.query, from = from, size = pageSize, order = s.sort, adv = s.adv,
            publicType = s.filterType, statusCode = s.filterStatus, lprs = s.filterLprs, year = s.filterYear,
        )
    }

    private suspend fun fetchPage() {
        // Captured before suspending so the check after the response can tell whether a newer
        // search started meanwhile.
        val gen = generation
        try {
            val r = fetch(nextFrom)
            if (gen != generation) return
            nextFrom = r.from + r.items.size
            _state.update {
                // Appends the page and recomputes the barrier each time. For example, total 500,
                // from 200, 20 items and hasMore false gives 500 > 220, so the barrier shows.
                it.copy(results = it.results + r.items, total = r.total, hasMore = r.hasMore, errorText = null,
                    showLimitBarrier = serverTruncated(r.total, r.from, r.items.size, r.hasMore))
            }
        } catch (e: Exception) {
            if (gen != generation) return
            val g = gateOf(e, "专利查询")
            _state.update {
                // Any failure stops paging. errorText is set only when there is no gate and no
                // rows, so a failing later page keeps the loaded rows silently. A gate on an empty
                // list reverts hasSearched to false.
                it.copy(hasMore = false, errorText = if (g == null && it.results.isEmpty()) ErrorText.of(e) else it.errorText,
                    hasSearched = if (g != null && it.results.isEmpty()) false else it.hasSearched,
                    gate = g ?: it.gate)
            }
        }
    }

    /** 把错误归类成闸门种类（未开通 / 名额用尽 / 周期额度用尽）；其它错误返回 null（保留友好文案）。 */
    private fun gateOf(e: Throwable, feature: String): Gate? {
        // Any error that is not an ApiError yields null.
        val err = e as? ApiError ?: return null
        return when {
            err.isNotEntitled -> Gate(MemberGateKind.NOT_ENTITLED, feature)
            err.isRateLimited -> {
                val period = err.quotaPeriod
                // A null or "total" period means the quota does not reset, giving SLOTS_FULL. Any
                // other period gives QUOTA_RESETS and carries that period.
                if (period == null || period == "total") Gate(MemberGateKind.SLOTS_FULL, feature, err.quotaMax)
                else Gate(MemberGateKind.QUOTA_RESETS, feature, err.quotaMax, period)
            }
            else -> null
        }
    }

    /** 服务端截断：本页后无更多（hasMore=false），但总数仍超出当前已加载的范围。 */
    private fun serverTruncated(total: Int, from: Int, pageCount: Int, hasMore: Boolean): Boolean =
        !hasMore && total > from + pageCount
}
