/*
 * Backs the patent detail screen: load first shows any list snapshot for the patent, then fetches
 * dictionaries and the detail over the network and replaces the snapshot, publishing everything
 * through one StateFlow of State. Alongside it, a watch flow tracks whether the patent is
 * subscribed: loadWatchState queries the subscription id on every load. toggleWatch subscribes or
 * unsubscribes using the detail already in state, so it does nothing until a detail is present.
 * Both watch paths share watchStateJob, so a toggle or a newer query cancels an older lookup.
 */
package com.raldania.ipsnap.feature.patents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.PatentSnapshotCache
import com.raldania.ipsnap.core.toDetailFields
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.data.PatentDetailFields
import com.raldania.ipsnap.generated.model.PatentDeepZone
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PatentDetailViewModel @Inject constructor(
    private val api: ApiClient,
    val dictionaries: DictionaryStore,
    /** 同查询列表跳入详情的快照。 */
    private val snapshots: PatentSnapshotCache,
) : ViewModel() {
    /**
     * Single screen state; each coroutine changes it only through _state.update with copy, so it
     * alters just its own fields.
     */
    data class State(
        val loading: Boolean = true,
        val detail: PatentDetailFields? = null,
        val deep: PatentDeepZone? = null,
        val errorText: String? = null,
        /** 接口返回空 results ——"该专利暂无详情数据"。 */
        val notFound: Boolean = false,
        /** 详情来自列表快照（尚未被网络结果替换）。 */
        val fromSnapshot: Boolean = false,
        /** 当前专利的关注订阅 id，null 表示未关注。 */
        val watchId: String? = null,
        val watchBusy: Boolean = false,
        val watchNotice: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Pid whose detail load was last started; together with a non-null detail it lets load skip a
     * repeat fetch.
     */
    private var loadedPid: String? = null

    /** The watch-state query in flight; a newer query or a toggle cancels it. */
    private var watchStateJob: Job? = null

    fun load(pid: String) {
        // 关注状态每次进入都刷新
        loadWatchState(pid)
        // If a snapshot was shown and the fetch then failed, detail is still non-null, so a second
        // load of the same pid stops here and only retry forces a refetch.
        if (loadedPid == pid && _state.value.detail != null) return
        loadedPid = pid
        val snap = snapshots.take(pid)
        _state.update {
            it.copy(
                loading = true, errorText = null, notFound = false,
                fromSnapshot = snap != null,
                detail = snap?.toDetailFields(),
            )
        }
        viewModelScope.launch {
            try {
                dictionaries.load()
                val resp = api.patentDetail(pid)
                val first = resp.results.firstOrNull()
                _state.update {
                    it.copy(
                        loading = false,
                        detail = first,
                        deep = resp.deep,
                        notFound = first == null,
                        fromSnapshot = false,
                    )
                }
            } catch (e: Exception) {
                // Detail is not cleared here, so a snapshot detail stays visible next to the
                // error.
                _state.update { it.copy(loading = false, errorText = ErrorText.of(e)) }
            }
        }
    }

    fun retry() {
        val pid = loadedPid ?: return
        // Clearing loadedPid defeats the early return in load, so the network fetch runs again
        // even when a snapshot detail is shown.
        loadedPid = null
        load(pid)
    }

    private fun loadWatchState(pid: String) {
        watchStateJob?.cancel()
        watchStateJob = viewModelScope.launch {
            // 查询失败时视为未关注
            val id = runCatching { api.patentSubscriptionId(pid) }.getOrNull()
            ensureActive() // runCatching swallows a cancel; a superseded query writes nothing
            _state.update { it.copy(watchId = id) }
        }
    }

    fun toggleWatch() {
        // State is read once here; the coroutine below chooses subscribe or unsubscribe from this
        // watchId, not from later updates.
        val s = _state.value
        if (s.watchBusy) return
        val d = s.detail ?: return
        val pid = d.pid ?: loadedPid ?: return
        // Cancelled so a pending lookup cannot overwrite the optimistic watchId written below.
        watchStateJob?.cancel()
        _state.update { it.copy(watchBusy = true, watchNotice = null) }
        viewModelScope.launch {
            val existing = s.watchId
            if (existing != null) {
                // Optimistic clear; the catch below puts existing back and sets a notice if the
                // unsubscribe call fails.
                _state.update { it.copy(watchId = null) }
                runCatching { api.unsubscribe(existing) }
                    .onFailure { e -> _state.update { it.copy(watchId = existing, watchNotice = ErrorText.of(e)) } }
            } else {
                runCatching {
                    // The application number falls back to pid when the detail lists none.
                    api.subscribePatent(
                        pid = pid,
                        patentAn = d.appNumber.firstOrNull() ?: pid,
                        title = d.title,
                        applicant = d.applicantName.firstOrNull(),
                        statusCode = d.statusCode,
                        estimatedMaturityDate = d.estimatedMaturityDate,
                    )
                }.onSuccess { summary ->
                    _state.update { it.copy(watchId = summary.id) }
                }.onFailure { e ->
                    // 409 表示已关注，重新拉取关注状态
                    if (e is ApiError && e.httpStatus == 409) loadWatchState(pid)
                    else _state.update { it.copy(watchNotice = ErrorText.of(e)) }
                }
            }
            // Both branches wrap their calls in runCatching, so this line runs after success or
            // failure and releases watchBusy.
            _state.update { it.copy(watchBusy = false) }
        }
    }

    fun clearWatchNotice() = _state.update { it.copy(watchNotice = null) }
}
