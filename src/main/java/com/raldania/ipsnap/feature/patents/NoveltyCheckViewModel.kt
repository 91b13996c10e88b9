/*
 * Holds the state of a novelty/FTO query screen: it starts a dictionary load on creation, keeps
 * the typed query, and on submit makes one API call that stores either a mapped result or a fixed
 * error message. All changes go through one MutableStateFlow exposed read-only as state, and the
 * loading flag blocks overlapping submits.
 */
package com.raldania.ipsnap.feature.patents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.PatentSnapshotCache
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.NoveltyHit
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 查新 / FTO 页 VM：启动时加载字典，提交查询后把结果或错误文案写入 [state]。
 */
@HiltViewModel
class NoveltyCheckViewModel @Inject constructor(
    private val api: ApiClient,
    val dictionaries: DictionaryStore,
    val snapshots: PatentSnapshotCache,
) : ViewModel() {

    /**
     * Flattens the response for the screen; relevance bounds and domainCount are null when the
     * response omits them, and the domain total is narrowed with toInt().
     */
    data class Result(
        val hits: List<NoveltyHit>,
        val conclusion: String,
        val nextSteps: List<String>,
        val disclaimer: String,
        /** 相关性量程顶 / 底；接口未给量程时为 null。 */
        val relevanceTop: Double?,
        val relevanceBottom: Double?,
        val domainCount: Int?,
    )

    /**
     * A failed submit only resets loading and sets errorText, so an earlier result stays in place
     * alongside the error.
     */
    data class State(
        val text: String = "",
        val loading: Boolean = false,
        val result: Result? = null,
        val errorText: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    init {
        /**
         * The load runs without waiting, its outcome never reaches state, and it is cancelled
         * together with viewModelScope.
         */
        viewModelScope.launch { dictionaries.load() }
    }

    fun setText(v: String) {
        _state.update { it.copy(text = v) }
    }

    fun submit() {
        val q = _state.value.text.trim()
        // The trimmed length must reach MIN_CHARS, so "  ab c " becomes "ab c" (4 chars) and
        // passes, while a tap during loading is ignored.
        if (q.length < MIN_CHARS || _state.value.loading) return
        // Clearing errorText here hides an old failure message while the new request runs.
        _state.update { it.copy(loading = true, errorText = null) }
        viewModelScope.launch {
            // lang 用默认值，withDomainCount=true 拿 domain 分布。
            runCatching { api.noveltyCheck(q, withDomainCount = true) }
                .onSuccess { d ->
                    _state.update {
                        it.copy(
                            loading = false,
                            result = Result(
                                hits = d.hits,
                                conclusion = d.conclusion,
                                nextSteps = d.nextSteps,
                                disclaimer = d.disclaimer,
                                relevanceTop = d.relevanceRange?.max,
                                relevanceBottom = d.relevanceRange?.min,
                                domainCount = d.domainCount?.total?.toInt(),
                            ),
                        )
                    }
                }
                .onFailure { e ->
                    // 不露 e.message，只给固定文案。
                    _state.update { it.copy(loading = false, errorText = "查新暂时取不到，请稍后重试。") }
                }
        }
    }

    companion object {
        const val MIN_CHARS = 4 // 查询至少 4 个字符
    }
}
