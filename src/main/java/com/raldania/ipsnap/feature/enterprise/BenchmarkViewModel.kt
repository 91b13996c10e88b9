package com.raldania.ipsnap.feature.enterprise

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.getEntityDisplayName
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BenchmarkViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    /**
     * @property hits 搜索补全。
     * @property searching 搜索在途标志。
     * @property searchError 搜索失败文案。
     */
    data class State(
        val selected: List<String> = emptyList(),     // 1-5 tags, ≥2 to run
        val outcome: BenchmarkOutcome? = null,        // null = no result yet
        // Snapshot of `selected` when the result was compiled — the staleness
        // baseline. colorIndex resolves a name's position in THIS list first so
        // its color matches what the chart drew.
        val resultKey: List<String> = emptyList(),
        val loading: Boolean = false,
        val failure: Failure? = null,
        val follows: List<String> = emptyList(),      // 拉取的关注（去重，仅 entity）
        val hits: List<String> = emptyList(),
        val searching: Boolean = false,
        val searchError: String? = null,
        val view: View = View.Ready,                  // 选择页「关注」的拉取状态
        val error: String? = null,                    // 关注拉取失败文案
    ) {
        val canRun: Boolean get() = selected.size in 2..5
        val isFull: Boolean get() = selected.size >= 5

        // Selection changed since the current result was computed.
        val isStale: Boolean get() = outcome != null && resultKey != selected

        /** Stable color index for a name: its position in the compiled result
         *  (what the chart drew), else in the current selection, else 0. */
        fun colorIndex(orgname: String): Int {
            // For example, resultKey [A, B] and selected [A, B, C] give C the index 2 from the
            // selection.
            val r = resultKey.indexOf(orgname)
            if (r >= 0) return r
            val s = selected.indexOf(orgname)
            if (s >= 0) return s
            return 0
        }
    }

    /** 选择页「关注」列表的加载视图。 */
    enum class View { Loading, Error, Ready }

    data class Failure(
        val text: String,
        /** False for not-entitled, rate-limited and unauthorized API errors;
         *  true for everything else, including non-API failures. */
        val retryable: Boolean,
        /** Not entitled / rate limited → surface the upgrade card. */
        val upgradable: Boolean,
    )

    // 被选实体以名字而非槽位下标保存。
    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    private var seeded = false
    private var followsLoaded = false

    /** Seed the selection once (trimmed, non-empty, distinct, at most 5). */
    fun seed(orgnames: List<String>) {
        if (seeded) return
        // Set even when the list cleans to nothing, so any later seed call is ignored.
        seeded = true
        // For example, [" A ", "", "A", "B"] becomes [A, B].
        val clean = orgnames.asSequence().map { it.trim() }.filter { it.isNotEmpty() }
            .distinct().take(5).toList()
        _state.update { it.copy(selected = clean) }
    }

    fun toggle(orgname: String) {
        val name = orgname.trim()
        if (name.isEmpty()) return
        _state.update { s ->
            when {
                // Removal is checked first so a full selection can still drop a name; adding
                // happens only below 5.
                name in s.selected -> s.copy(selected = s.selected - name)
                s.selected.size < 5 -> s.copy(selected = s.selected + name)
                else -> s // full
            }
        }
    }

    fun runBenchmark() {
        val s = _state.value
        // The loading check stops a second request while one is in flight; canRun requires 2 to 5
        // selected names.
        if (!s.canRun || s.loading) return
        // The names are captured before launching, so the result and resultKey match what was sent
        // even if toggles happen during the request; isStale then reports those later toggles.
        val names = s.selected
        // The previous outcome stays visible while loading; only the old failure is cleared.
        _state.update { it.copy(loading = true, failure = null) }
        viewModelScope.launch {
            runCatching { api.benchmark(names) }
                .onSuccess { payload ->
                    _state.update {
                        it.copy(
                            outcome = payload.compile(names),
                            resultKey = names,
                            loading = false,
                        )
                    }
                }
                .onFailure { e -> _state.update { it.copy(loading = false, failure = classify(e)) } }
        }
    }

    /** 拉取一次"我的关注"（去重 entity 名称）；失败使下次可重试。 */
    fun ensureFollowsLoaded() {
        if (followsLoaded) return
        // Set before launching so repeated calls don't start duplicate fetches; the failure path
        // clears it to allow a retry.
        followsLoaded = true
        _state.update { it.copy(view = View.Loading, error = null) }
        viewModelScope.launch {
            runCatching { api.subscriptions() }
                .onSuccess { resp ->
                    val names = resp.items
                        .filter { it.dimension == "entity" }
                        .map(::getEntityDisplayName)
                        .filter { it.isNotBlank() }
                        .distinct()
                    _state.update { it.copy(follows = names, view = View.Ready) }
                }
                .onFailure { e ->
                    followsLoaded = false // allow a later retry
                    _state.update { it.copy(view = View.Error, error = ErrorText.of(e)) }
                }
        }
    }

    /** 重新拉取「我的关注」（选择页加载失败时的重试）。 */
    fun refresh() {
        followsLoaded = false
        ensureFollowsLoaded()
    }

    /**
     * 企业补全。搜索成功后以修剪后的关键词调用 [onHit]；搜索失败时清空补全并给出错误文案。
     */
    fun search(keyword: String, onHit: (String) -> Unit = {}) {
        val q = keyword.trim()
        if (q.isEmpty()) return
        // A keyword submitted while a search is in flight is dropped, not queued.
        if (_state.value.searching) return
        _state.update { it.copy(searching = true, searchError = null) }
        viewModelScope.launch {
            runCatching { api.enterpriseSearch(q) }
                .onSuccess { resp ->
                    _state.update { it.copy(hits = resp.items.map { item -> item.name }.distinct(), searching = false) }
                    // Called only on success, after hits have been updated.
                    onHit(q)
                }
                .onFailure { e -> _state.update { it.copy(searching = false, hits = emptyList(), searchError = ErrorText.of(e)) } }
        }
    }

    /**
     * Leaves searching untouched, so a search still in flight repopulates hits when it completes.
     */
    fun clearSearch() { _state.update { it.copy(hits = emptyList(), searchError = null) } }

    /** Map a benchmark failure to user copy + the retry/upgrade decision. */
    private fun classify(e: Throwable): Failure {
        val api = e as? ApiError
        return Failure(
            text = ErrorText.of(e),
            // 无权限、限流、未授权的 ApiError 不可重试；其余（含非 ApiError）可重试。
            retryable = api == null || (!api.isNotEntitled() && !api.isRateLimited() && !api.isUnauthorized()),
            upgradable = api != null && (api.isNotEntitled() || api.isRateLimited()),
        )
    }
}
