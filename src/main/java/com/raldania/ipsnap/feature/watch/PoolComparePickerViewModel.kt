/*
 * Loads the patents a user can pick for comparison and exposes them as one immutable State through
 * a StateFlow. reload marks the state as loading, then in viewModelScope loads the dictionaries
 * and fetches favorites and subscriptions one after the other. It builds the mine list first and
 * uses its pids to filter the watched list, then writes both lists in a single update. loadOnce is
 * the guarded entry point that skips the work once a load has finished or is still running.
 */
package com.raldania.ipsnap.feature.watch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.DictionaryStore
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 自选对比 · 专利对象选择的数据层。
 *
 * 把用户可对比的专利按"判定口径"分为两组：
 *  · mine：favorites 中 claim_basis=patentee；
 *  · watched：subscriptions(dimension=patent) 中不在 mine 集合里的 pid。
 *
 * 同一 pid 不会在两组同时出现。
 */
class PoolComparePickerViewModel @Inject constructor(
    private val api: ApiClient,
    private val dictionaries: DictionaryStore,
) : ViewModel() {

    data class State(
        val mine: List<Pick> = emptyList(),
        val watched: List<Pick> = emptyList(),
        val loading: Boolean = false,
        val hasLoaded: Boolean = false,
        val errorText: String? = null,
    ) {
        /**
         * Since watched drops any pid already in mine, no pid is counted in both groups.
         */
        val totalSelectable: Int get() = mine.size + watched.size
    }

    /** 一行可对比的"专利对象"抽象。 */
    data class Pick(
        val pid: String,
        val title: String?,
        val patentAn: String,
        val statusText: String?,
        val statusCode: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * 首次展开选择器时加载一次即可；已加载或加载中时直接返回，
     * 手动重试走 [reload]。
     */
    fun loadOnce() {
        /**
         * reload sets loading synchronously, so a second call while the coroutine is still running
         * returns here.
         */
        if (_state.value.hasLoaded || _state.value.loading) return
        reload()
    }

    /** 强制刷新。 */
    fun reload() {
        // Setting loading before the launch lets the loadOnce guard and the UI see it at once, and
        // any earlier error is cleared.
        _state.update { it.copy(loading = true, errorText = null) }
        viewModelScope.launch {
            dictionaries.load()
            // 两路请求独立容错：任一失败都不应阻断另一路展示。
            val favRes = runCatching { api.favorites() }
            // This runs only after the favorites call completes, so the two requests are
            // sequential rather than concurrent.
            val watchRes = runCatching { api.subscriptions() }

            val mineList = (favRes.getOrNull()?.items.orEmpty())
                .filter { it.claimBasis?.value == "patentee" }
                .map {
                    Pick(
                        pid = it.pid,
                        title = it.title,
                        patentAn = it.patentAn,
                        statusText = it.legalStatus?.trim()?.takeIf { s -> s.isNotEmpty() },
                    )
                }
            val minePids = mineList.map { it.pid }.toSet()

            val watchedList = (watchRes.getOrNull()?.items.orEmpty())
                .filter { it.dimension == "patent" }
                .mapNotNull { w ->
                    val pid = w.target.pid?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                    if (pid in minePids) return@mapNotNull null // 已在 mine 中，避免重复。
                    Pick(
                        pid = pid,
                        title = w.target.title?.takeIf { it.isNotEmpty() } ?: w.name,
                        patentAn = w.target.patentAn.orEmpty(),
                        statusText = dictionaries.statusLabel(w.target.statusCode),
                        statusCode = w.target.statusCode,
                    )
                }

            // 错误文案只取自 favorites 请求的失败。
            _state.update {
                // hasLoaded becomes true even if both requests failed, so later loadOnce calls do
                // nothing and only reload retries.
                it.copy(
                    loading = false,
                    hasLoaded = true,
                    mine = mineList,
                    watched = watchedList,
                    errorText = favRes.exceptionOrNull()?.let { e -> ErrorText.of(e) },
                )
            }
        }
    }
}
