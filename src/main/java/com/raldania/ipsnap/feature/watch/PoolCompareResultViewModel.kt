/*
 * Fetches a pool comparison for a list of pool ids and publishes the outcome as a single immutable
 * State through a read-only StateFlow. load raises the loading flag, runs the API call in
 * viewModelScope, then writes success or failure back into that state.
 */
package com.raldania.ipsnap.feature.watch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.PoolCompareResponse
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// 结果页 VM：按所选池 id 调 api.poolCompare,并暴露加载状态。
class PoolCompareResultViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    data class State(
        val result: PoolCompareResponse? = null,
        val loading: Boolean = false,
        val errorText: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    // 正在加载时忽略重复请求;失败时保留上次结果,只写入错误文本。
    fun load(pids: List<String>) {
        if (_state.value.loading) return
        /**
         * Setting loading before the launch makes any second load during the request return early
         * at the guard.
         */
        _state.update { it.copy(loading = true) }
        /**
         * viewModelScope cancels the request when the view model is cleared.
         */
        viewModelScope.launch {
            runCatching { api.poolCompare(pids) }
                .onSuccess { res -> _state.update { it.copy(result = res, loading = false, errorText = null) } }
                .onFailure { e -> _state.update { it.copy(loading = false, errorText = ErrorText.of(e)) } }
        }
    }
}
