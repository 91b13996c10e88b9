/*
 * Loads a patent's valuation and, separately, its transfer-candidate organizations through
 * ApiClient, publishing both into one State flow. Entitlement and rate-limit ApiErrors become a
 * Gate rather than an error text, and other exceptions become errorText or transferError. Both
 * loads write the same gate field, so clearGate dismisses whichever one set it.
 */
package com.raldania.ipsnap.feature.patents

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.PatentValuationDto
import com.raldania.ipsnap.generated.model.TransferCandidate
import com.raldania.ipsnap.ui.components.MemberGateKind
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 专利分值 + 评估报告 + 转化推荐。 */
class ValuationViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    data class Gate(val kind: MemberGateKind, val feature: String, val max: Int?, val period: String? = null)

    data class State(
        val data: PatentValuationDto? = null,
        val loading: Boolean = true,
        val errorText: String? = null,
        val empty: Boolean = false,
        val gate: Gate? = null,
        val lockedByGate: Boolean = false,
        val orgs: List<TransferCandidate> = emptyList(),
        val transferLoading: Boolean = false,
        val transferError: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()
    /**
     * Set after a successful fetch or a missing number, but not on failure, so a failed transfer
     * fetch is attempted again on the next loadTransfer call.
     */
    private var transferLoaded = false

    fun load(pns: String, isan: Boolean, canDetailed: Boolean) {
        // Earlier data stays visible until the new result replaces it.
        _state.update { it.copy(loading = true, errorText = null, gate = null) }
        viewModelScope.launch {
            try {
                val dto = api.patentValuation(pns, isan, canDetailed)
                _state.update { it.copy(loading = false, data = dto, empty = dto.isEmpty, lockedByGate = false) }
            } catch (e: Exception) {
                // The feature label passed to the gate depends on canDetailed.
                val gate = gateOf(e, if (canDetailed) "专利评估预览" else "专利评估分值")
                _state.update {
                    it.copy(loading = false, gate = gate, lockedByGate = gate != null,
                        errorText = if (gate != null) null else ErrorText.of(e))
                }
            }
        }
    }

    fun loadTransfer(pubNumber: String?) {
        // Skips duplicate calls while a request is in flight or after a result has been recorded.
        if (transferLoaded || _state.value.transferLoading) return
        if (pubNumber.isNullOrEmpty()) {
            // Marks the transfer as loaded so later calls keep this message; only retryTransfer
            // clears the flag.
            transferLoaded = true; _state.update { it.copy(transferError = "转化推荐仅支持公开号查询") }; return
        }
        _state.update { it.copy(transferLoading = true, transferError = null) }
        viewModelScope.launch {
            try {
                val r = api.patentTransfer(pubNumber)
                transferLoaded = true
                // Organizations with blank names are dropped.
                _state.update { it.copy(transferLoading = false, orgs = r.orgs.filter { o -> o.organization.isNotBlank() }) }
            } catch (e: Exception) {
                val gate = gateOf(e, "转化推荐")
                // Unlike load, a gate here does not set lockedByGate.
                _state.update { it.copy(transferLoading = false, gate = gate, transferError = if (gate != null) null else ErrorText.of(e)) }
            }
        }
    }

    fun retryTransfer(pubNumber: String?) { transferLoaded = false; loadTransfer(pubNumber) }
    fun clearGate() { _state.update { it.copy(gate = null) } }

    /**
     * Non-ApiError exceptions and other ApiErrors give null. A rate limit with quotaPeriod "day"
     * gives QUOTA_RESETS carrying that period. A null period or "total" gives SLOTS_FULL.
     */
    private fun gateOf(e: Throwable, feature: String): Gate? {
        val err = e as? ApiError ?: return null
        return when {
            err.isNotEntitled -> Gate(MemberGateKind.NOT_ENTITLED, feature, null, null)
            err.isRateLimited -> {
                val period = err.quotaPeriod
                if (period != null && period != "total")
                    Gate(MemberGateKind.QUOTA_RESETS, feature, err.quotaMax, period)
                else Gate(MemberGateKind.SLOTS_FULL, feature, err.quotaMax, null)
            }
            else -> null
        }
    }
}
