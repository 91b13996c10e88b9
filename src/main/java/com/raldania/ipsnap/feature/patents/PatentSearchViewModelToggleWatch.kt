package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.generated.model.PatentSummary
import kotlinx.coroutines.flow.update

// 盯防切换：未订阅则订阅，已订阅则先从本地移除再退订，退订失败时恢复。
// 订阅失败：409 时重新拉取盯防状态，否则优先显示 gate，再否则显示错误。
internal suspend fun PatentSearchViewModel.toggleWatchBody(existing: String?, pid: String, patent: PatentSummary) {
    if (existing == null) {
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
            // A 409 reloads watch state instead of showing a gate or error, even when a gate
            // exists.
            if (e is ApiError && e.httpStatus == 409) refreshWatchState()
            else if (gate != null) _state.update { it.copy(gate = gate) }
            else _state.update { it.copy(error = ErrorText.of(e)) }
        }
    } else {
        // Removed locally before the call so the toggle shows at once; restored with the same id
        // if unsubscribe fails.
        _state.update { it.copy(watched = it.watched - pid) }
        runCatching { api.unsubscribe(existing) }.onFailure { e ->
            _state.update { it.copy(watched = it.watched + (pid to existing), error = ErrorText.of(e)) }
        }
    }
    // Runs on every path, success or failure.
    session.refresh()
}
