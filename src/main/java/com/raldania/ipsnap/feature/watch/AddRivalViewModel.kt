/*
 * Runs a flow where a debounced enterprise search produces candidates, picking one makes it the
 * seed, the seed's name is sent to the rival lookup, and selected names are then subscribed one by
 * one. All screen data lives in one immutable State inside a MutableStateFlow and is replaced only
 * through update and copy. Followed names, slot usage and over-quota are recomputed from the
 * roster and slots on every read. The roster loads lazily through ensureRoster and reloads after
 * every submit. Quota gating is checked locally before a rival lookup and derived from the error
 * after a subscribe batch where every call fails.
 */
package com.raldania.ipsnap.feature.watch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorKind
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.data.getEntityDisplayName
import com.raldania.ipsnap.generated.model.EnterpriseSearchItem
import com.raldania.ipsnap.generated.model.RivalSuggestResponse
import com.raldania.ipsnap.generated.model.WatchSlots
import com.raldania.ipsnap.ui.components.MemberGateKind
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 找对手并加入盯防：关键词防抖搜企业（≥2 字）→ 选标的 → 找对手 → 勾选加入主体盯防。
 * 配额门控走 session.can/rate/remaining，接口错误经 ErrorText.classify 归类、gateOf 映射门控。
 */
class AddRivalViewModel @Inject constructor(
    private val api: ApiClient,
    private val session: Session,
) : ViewModel() {

    /** 门控弹窗的缘由：未开通功能 / 盯防位已满 / 配额用尽待重置。 */
    data class Gate(
        val kind: MemberGateKind,
        val feature: String,
        val max: Int?,
        val period: String?,
        val manageable: Boolean,
    )

    /**
     * Every derived property below is a getter, so it is recomputed from roster, slots and
     * selected on each access rather than stored.
     */
    data class State(
        // search 卡
        val keyword: String = "",
        val candidates: List<EnterpriseSearchItem> = emptyList(),
        val searching: Boolean = false,
        val searchError: ErrorKind? = null,
        val searched: Boolean = false,
        // 已选标的与对手结果
        val seed: EnterpriseSearchItem? = null,
        val result: RivalSuggestResponse? = null,
        val loading: Boolean = false,
        val errorText: ErrorKind? = null,
        val selected: Set<String> = emptySet(),
        val addedNames: List<String> = emptyList(),
        val failure: ErrorKind? = null,
        val submitting: Boolean = false,
        // 盯防名单/额度
        val roster: List<com.raldania.ipsnap.data.WatchRosterItem> = emptyList(),
        val slots: WatchSlots? = null,
        // 门控弹窗
        val gate: Gate? = null,
    ) {
        /**
         * Only rows whose dimension is "entity" count, both for the followed-name check and for
         * local slot usage.
         */
        private val entityRows get() = roster.filter { it.dimension == "entity" }
        val followedNames: Set<String> get() = entityRows.map { it.getEntityDisplayName() }.toSet()
        fun isFollowed(name: String) = name in followedNames

        /**
         * Takes the larger of the server count and the local row count, e.g. used 3 with 5 entity
         * rows gives 5, so a stale slots value cannot understate usage.
         */
        val usedSlots: Int get() = maxOf(slots?.entity?.used ?: 0, entityRows.size)
        val slotLimit: Int? get() = slots?.entity?.limit
        /** 盯防位用量文案；没有额度信息时为 null。 */
        val quotaNote: String? get() = slots?.let { s ->
            s.entity?.limit?.let { "盯防位 $usedSlots/$it" } ?: "盯防位不限"
        }
        /**
         * Clamped at zero: limit 10 with 12 used gives 0, not -2; null whenever no limit is known.
         */
        val remainingSlots: Int? get() = slotLimit?.let { (it - usedSlots).coerceAtLeast(0) }
        /**
         * With no known limit this is never true; with 2 remaining and 3 selected it is true.
         */
        val overQuota: Boolean get() = remainingSlots?.let { selected.size > it } ?: false
    }
    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()
    val sessionState: StateFlow<Session.State> = session.state

    /**
     * Holds the pending debounce or search so that a new keystroke, a clear or a retry can cancel
     * it.
     */
    private var searchJob: Job? = null
    // 名单只在首次需要时加载
    private var rosterLoaded = false

    /**
     * The flag is set before launching so repeated calls do not start a second request; the
     * failure branch resets it so a later call can retry.
     */
    fun ensureRoster() {
        if (rosterLoaded) return
        rosterLoaded = true
        viewModelScope.launch {
            runCatching { api.subscriptions() }.onSuccess { res ->
                _state.update { it.copy(roster = res.items, slots = res.slots) }
            }.onFailure { rosterLoaded = false } // 失败时允许下次再试
        }
    }

    // ── 名单 ──
    private suspend fun reloadRoster() {
        // Failures are dropped here, leaving the previous roster and slots in place.
        runCatching { api.subscriptions() }.onSuccess { res ->
            _state.update { it.copy(roster = res.items, slots = res.slots) }
        }
    }

    // ── search 卡 ──

    /** 输入关键词；≥2 字时 400ms 防抖后搜索企业。 */
    fun onKeywordChange(raw: String) {
        // The raw text is stored so the field echoes the input exactly, while the search uses the
        // trimmed term.
        _state.update { it.copy(keyword = raw) }
        val s = raw.trim()
        // Cancelling before the length check stops an older pending search from landing after the
        // input has shrunk below two characters.
        searchJob?.cancel()
        if (s.length < 2) {
            clearCandidates()
            return
        }
        searchJob = viewModelScope.launch {
            // A newer keystroke within 400 ms cancels this job during the delay, so only the last
            // term reaches the API.
            delay(400)
            search(s)
        }
    }

    fun clearKeyword() {
        searchJob?.cancel()
        _state.update { it.copy(keyword = "") }
        clearCandidates()
    }

    private fun clearCandidates() = _state.update {
        it.copy(candidates = emptyList(), searching = false, searchError = null, searched = false)
    }

    /** 重跑当前关键词的搜索（≥2 字才动）。 */
    fun retrySearch() {
        val s = _state.value.keyword.trim()
        if (s.length < 2) return
        searchJob?.cancel()
        searchJob = viewModelScope.launch { search(s) }
    }

    /**
     * Cancellation is rethrown so a superseded search leaves searching and the error untouched for
     * the newer search to set.
     */
    private suspend fun search(term: String) {
        _state.update { it.copy(searching = true, searchError = null) }
        try {
            val res = api.enterpriseSearch(term, 10)
            _state.update { it.copy(candidates = res.items, searching = false, searched = true) }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            _state.update { it.copy(searching = false, searchError = ErrorText.classify(e), searched = true) }
        }
    }

    /**
     * 选标的：换掉 seed，清空上一轮的对手结果、错误与加入结果；
     * 标的未盯防时默认勾选它，已盯防则不勾。
     */
    fun pick(item: EnterpriseSearchItem) {
        // Read before the update so the default selection reflects the roster as it is now.
        val followed = _state.value.isFollowed(item.name)
        _state.update {
            it.copy(
                seed = item,
                result = null,
                errorText = null,
                selected = if (!followed) setOf(item.name) else emptySet(),
                addedNames = emptyList(),
                failure = null,
            )
        }
    }

    /**
     * Unlike pick, this leaves addedNames and failure as they were.
     */
    fun clearSeed() = _state.update {
        it.copy(seed = null, result = null, errorText = null, selected = emptySet())
    }

    // ── 找对手 ──

    /** 本地预判找对手是否被门控；无需拦截时返回 null。 */
    private fun rivalsGate(): Gate? {
        // Entitlement is checked first; if the session has no rate entry for the feature, no gate
        // is shown.
        if (!session.can("asset:rivals:suggest")) {
            return Gate(MemberGateKind.NOT_ENTITLED, "找对手", null, null, false)
        }
        val rate = session.rate("asset:rivals:suggest") ?: return null
        // The session's own remaining count is preferred, and the rate's value is used only when
        // it returns null.
        val remaining = session.remaining("asset:rivals:suggest") ?: rate.remaining
        if (remaining > 0) return null
        // Period "total" is treated as a pool that never refills and is shown as slots full; any
        // other period is shown as a quota that resets.
        return if (rate.period == "total") {
            Gate(MemberGateKind.SLOTS_FULL, "找对手", rate.max, rate.period, manageable = false)
        } else {
            Gate(MemberGateKind.QUOTA_RESETS, "找对手", rate.max, rate.period, manageable = false)
        }
    }

    fun findRivals() {
        rivalsGate()?.let { showGate(it); return }
        loadRivals()
    }

    /** 按标的名查对手；成功后本地扣减一次配额，失败经 ErrorText.classify 显示行内错误。 */
    private fun loadRivals() {
        val value = _state.value
        val seed = value.seed ?: return
        val name = seed.name ?: return
        // The loading guard keeps a second tap from starting a parallel lookup.
        if (value.loading) return
        _state.update { it.copy(loading = true, errorText = null) }
        viewModelScope.launch {
            runCatching { api.rivalSuggest(name, 12) }
                .onSuccess { r ->
                    session.consumeLocal("asset:rivals:suggest")
                    _state.update { it.copy(loading = false, result = r) }
                }
                .onFailure { e ->
                    _state.update { it.copy(loading = false, errorText = ErrorText.classify(e)) }
                }
        }
    }

    fun toggle(name: String) {
        if (_state.value.isFollowed(name)) return // 已盯防的不能再勾选
        _state.update {
            it.copy(selected = if (name in it.selected) it.selected - name else it.selected + name)
        }
    }

    /** 全选/全不选对手：可加入的都已勾选时取消全部对手，否则补勾所有可加入的；已盯防的不参与。 */
    fun toggleAllRivals() {
        val s = _state.value
        val names = s.result?.rivals?.map { it.name } ?: return
        if (names.isEmpty()) return
        val addable = names.filterNot { s.isFollowed(it) }
        // Example: rivals A, B, C with B followed and selected {seed, A, C} counts as all checked,
        // so A, B and C are removed and the seed stays selected.
        val allChecked = addable.isNotEmpty() && addable.all { it in s.selected }
        _state.update {
            it.copy(selected = if (allChecked) it.selected - names.toSet() else it.selected + addable)
        }
    }

    /**
     * 把勾选项逐个加入盯防，[limitTo] 限制最多加入的个数。成功的从勾选中移除并记入 addedNames，
     * 首个失败记为 failure；全部失败且可映射时弹门控。有成功时回调 [onAdded]，最后刷新名单。
     */
    fun submit(limitTo: Int? = null, onAdded: () -> Unit) {
        val s = _state.value
        if (s.submitting) return
        // 按标的在前、对手结果的顺序排列，不在其中的排最后
        val order = listOfNotNull(s.seed?.name) + (s.result?.rivals?.map { it.name } ?: emptyList())
        // Example: order [seed, R1, R2] with selected {R2, X, seed} sorts to seed, R2, X, so a
        // limitTo cut drops names that are outside the result first.
        var names = s.selected.sortedBy { n -> order.indexOf(n).let { if (it < 0) Int.MAX_VALUE else it } }
        if (limitTo != null) names = names.take(limitTo)
        if (names.isEmpty()) return
        // submitting blocks re-entry until the coroutine finishes.
        _state.update { it.copy(submitting = true, failure = null) }

        viewModelScope.launch {
            val added = mutableListOf<String>()
            var firstError: Throwable? = null
            // Calls run one after another, and a failure does not stop the remaining names.
            for (n in names) {
                runCatching { api.subscribe(n) }
                    .onSuccess { added += n }
                    .onFailure { if (firstError == null) firstError = it }
            }
            val failure = firstError?.let { ErrorText.classify(it) }
            // A gate is raised only when nothing was added; on partial success the failure shows
            // inline and any existing gate is kept.
            _state.update {
                it.copy(
                    selected = it.selected - added.toSet(),
                    addedNames = added,
                    failure = failure,
                    submitting = false,
                    gate = if (added.isEmpty() && failure != null) gateOf(failure, "主体盯防", manageable = true) else it.gate,
                )
            }
            // onAdded runs before the roster reload, so the caller sees the state before the
            // refresh.
            if (added.isNotEmpty()) onAdded()
            reloadRoster()
        }
    }

    /** 把未开通/限流错误映射为门控；其它错误返回 null。 */
    private fun gateOf(k: ErrorKind, feature: String, manageable: Boolean): Gate? = when (k) {
        is ErrorKind.NotEntitled -> Gate(MemberGateKind.NOT_ENTITLED, feature, null, null, manageable)
        is ErrorKind.RateLimited -> if (k.period != null && k.period != "total")
            // Example: period "day" gives a resetting quota gate, while a null period or "total"
            // falls through to slots full.
            Gate(MemberGateKind.QUOTA_RESETS, feature, k.max, k.period, manageable)
        else Gate(MemberGateKind.SLOTS_FULL, feature, k.max, k.period, manageable)
        else -> null
    }

    /** 找对手错误对应的门控（不可管理）。 */
    fun rivalsGateOf(k: ErrorKind): Gate? = gateOf(k, "找对手", manageable = false)

    /**
     * Replaces any gate already showing.
     */
    fun showGate(g: Gate) = _state.update { it.copy(gate = g) }
    /** 弹出盯防位已满的门控（可管理）。 */
    fun openSlotsFullGate() = _state.update { it.copy(gate = Gate(MemberGateKind.SLOTS_FULL, "主体盯防", it.slotLimit, "total", manageable = true)) }
    /**
     * Clears only the dialog and leaves the selection and any errors as they are.
     */
    fun clearGate() = _state.update { it.copy(gate = null) }

    /** 重跑当前标的的找对手（不再做本地预判）。 */
    fun retryRivals() {
        // Goes straight to the lookup and still respects the seed, name and loading guards.
        loadRivals()
    }
}
