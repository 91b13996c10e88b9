/*
 * Loads a short list of suggested holder labels once: it requests the first TOP_N entries of the
 * high-impact board and, only when that yields no labels, requests the enterprise assets ranking
 * instead. Both paths write into one StateFlow that the UI reads. Loading stays true until one of
 * the two paths writes its final update.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.data.ApiClient
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 无关注关系时的「推荐关注」候选。
 *
 * 数据源：高影响力榜单 top N；榜单为空时回退到企业资产排行 top N。
 */
class RecommendFollowViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    data class State(
        /** 展示的候选持有人标签；空 = 尚在加载或两路均无可展示对象 */
        val items: List<String> = emptyList(),
        /** 当前候选来源；null = 未拉到 */
        val source: Source? = null,
        val loading: Boolean = true,
    )

    enum class Source { HIGH_IMPACT, ASSETS_FALLBACK }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    private var started = false

    /** 只加载一次，重复调用直接返回 */
    fun load() {
        // The flag is set before the coroutine starts, so a call made while a request is in flight
        // also returns. It is never reset, so a failed load is not retried here.
        if (started) return
        started = true
        viewModelScope.launch {
            // A thrown error and an empty board give the same result: an empty label list that
            // falls through to the assets request.
            val rankings = runCatching { api.rankings(BOARD_HIGH_IMPACT, pageSize = TOP_N) }.getOrNull()
            val labels = rankings?.items?.map { it.label } ?: emptyList()
            if (labels.isNotEmpty()) {
                _state.update { it.copy(items = labels, source = Source.HIGH_IMPACT, loading = false) }
                return@launch
            }
            // 兜底：高影响 top 为空 → 回退到企业资产排行 TopN。
            val assets = runCatching { api.enterpriseAssetsRanking(TOP_N) }.getOrNull()
            val assetLabels = assets?.items?.map { it.orgName } ?: emptyList()
            // When both paths are empty, source stays null. Empty items with loading false
            // therefore means there is nothing to show.
            _state.update {
                it.copy(
                    items = assetLabels,
                    source = if (assetLabels.isNotEmpty()) Source.ASSETS_FALLBACK else null,
                    loading = false,
                )
            }
        }
    }

    private companion object {
        /** 候选区取的条数 */
        const val BOARD_HIGH_IMPACT = "high_impact"

        /** 两路排行各取前 N 个展示 */
        const val TOP_N = 12
    }
}
