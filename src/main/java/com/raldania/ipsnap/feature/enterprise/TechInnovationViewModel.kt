/*
 * Drives a company's technology-innovation screen through two independent flows that share one
 * State flow: a one-shot valuation request and an offset-paged patent list. Public entry points
 * first guard against empty company names or duplicate work, then set the matching loading flag
 * and launch a coroutine in viewModelScope that writes its result back with update. Patent pages
 * are built from the current filters, the date window and the private offset patentsFrom. Because
 * of this, every filter or window change resets both the offset and the list before fetching
 * again. Errors from both flows go through classify, which turns them into a Failure the screen
 * can show.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 技术创新 ViewModel —— 两块：
 * ① 创新评估（基础或详细估值）；
 * ② 专利分页（默认近半年；每页 20）。
 * 未开通或限流的错误标记为可升级。
 */
class TechInnovationViewModel @Inject constructor(
    private val api: ApiClient,
    val dictionaries: DictionaryStore,
    private val session: Session,
) : ViewModel() {

    /**
     * classify never sets retryable and upgradable both to true, and an unauthorized ApiError sets
     * neither.
     */
    data class Failure(val text: String, val retryable: Boolean, val upgradable: Boolean)

    /**
     * An immutable snapshot of both sections, changed only through _state.update with copy, so
     * readers of state always see a whole State.
     */
    data class State(
        // ① 创新评估
        val eval: TechInnovationEval? = null,
        val evalLoading: Boolean = false,
        val evalFailure: Failure? = null,
        // ② 专利
        val patents: List<EnterprisePatentSnapshot> = emptyList(),
        val patentsLoading: Boolean = false,
        val patentsFailure: Failure? = null,
        val patentsHasMore: Boolean = true,
        val patentType: String? = null,
        val patentStatusGroup: String? = null,
        /** 专利日期窗口，默认近半年。 */
        val patentWindow: PatentWindow = PatentWindow.HALF_YEAR,
        /** 词典就绪后 +1，用于触发界面刷新标签。 */
        val dictVersion: Int = 0,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    // region ① 创新评估

    fun loadEval(orgname: String, detailed: Boolean) {
        /**
         * The evalLoading check drops a second request while one is still in flight, whatever its
         * detailed flag.
         */
        if (orgname.isEmpty() || _state.value.evalLoading) return
        // 置为进行中；完成或失败时清除。
        _state.update { it.copy(evalLoading = true, evalFailure = null) }
        viewModelScope.launch {
            // Any Throwable from fetchEval lands in onFailure and is classified.
            val result = runCatching { fetchEval(orgname, detailed) }
            // eval can be null when the endpoint returns null, and it then replaces any earlier
            // result.
            result.onSuccess { eval ->
                // 详细评估成功后在本地扣减一次用量。
                if (detailed) {
                    // Usage is consumed only after a detailed request succeeded, before the result
                    // reaches the state.
                    session.consumeLocal("enterprise:valuation:detailed")
                }
                _state.update { it.copy(eval = eval, evalLoading = false) }
            }
            result.onFailure { e ->
                _state.update { it.copy(evalLoading = false, evalFailure = classify(e)) }
            }
        }
    }

    /** 按 [detailed] 选择详细或基础估值端点。 */
    private suspend fun fetchEval(orgname: String, detailed: Boolean): TechInnovationEval? =
        if (detailed) api.enterpriseValuationDetailed(orgname)?.toEval(orgname)
        else api.enterpriseValuationBasic(orgname)?.toEval(orgname)

    // endregion

    // region ② 专利分页

    fun loadPatents(orgname: String) {
        if (orgname.isEmpty()) return
        // 仅首拉一次；之后经 retryPatents 重拉
        if (patentsReloaded) return
        // The flag is set before fetching, so only the first non-empty call starts paging, even if
        // that fetch fails; retryPatents is the way to fetch again.
        patentsReloaded = true
        reloadPatents(orgname)
    }

    private var patentsReloaded = false
    /**
     * Offset of the next page, advanced by the number of items each successful page returns and
     * zeroed by reloadPatents.
     */
    private var patentsFrom = 0
    /**
     * The last launched page request; fetchPage cancels it before starting another, so a reload
     * replaces an unfinished load-more.
     */
    private var patentsJob: Job? = null

    /** 从头重拉专利（首拉、重试或筛选/日期变更时）。 */
    private fun reloadPatents(orgname: String) {
        patentsFrom = 0
        // Setting hasMore back to true lets loadMorePatents run again after a failure had cleared
        // it.
        _state.update { it.copy(patents = emptyList(), patentsHasMore = true) }
        fetchPage(orgname, reset = true)
    }

    /** 显式重试首页（不论是否已首拉）。 */
    fun retryPatents(orgname: String) {
        if (orgname.isEmpty()) return
        patentsReloaded = true
        reloadPatents(orgname)
    }

    fun loadMorePatents(orgname: String) {
        val s = _state.value
        // Load-more is blocked while any page is loading, or once the last page or a failure has
        // cleared patentsHasMore.
        if (orgname.isEmpty() || !s.patentsHasMore || s.patentsLoading) return
        fetchPage(orgname, reset = false)
    }

    /** 改变筛选「专利类型」，重置并重拉。 */
    fun setPatentType(orgname: String, code: String?) {
        // Choosing the same type again keeps the current list instead of resetting it.
        if (_state.value.patentType == code) return
        _state.update { it.copy(patentType = code) }
        reloadPatents(orgname)
    }

    fun setPatentStatus(orgname: String, groupKey: String?) {
        if (_state.value.patentStatusGroup == groupKey) return
        _state.update { it.copy(patentStatusGroup = groupKey) }
        reloadPatents(orgname)
    }

    /** 切换日期窗口；换窗口 → 回首页重拉。 */
    fun setPatentWindow(orgname: String, window: PatentWindow) {
        if (_state.value.patentWindow == window) return
        _state.update { it.copy(patentWindow = window) }
        reloadPatents(orgname)
    }

    /**
     * 拉取一页并提交。[reset]=true 回首页（替换）；false = 加载更多（追加、从 [patentsFrom] 起）。
     * 失败时仅在列表为空时显示错误，并停止加载更多。
     */
    private fun fetchPage(orgname: String, reset: Boolean) {
        _state.update { it.copy(patentsLoading = true, patentsFailure = null) }
        patentsJob?.cancel()
        patentsJob = viewModelScope.launch {
            val result = runCatching { fetchPatents(orgname) }
            // With a total of 45 and pages of 20, the offset goes 0, 20, 40, 45; hasMore stays
            // true after the first two pages and turns false when the third returns 5 items.
            result.onSuccess { (items, total) ->
                patentsFrom += items.size
                _state.update {
                    it.copy(
                        patents = if (reset) items else it.patents + items,
                        patentsLoading = false,
                        patentsHasMore = items.size >= 20 && patentsFrom < total,
                    )
                }
            }
            result.onFailure { e ->
                if (e is CancellationException) throw e
                // An error shows only while the list is empty; otherwise it is dropped, and
                // hasMore false stops load-more until a reload.
                _state.update { it.copy(patentsLoading = false, patentsFailure = if (it.patents.isEmpty()) classify(e) else null, patentsHasMore = false) }
            }
        }
    }

    /** 按当前筛选+日期窗口取一页，返回（本页条目, 总数）。 */
    private suspend fun fetchPatents(orgname: String): Pair<List<EnterprisePatentSnapshot>, Int> {
        // State is read at request time, so filters set just before reloadPatents are the ones
        // sent.
        val s = _state.value
        val (from, to) = s.patentWindow.dateRange()
        // codes stays null when no group is chosen, the dictionaries are not loaded, or no group
        // has that key.
        val codes = s.patentStatusGroup?.let { k ->
            dictionaries.value?.legalStatus?.statusGroups?.firstOrNull { it.key == k }?.codes
        }
        // codes：所选法律状态分组对应的状态码集。
        val r = api.enterprisePatents(orgname, from, to, patentsFrom, 20, s.patentType, codes)
        return r.items to r.total
    }

    /** 词典未就绪时后台拉取一次，就绪后 +dictVersion 触发刷新。 */
    fun ensureDictionaries() {
        if (dictionaries.value != null) return
        viewModelScope.launch {
            dictionaries.load()
            // dictVersion changes only when load left a value, so a later call tries again.
            if (dictionaries.value != null) _state.update { it.copy(dictVersion = it.dictVersion + 1) }
        }
    }

    // endregion

    private fun classify(e: Throwable): Failure {
        // Errors that are not an ApiError are always retryable and never upgradable.
        val api = e as? ApiError
        return Failure(
            text = ErrorText.of(e),
            retryable = api == null || (!api.isNotEntitled() && !api.isRateLimited() && !api.isUnauthorized()),
            upgradable = api != null && (api.isNotEntitled() || api.isRateLimited()),
        )
    }
}
