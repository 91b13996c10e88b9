/*
 * Drives the report landing screen for one report kind, from search-as-you-type through subject
 * selection, report generation, status polling and PDF link retrieval. A single MutableStateFlow
 * holds all screen state; each public method updates it with copy, and the host reads the
 * StateFlow. start must run first, because suggest, generate and remember return early while kind
 * is null. Generation submits the selected subject, then polls in the same coroutine until a
 * terminal status, a phase change or the attempt cap. One-shot fields such as downloadUrl, toast
 * and purchaseNeeded stay set until the host calls the matching consume or dismiss method.
 */
package com.raldania.ipsnap.feature.reports

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.generated.model.ReportPrice
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 报告生成落地页状态机 —— 专利报告 / 企业报告 共用。
 *
 * ## 流程
 *   1. [start] 绑定报告类型，加载字典并拉取单价表。
 *   2. 输入防抖 400ms → 按报告类型分流联想：
 *        - PATENT → 专利 typeahead
 *        - ENTITY → 企业 search
 *      无权限 → `suggestLocked`（不当报错、不阻断生成）；未登录给固定文案；其他错误转文案。
 *   3. 单条结果自动选中；多条需点选。
 *   4. **生成**：只提交选中标的 → 可能返回 **402**（需购买）。
 *      **[generating] 重入守卫防双击重复提交**。
 *   5. **生成-轮询**：[poll] 每 2s 查一次状态，最多 150 次；
 *      ready → [Phase.Ready]；failed → [Phase.Failed]；generating 继续轮询；单次查询失败静默继续。
 *   6. **查看 PDF**：[openReadyReport] 取签名直链写入 `downloadUrl`，由宿主打开；失败给 toast。
 *   7. 「最近搜索」本地存 [AppPrefs]（按报告类型），最多 6 条。
 */
class ReportLandingViewModel @Inject constructor(
    private val api: ApiClient,
    private val prefs: AppPrefs,
    val dictionaries: DictionaryStore,
) : ViewModel() {

    /**
     * Result of the latest suggestion round; Hits and Empty carry no data because the hit lists
     * live in State.
     */
    sealed interface Suggest {
        data object Idle : Suggest
        data object Hits : Suggest
        data object Empty : Suggest
        data class Failed(val message: String) : Suggest
    }

    /**
     * Immutable snapshot of the screen; every change goes through _state.update with copy, so
     * fields not named in a copy keep their previous values.
     */
    data class State(
        /** 报告单价表。 */
        val prices: List<ReportPrice> = emptyList(),
        // —— typeahead ——
        val suggesting: Boolean = false,
        val patentHits: List<PatentSummary> = emptyList(),
        val entityHits: List<String> = emptyList(),
        /** 联想无权限 → 仅锁定联想；生成仍可点。 */
        val suggestLocked: Boolean = false,
        /** 本轮联想结果（命中 / 无果 / 失败），驱动下拉框占位。 */
        val outcome: Suggest = Suggest.Idle,
        // —— 选中的标的 ——
        val selectedPatent: PatentSummary? = null,
        val selectedEntity: String? = null,
        // —— 生成体 —— 报告类型由 ViewModel.kind 决定，不随用户输入变化。
        // —— 生成-轮询状态机 ——
        val phase: Phase = Phase.Idle,
        /** 无权限生成时需解锁的功能名。 */
        val gateFeature: String? = null,
        /** 本地「最近搜索」（仅当前类型）。 */
        val recents: List<String> = emptyList(),
        /** 报告下载直链 —— 一次性，消费后清空。 */
        val downloadUrl: String? = null,
        val fetchingPdf: Boolean = false,
        /** 一次性文案 toast。 */
        val toast: String? = null,
        /** 生成返回 402 时置位，提示去购买；一次性信号。 */
        val purchaseNeeded: Boolean = false,
    ) {
        /** 是否已选定标的。 */
        val hasSelection: Boolean get() = selectedPatent != null || selectedEntity != null

        /** 标的展示名：企业名称，否则专利标题。 */
        val subjectLabel: String? get() = selectedEntity ?: selectedPatent?.title
    }

    /**
     * Generation lifecycle; Generating and Ready carry the reportId that poll and openReadyReport
     * match against.
     */
    sealed interface Phase {
        data object Idle : Phase

        /** 生成请求已提交，轮询中。 */
        data class Generating(val reportId: String) : Phase

        /** 生成完成：报告 ID + 展示用文件名；查看 PDF 单独拿签名链。 */
        data class Ready(val reportId: String, val fileName: String) : Phase

        /** 生成失败（文案可为空）。 */
        data class Failed(val message: String?) : Phase
    }

    /**
     * The single source of truth; only this class writes it, and the host sees it read-only
     * through state.
     */
    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Holds the pending or running suggestion coroutine so a newer query or a clear can cancel it.
     */
    private var suggestJob: Job? = null
    /**
     * Null until start runs; suggest, generate and remember do nothing while it is null.
     */
    private var kind: ReportKind? = null

    /** 绑定报告类型（只生效一次），并加载字典与单价。 */
    fun start(kind: ReportKind) {
        // Later calls, for example after a configuration change, keep the first kind and do not
        // reload.
        if (this.kind != null) return
        this.kind = kind
        // Recents are stored per kind.code, so each report kind shows its own list.
        _state.update { it.copy(recents = prefs.reportRecents(kind.code)) }
        viewModelScope.launch { dictionaries.load() }
        viewModelScope.launch {
            // A failed price request is swallowed, so prices stays empty and price and listPrice
            // return null.
            val r = runCatching { api.reportPrices() }.getOrNull() ?: return@launch
            _state.update { it.copy(prices = r.items) }
        }
    }

    /**
     * Only the exact tier "svip" maps to its own audience; any other tier, for example "vip",
     * falls back to "standard".
     */
    private fun audienceFor(tier: String): String = if (tier == "svip") "svip" else "standard"

    /**
     * Returns the first price row matching kind, platform and derived audience; for example,
     * price("patent", "svip") needs a row with platform "default" and audience "svip".
     */
    private fun row(kind: String, tier: String, platform: String): ReportPrice? {
        val audience = audienceFor(tier)
        return _state.value.prices.firstOrNull {
            it.reportKind == kind && it.platform == platform && it.audience == audience
        }
    }

    /** 按报告类型 + 会员档位取 platform=='default' 的单价；未知 → null。 */
    fun price(kind: String, tier: String): Double? = row(kind, tier, "default")?.price

    /**
     * 按报告类型 + platform=='default' + audience=='standard' 取第一条单价；未找到 → null。
     */
    fun listPrice(kind: String): Double? =
        (
            _state.value.prices
                .firstOrNull { it.reportKind == kind && it.platform == "default" && it.audience == "standard" }
                ?: _state.value.prices
                    .firstOrNull { it.reportKind == kind && it.platform == "default" && it.audience == "standard" }
            )?.price

    /**
     * 输入防抖 400ms，随后联想；单条结果自动选中。
     * 已选定标的或输入过短时不联想，清空候选。
     */
    fun onQueryChange(raw: String) {
        val q = raw.trim()
        // Cancelling first means only the latest keystroke can produce results; a cancelled run
        // resets suggesting in suggest's CancellationException branch.
        suggestJob?.cancel()
        // Once a subject is selected, further typing does not search; a query like "a" clears the
        // hits, while "ab" is long enough to search.
        if (_state.value.hasSelection || q.length < 2) {
            _state.update { it.copy(patentHits = emptyList(), entityHits = emptyList(), outcome = Suggest.Idle) }
            return
        }
        suggestJob = viewModelScope.launch {
            // Each keystroke cancels during this wait, so the network is hit only after input
            // stays unchanged for 400ms.
            delay(400)
            suggest(q)
            // Runs after suggest has written the new hit list, so it sees this round's results.
            selectSoleHit()
        }
    }

    /** 用户主动重试联想，不需再打字触发。 */
    fun retrySuggest(raw: String) {
        // Unlike onQueryChange, retry skips the debounce and the hasSelection check, but keeps the
        // two-character minimum.
        val q = raw.trim()
        if (q.length < 2) return
        suggestJob?.cancel()
        suggestJob = viewModelScope.launch {
            suggest(q)
            selectSoleHit()
        }
    }

    /** 按报告类型分流联想：PATENT→专利 typeahead；ENTITY→企业 search。 */
    private suspend fun suggest(q: String) {
        val kind = this.kind ?: return
        _state.update { it.copy(suggesting = true) }
        try {
            when (kind) {
                ReportKind.PATENT -> {
                    // At most 10 patent hits are requested; a successful call also clears a
                    // previous suggestLocked.
                    val hits = api.patentTypeahead(q, 10).items
                    _state.update {
                        it.copy(
                            suggesting = false,
                            patentHits = hits,
                            suggestLocked = false,
                            outcome = if (hits.isEmpty()) Suggest.Empty else Suggest.Hits,
                        )
                    }
                }
                ReportKind.ENTITY -> {
                    // Only the enterprise names are kept, so selection and recents work with plain
                    // strings.
                    val hits = api.enterpriseSearch(q, 10).items.map { it.name }
                    _state.update {
                        it.copy(
                            suggesting = false,
                            entityHits = hits,
                            suggestLocked = false,
                            outcome = if (hits.isEmpty()) Suggest.Empty else Suggest.Hits,
                        )
                    }
                }
            }
        } catch (ce: CancellationException) {
            // 取消不是用户可见结果：只复位 suggesting，不改 outcome，再重抛。
            _state.update { it.copy(suggesting = false) }
            throw ce
        } catch (e: Exception) {
            // Exceptions that are not ApiError go straight to the generic ErrorText branch.
            val err = e as? ApiError
            when {
                // A missing entitlement locks suggestions without an error message and leaves the
                // existing hit lists as they were.
                err != null && err.isNotEntitled() -> _state.update {
                    it.copy(suggesting = false, suggestLocked = true, outcome = Suggest.Idle)
                }
                err != null && err.isUnauthorized() -> _state.update {
                    it.copy(suggesting = false, outcome = Suggest.Failed("登录状态已失效，请重新登录后再试"))
                }
                else -> _state.update { it.copy(suggesting = false, outcome = Suggest.Failed(ErrorText.of(e))) }
            }
        }
    }

    /** 单条结果自动选中；多条需点选。 */
    private fun selectSoleHit() {
        val s = _state.value
        when (kind) {
            // singleOrNull yields null for zero hits or two or more, so only exactly one hit is
            // auto-selected.
            ReportKind.PATENT -> s.patentHits.singleOrNull()?.let { select(it) }
            ReportKind.ENTITY -> s.entityHits.singleOrNull()?.let { select(it) }
            null -> Unit
        }
    }

    /** 选中专利联想结果作为标的。 */
    fun select(p: PatentSummary) {
        // Resetting phase to Idle also makes an in-flight poll stop at its next tick.
        _state.update {
            it.copy(
                selectedPatent = p,
                selectedEntity = null,
                patentHits = emptyList(),
                outcome = Suggest.Idle,
                phase = Phase.Idle,
            )
        }
        // The recents key prefers the first publication number, then the first application number,
        // then the title; remember skips the value if it is blank after trimming.
        remember(p.pubNumber.firstOrNull() ?: p.appNumber.firstOrNull() ?: p.title ?: "")
    }

    /** 选中企业名称联想结果作为标的。 */
    fun select(name: String) {
        _state.update {
            it.copy(
                selectedEntity = name,
                selectedPatent = null,
                entityHits = emptyList(),
                outcome = Suggest.Idle,
                phase = Phase.Idle,
            )
        }
        remember(name)
    }

    /** 重选标的（丢弃已选，回到查询态）。 */
    fun clearSelection() {
        // Hit lists are kept here, while clearQueryState also empties them.
        _state.update {
            it.copy(
                selectedPatent = null,
                selectedEntity = null,
                outcome = Suggest.Idle,
                phase = Phase.Idle,
            )
        }
    }

    /** 清掉联想候选与选中状态。 */
    fun clearQueryState() {
        // Cancelling stops a pending suggestion from refilling the hits right after they are
        // cleared.
        suggestJob?.cancel()
        _state.update {
            it.copy(
                patentHits = emptyList(),
                entityHits = emptyList(),
                outcome = Suggest.Idle,
                selectedPatent = null,
                selectedEntity = null,
                phase = Phase.Idle,
            )
        }
    }

    /** 生成体目标串：专利取 pid，否则取企业名称；未选定 null。 */
    private fun generateTarget(): String? =
        _state.value.selectedPatent?.pid ?: _state.value.selectedEntity

    /** 消费「需购买」一次性信号。 */
    fun consumePurchaseNeeded() {
        _state.update { it.copy(purchaseNeeded = false) }
    }

    /**
     * 生成：按 kind 的报告类型提交选中标的，成功后轮询状态。
     * **[generating] 重入守卫防双击重复提交**。
     */
    fun generate() {
        // Generation needs both a bound kind and a selected subject; otherwise the tap is ignored.
        val k = kind ?: return
        val target = generateTarget() ?: return
        // The flag covers the gap before phase becomes Generating, and phase covers polling after
        // a configuration change leaves the flag unchanged.
        if (generating || _state.value.phase is Phase.Generating) return
        generating = true
        // Clears a gate left by an earlier entitlement failure before retrying.
        _state.update { it.copy(gateFeature = null) }
        viewModelScope.launch {
            try {
                // Target is the selected patent's pid, or else the enterprise name.
                val r = api.generateReport(k.type, target)
                _state.update { it.copy(phase = Phase.Generating(r.reportId)) }
                // poll runs inside this coroutine, so generating stays true until polling ends.
                poll(r.reportId)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                val err = e as? ApiError
                when {
                    // A 402 is checked before the entitlement check and returns phase to Idle, so
                    // the user can retry after buying.
                    err != null && err.httpStatus == 402 -> _state.update {
                        it.copy(phase = Phase.Idle, purchaseNeeded = true)
                    }
                    // gateFeature tells the host which feature to offer unlocking; dismissGate
                    // clears it.
                    err != null && err.isNotEntitled() -> _state.update {
                        it.copy(phase = Phase.Failed(null), gateFeature = k.gateFeature)
                    }
                    err != null && err.isUnauthorized() -> _state.update {
                        it.copy(phase = Phase.Failed("登录状态已失效，请重新登录后再试"))
                    }
                    else -> _state.update { it.copy(phase = Phase.Failed(ErrorText.of(e))) }
                }
            } finally {
                // Runs on success, failure and cancellation, so the guard cannot stay stuck.
                generating = false
            }
        }
    }

    // —— 生成-轮询 ——
    private var generating = false

    private suspend fun poll(id: String) {
        // Up to 150 attempts at 2s each gives about 300s before a timeout.
        repeat(POLL_MAX_ATTEMPTS) {
            // The wait comes before each query, so the first status check happens 2s after
            // submission.
            delay(POLL_INTERVAL_MS)
            val phase = _state.value.phase
            // Stops quietly if the user reselected, cleared or started another report; because
            // repeat is inline, this return leaves poll, so no timeout message is written.
            if (phase !is Phase.Generating || phase.reportId != id) return
            // A failed status request still uses up one attempt.
            val r = runCatching { api.reportStatus(id) }.getOrNull()
            if (r != null) {
                when (r.genStatus) {
                    ReportGenStatus.READY -> {
                        // A null or blank file name falls back to the default display name.
                        val fileName = r.fileName?.takeIf { it.isNotBlank() } ?: "报告.pdf"
                        _state.update { it.copy(phase = Phase.Ready(id, fileName)) }
                        return
                    }
                    ReportGenStatus.FAILED -> {
                        _state.update {
                            it.copy(phase = Phase.Failed("生成失败，本次未扣额度 —— 可直接重试。"))
                        }
                        return
                    }
                    ReportGenStatus.GENERATING -> Unit  // 继续轮询
                }
            }
            // 单次状态查询失败 → 静默继续，到上限判超时。
        }
        // Reached only when all attempts finish without a ready or failed status.
        _state.update {
            it.copy(phase = Phase.Failed("生成时间超出预期，稍后可在「我的报告」里查看结果。"))
        }
    }

    /**
     * 查看 PDF：取报告的签名直链写入 downloadUrl，由宿主打开；失败则给 toast。
     */
    fun openReadyReport() {
        // Only valid in the Ready phase, which supplies the reportId.
        val ready = _state.value.phase as? Phase.Ready ?: return
        // Ignores repeated taps while a link request is already running.
        if (_state.value.fetchingPdf) return
        _state.update { it.copy(fetchingPdf = true) }
        viewModelScope.launch {
            // The signed URL is fetched on each tap; the host opens it and then calls
            // consumeDownloadUrl.
            runCatching { api.reportDownloadUrl(ready.reportId) }.onSuccess { url ->
                _state.update { it.copy(downloadUrl = url.signedUrl, fetchingPdf = false) }
            }.onFailure { e ->
                _state.update { it.copy(fetchingPdf = false, toast = ErrorText.of(e)) }
            }
        }
    }

    /** 消费一次性 downloadUrl（宿主打开后调用，避免重复跳转）。 */
    fun consumeDownloadUrl() {
        _state.update { it.copy(downloadUrl = null) }
    }

    /**
     * Clears the one-shot toast after the host has shown it.
     */
    fun dismissToast() = _state.update { it.copy(toast = null) }

    fun dismissGate() = _state.update { it.copy(gateFeature = null) }

    // —— 本地「最近搜索」（按报告类型存 prefs，最多 6 条，新的在前）——
    private fun remember(text: String) {
        val k = kind ?: return
        val t = text.trim()
        if (t.isEmpty()) return
        // The newest entry goes first, duplicates are removed, and the list is capped at six; for
        // example, [A,B,C,D,E,F] plus C gives [C,A,B,D,E,F], and plus G gives [G,A,B,C,D,E].
        val kept = (listOf(t) + _state.value.recents.filter { it != t }).take(6)
        // Persisting before updating state keeps prefs in step with what start reloads next time.
        prefs.setReportRecents(k.code, kept)
        _state.update { it.copy(recents = kept) }
    }

    companion object {
        /** 轮询间隔 2s。 */
        private const val POLL_INTERVAL_MS = 2_000L
        /** 最大轮询次数 150×2s ≈ 5min，超出判超时。 */
        private const val POLL_MAX_ATTEMPTS = 150
    }
}
