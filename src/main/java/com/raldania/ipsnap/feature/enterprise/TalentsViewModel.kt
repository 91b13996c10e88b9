/*
 * Holds the talent-list screen state in a StateFlow. load marks the state as loading, fetches
 * talents for an org name on viewModelScope, then writes either the fetched list or a classified
 * failure. Only the private mutable flow is changed; collectors see its read-only view.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.EnterpriseTalent
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 企业人才 ViewModel：按机构名拉取人才列表，并暴露加载与失败状态。
 */
@HiltViewModel
class TalentsViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    /**
     * Starts with loading = true, so the screen shows loading until the first load finishes.
     */
    data class State(
        val items: List<EnterpriseTalent> = emptyList(),
        val loading: Boolean = true,
        val failure: Failure? = null,
    )

    /** 失败文案及可否重试、可否升级。 */
    data class Failure(val text: String, val retryable: Boolean, val upgradable: Boolean)

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * 拉取 [orgname] 的人才列表；成功写入条目，失败写入分类后的 [Failure]。
     */
    fun load(orgname: String) {
        /**
         * Clears any earlier failure before the request, while the previous items stay in place
         * during a reload.
         */
        _state.update { it.copy(loading = true, failure = null) }
        viewModelScope.launch {
            // An exception thrown by api.talents is captured here and sent to onFailure, so it
            // does not escape the coroutine.
            runCatching { api.talents(orgname) }
                .onSuccess { r -> _state.update { it.copy(loading = false, items = r.talents) } }
                .onFailure { t -> _state.update { it.copy(loading = false, failure = classify(t)) } }
        }
    }

    /** 无权益、限流、未授权均不可重试；无权益或限流时可升级；非 [ApiError] 可重试。 */
    private fun classify(t: Throwable): Failure {
        val api = t as? ApiError
        // Because null == true is false, upgrade is false for any throwable that is not an
        // ApiError.
        val upgrade = api?.isNotEntitled() == true || api?.isRateLimited() == true
        // Example: a rate-limited ApiError gives retry false and upgrade true, while a
        // non-ApiError such as an IOException gives retry true and upgrade false.
        val retry = api == null || (!api.isNotEntitled() && !api.isRateLimited() && !api.isUnauthorized())
        return Failure(ErrorText.of(t), retryable = retry, upgradable = upgrade)
    }
}
