/*
 * Drives a claim search-and-import flow: the user types a name and picks a subject kind, search()
 * fetches the first page of candidates, loadMore() appends further pages, and confirm() sends the
 * chosen rows. All screen data lives in one immutable State held in a MutableStateFlow, and every
 * mutator replaces it through update. The basis (patentee or inventor) filters the loaded
 * candidates on the client, and the selection is re-seeded from that filtered set whenever the
 * basis or the results change. Failures become either a Gate or inline error text.
 */
package com.raldania.ipsnap.feature.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorKind
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.AssetClaimCandidate
import com.raldania.ipsnap.generated.model.AssetClaimItem
import com.raldania.ipsnap.generated.model.ClaimBasis
import com.raldania.ipsnap.generated.model.ClaimSubjectKind
import com.raldania.ipsnap.ui.components.MemberGateKind
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ClaimViewModel @Inject constructor(
    private val api: ApiClient,
    private val session: Session,
) : ViewModel() {

    enum class Step { INPUT, CANDIDATES }

    /**
     * 한도 게이트: 미결제(NOT_ENTITLED) / 1회 cap 또는 전체 슬롯(SLOTS_FULL).
     * 게이트가 있으면 에러 텍스트 대신 게이트가 설정된다.
     */
    data class Gate(val kind: MemberGateKind, val max: Int?)

    /** 가져오기 성공 요약(가져온 수 / 건너뛴 수). */
    data class Confirmation(val claimed: Int, val skipped: Int)

    /**
     * Holds every field the screen renders. The getters below derive their values from these
     * fields, so they always agree with the current copy.
     */
    data class State(
        val step: Step = Step.INPUT,
        val name: String = "",
        val kind: ClaimSubjectKind = ClaimSubjectKind.person,
        val basis: ClaimBasis = ClaimBasis.inventor,
        /** 지금까지 로드된 후보 페이지들의 누적. */
        val candidates: List<AssetClaimCandidate> = emptyList(),
        val patenteeCount: Double = 0.0,
        val inventorCount: Double = 0.0,
        /** 이번 검색으로 **받은** 후보 수(기준별 카운트와 별개) — 페이지네이션 offset 기준. */
        val loadedCount: Int = 0,
        /** 선택된 후보의 `candidate.pid` 집합. */
        val selected: Set<String> = emptySet(),
        val searching: Boolean = false,
        val confirming: Boolean = false,
        val errorText: ErrorKind? = null,
        val confirmError: ErrorKind? = null,
        val gate: Gate? = null,
        val confirmation: Confirmation? = null,
        /** 로그인 후 검색 재시도 힌트. */
        val retryAfterLogin: Boolean = false,
    ) {
        val isOrg: Boolean get() = kind == ClaimSubjectKind.org

        /** 앞뒤 공백 제외 2자 이상일 때만 검색 가능. */
        val canSearch: Boolean get() = name.trim().length >= 2

        /** 현재 기준에 매칭된 로드된 후보. */
        val visibleCandidates: List<AssetClaimCandidate>
            get() = candidates.filter { it.matchedAs.contains(basis) }

        /** `basisTotal` = 현재 기준의 서버 전체 건수. */
        val basisTotal: Int
            get() = (if (basis == ClaimBasis.patentee) patenteeCount else inventorCount).toInt()

        /**
         * loadedCount counts every row received under both bases, including duplicates. It is
         * compared with the current basis total, e.g. 50 loaded against 120 means another page is
         * available.
         */
        val hasMore: Boolean get() = loadedCount < basisTotal

        /** 양 기준 모두 존재하고 org가 아닌 경우. */
        val hasBothBases: Boolean get() = !isOrg && patenteeCount > 0 && inventorCount > 0
    }

    /**
     * The single source of truth. Mutators go through update so that each copy is built from the
     * latest value.
     */
    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    fun setName(v: String) = _state.update { it.copy(name = v) }
    fun setKind(k: ClaimSubjectKind) = _state.update { it.copy(kind = k) }

    /**
     * Adds or removes one pid. For example, with {a, b}, toggle("b") leaves {a}.
     */
    fun toggle(pid: String) = _state.update {
        it.copy(selected = if (pid in it.selected) it.selected - pid else it.selected + pid)
    }

    /**
     * Replaces the selection rather than merging. Selected pids that are hidden under the current
     * basis are dropped.
     */
    fun selectAllVisible() = _state.update { c ->
        c.copy(selected = c.visibleCandidates.map { it.pid }.toSet())
    }

    fun clearSelection() = _state.update { it.copy(selected = emptySet()) }

    /**
     * 기준 전환 = 로드된 후보를 클라에서 재필터(서버 요청 없음)하고,
     * 선택을 새 기준에서 보이는 후보로 재설정한다.
     */
    fun changeBasis(b: ClaimBasis) = _state.update { c ->
        if (c.basis == b) return@update c
        // The basis is changed first so that visibleCandidates filters by the new basis when the
        // selection is rebuilt.
        val next = c.copy(basis = b)
        next.copy(selected = next.visibleCandidates.map { it.pid }.toSet())
    }

    fun clearGate() = _state.update { it.copy(gate = null) }
    fun clearConfirmation() = _state.update { it.copy(confirmation = null) }
    fun markRetryAfterLogin() = _state.update { it.copy(retryAfterLogin = true) }

    /** 새 검색(기준/페이지 리셋) — 기본 기준: org → patentee, inventor 0 & patentee>0 → patentee, 그 외 inventor. */
    fun search() {
        val s = _state.value
        // Returns without a request if the trimmed name is shorter than 2 characters or a search
        // or page load is already running.
        if (!s.canSearch || s.searching) return
        // Clears any earlier error and the login retry hint before the request starts.
        _state.update { it.copy(searching = true, errorText = null, retryAfterLogin = false) }
        viewModelScope.launch {
            // from = 0 restarts paging, and the trimmed name is what the server receives.
            runCatching { api.assetsClaim(name = s.name.trim(), kind = s.kind, size = PAGE_SIZE, from = 0) }
                .onSuccess { resp ->
                    _state.update {
                        // Replaces all earlier results. Default basis: an org always gets
                        // patentee. Counts of inventor 0.0 and patentee 3.0 also give patentee.
                        // Any other case gives inventor.
                        val base = it.copy(
                            step = Step.CANDIDATES,
                            basis = if (it.isOrg) ClaimBasis.patentee
                            else if (resp.counts.inventor == 0.0 && resp.counts.patentee > 0) ClaimBasis.patentee
                            else ClaimBasis.inventor,
                            candidates = resp.candidates,
                            patenteeCount = resp.counts.patentee,
                            inventorCount = resp.counts.inventor,
                            loadedCount = resp.candidates.size,
                            searching = false,
                        )
                        // Seed selection from the default basis's visible set.
                        base.copy(selected = base.visibleCandidates.map { c -> c.pid }.toSet())
                    }
                }
                .onFailure { e ->
                    refreshAuthz(e)
                    // withError routes the failure to a gate when gateOf matches, otherwise to
                    // errorText.
                    _state.update { it.copy(searching = false).withError(e) }
                }
        }
    }

    /** 다음 페이지 — 기존 결과에 누적(이미 있는 pid 제외)하고 선택을 보존. */
    fun loadMore() {
        val s = _state.value
        // Shares the searching flag with search(), so a page load and a new search never overlap.
        if (s.searching || !s.hasMore) return
        _state.update { it.copy(searching = true, errorText = null) }
        viewModelScope.launch {
            runCatching {
                // The offset comes from the snapshot taken before launch.
                api.assetsClaim(name = s.name.trim(), kind = s.kind, size = PAGE_SIZE, from = s.loadedCount)
            }.onSuccess { resp ->
                _state.update { c ->
                    val existing = c.candidates.map { it.pid }.toSet()
                    // Duplicate pids are skipped, but loadedCount still grows by the full page.
                    // For example, a page of 50 with 2 repeats adds 48 candidates, and the offset
                    // advances by 50.
                    val newOnes = resp.candidates.filter { it.pid !in existing }
                    c.copy(
                        candidates = c.candidates + newOnes,
                        loadedCount = c.loadedCount + resp.candidates.size,
                        // 새 페이지 행 자동 선택(현 기준 포함행만).
                        selected = c.selected + newOnes.filter { cand -> c.basis in cand.matchedAs }.map { cand -> cand.pid },
                        searching = false,
                    )
                }
            }.onFailure { e ->
                refreshAuthz(e)
                _state.update { it.copy(searching = false).withError(e) }
            }
        }
    }

    /** 가져오기 — 현 기준에서 보이는 선택 행만 전송. 성공 시 요약, 게이트 대상 에러는 gate로. */
    fun confirm() {
        val s = _state.value
        // Only selected rows visible under the current basis are sent. Pids still in selected but
        // hidden by the basis are ignored.
        val chosen = s.visibleCandidates.filter { it.pid in s.selected }
        // Returns when nothing is chosen or a confirm is already running.
        if (chosen.isEmpty() || s.confirming) return
        _state.update { it.copy(confirming = true, confirmError = null) }
        viewModelScope.launch {
            runCatching {
                // Builds the request body from each candidate. Only the first applicant and the
                // first patentee are sent, and either is null when its list is empty or absent.
                val items = chosen.map { c ->
                    AssetClaimItem(
                        pid = c.pid,
                        patentAn = c.patentAn,
                        title = c.title,
                        legalStatus = c.legalStatusText,
                        filedDate = c.appDate,
                        statusCode = c.statusCode,
                        applicant = c.applicantName.firstOrNull(),
                        patentee = c.patentee?.firstOrNull(),
                        inventorSeq = c.inventorSeq,
                        // 추정 만료일(있을 때만) → 가져오기 본문 estimatedMaturityDate로 전달.
                        estimatedMaturityDate = c.estimatedMaturityDate,
                    )
                }
                // The current basis goes with the items, so the same rows can be claimed under
                // either basis.
                api.assetsClaimConfirm(basis = s.basis, items = items)
            }.onSuccess { resp ->
                _state.update {
                    // The server's claimed and skipped counts are converted to Int for the
                    // summary.
                    it.copy(
                        confirming = false,
                        confirmation = Confirmation(claimed = resp.claimed.toInt(), skipped = resp.skipped.toInt()),
                    )
                }
            }.onFailure { e ->
                refreshAuthz(e)
                // Confirm failures use confirmError, not errorText, so a failed import never shows
                // as a search error.
                _state.update { c ->
                    val g = gateOf(e)
                    if (g != null) c.copy(confirming = false, gate = g)
                    else c.copy(confirming = false, confirmError = ErrorText.classify(e))
                }
            }
        }
    }

    /**
     * Maps an ApiError to a gate. Any other throwable gives null.
     */
    private fun gateOf(e: Throwable): Gate? {
        val err = e as? ApiError ?: return null
        // The checks run in order. NOT_ENTITLED wins over the cap checks. A rate limit counts as
        // SLOTS_FULL only when quotaPeriod is "total". Any other rate limit falls through to a
        // normal error.
        return when {
            err.isNotEntitled() -> Gate(MemberGateKind.NOT_ENTITLED, null)
            err.isClaimCap() -> Gate(MemberGateKind.SLOTS_FULL, err.quotaMax)
            err.isRateLimited() && err.quotaPeriod == "total" -> Gate(MemberGateKind.SLOTS_FULL, err.quotaMax)
            else -> null // 그 외 = 일반 에러로
        }
    }

    /** 미결제 신호면 세션을 갱신해 권한을 동기화(비동기 실행, 대기하지 않음). */
    private fun refreshAuthz(e: Throwable) { if ((e as? ApiError)?.isNotEntitled() == true) viewModelScope.launch { session.refresh() } }

    /** 게이트 대상이면 gate로, 아니면 인라인 에러 텍스트로. */
    private fun State.withError(e: Throwable): State = gateOf(e)?.let { copy(gate = it) } ?: copy(errorText = ErrorText.classify(e))

    /**
     * Number of rows requested per page. search() and loadMore() use the same size.
     */
    private companion object { const val PAGE_SIZE = 50 }
}
