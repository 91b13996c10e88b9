/*
 * Loads one discovery node for an axis, code and scope, and tracks whether the matching tech range
 * is subscribed, publishing both through a single State flow. load fetches the node and maps a
 * failure to either a LoadGate or a Failure, never both, while a sequence counter drops results
 * from superseded loads. loadSubscribed and subscribe share the subscribed field, and subscribe
 * also fills subscribeNote and blocked, which clearSubscribeNote resets. A subscribe call is
 * ignored while the subscribing flag from an earlier call is still true.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.RosterSignal
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.DiscoveryNodeResponse
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.net.SocketTimeoutException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 节点仪表盘:加载发现节点数据,并维护该作用域的订阅状态。
 *   - 已订阅 / 409(已在名册) → 标记已订阅;
 *   - 未开通 / 限流 → 记录订阅被拦原因与配额上限。
 */
@HiltViewModel
class NodeDashboardViewModel @Inject constructor(
    private val api: ApiClient,
    private val rosterSignal: RosterSignal,
) : ViewModel() {

    /** 仪表盘硬门:未开通 → notEntitled=true;限流 → notEntitled=false 并带配额周期 period */
    data class LoadGate(val notEntitled: Boolean, val period: String?)

    /** 通用加载失败(网络/超时/鉴权过期/上游/兜底)→ 友好标题+说明+是否可重试;鉴权失效时不可重试。 */
    data class Failure(val title: String, val text: String, val retryable: Boolean)

    /** 订阅被拦原因:未开通 / 名册已满 */
    enum class Blocked { NOT_ENTITLED, SLOTS_FULL }

    /**
     * loading defaults to true, so the screen shows a loading state until the first load finishes.
     */
    data class State(
        val data: DiscoveryNodeResponse? = null,
        val loading: Boolean = true,
        val failure: Failure? = null,     // 通用加载失败
        val loadGate: LoadGate? = null,   // 仪表盘硬门,与 failure 互斥
        // 订阅状态:null=未知 / true=已订阅 / false=未订阅;subscribing=订阅请求进行中
        val subscribing: Boolean = false,
        val subscribed: Boolean? = null,
        // 订阅结果提示(409 或失败原因); null=无
        val subscribeNote: String? = null,
        // 订阅被后端拦截的原因(未开通 / 名册满)
        val blocked: Blocked? = null,
        val blockedMax: Int? = null, // 被拦时的配额上限
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * Each load takes the next number and its callbacks only write state if it is still the
     * latest. For example, load A gets 1 and load B gets 2, so when A's reply arrives loadSeq is 2
     * and A's result is dropped.
     */
    private var loadSeq = 0

    fun load(axis: String, code: String, dbScope: String) {
        // The old failure and gate are cleared, but data is kept, so the previous node stays
        // visible during a reload.
        _state.update { it.copy(loading = true, failure = null, loadGate = null) }
        val seq = ++loadSeq
        viewModelScope.launch {
            runCatching { api.discoveryNode(axis, code, dbScope) }
                .onSuccess { r -> if (seq == loadSeq) _state.update { it.copy(data = r, loading = false) } }
                .onFailure { t ->
                    if (seq != loadSeq) return@onFailure
                    // The not-entitled check comes first, so an error that matches both checks
                    // yields notEntitled=true.
                    val gate = when {
                        t is ApiError && t.isNotEntitled() -> LoadGate(true, null)
                        t is ApiError && t.isRateLimited() -> LoadGate(false, t.quotaPeriod)
                        else -> null
                    }
                    // A failure is built only when no gate was chosen, which keeps the two fields
                    // exclusive.
                    _state.update {
                        it.copy(loading = false, loadGate = gate, failure = if (gate != null) null else classifyFailure(t))
                    }
                }
        }
    }

    /** 按异常类型映射加载失败的友好文案(不显原始 HTTP 码);鉴权失效时不可重试。 */
    private fun classifyFailure(t: Throwable): Failure = when {
        // SocketTimeoutException is a subclass of IOException, so this branch must come first or
        // timeouts would show as no network.
        t is SocketTimeoutException -> Failure("连接超时", "网络较慢，请稍后重试", true)
        t is IOException -> Failure("网络未连接", "请检查网络连接后重试", true)
        t is ApiError && t.isUnauthorized() -> Failure("登录已失效", "请重新登录后继续", retryable = false)
        t is ApiError && t.isNotEntitled() -> Failure("需要升级会员", "升级会员后即可使用该功能", true)
        t is ApiError && t.isUpstream() -> Failure("服务繁忙", "请稍后重试", true)
        else -> Failure("出错了", ErrorText.of(t), true)
    }

    /** 拉取订阅清单,判定该 tech 范围是否已订阅。 */
    fun loadSubscribed(taxonomy: String, code: String) {
        viewModelScope.launch {
            // A range counts as subscribed only if dimension is "tech" and both taxonomy and code
            // match. A failed fetch leaves subscribed unchanged.
            runCatching { api.subscriptions() }.onSuccess { list ->
                val done = list.items.any { it.dimension == "tech" && it.target.taxonomy == taxonomy && it.target.code == code }
                _state.update { it.copy(subscribed = done) }
            }
            // 失败时不改订阅状态
        }
    }

    /** 订阅该 tech 范围:成功或 409(已在名册)时标记已订阅、通知名册刷新并回调 onDone;未开通/限流时记录拦截原因。 */
    fun subscribe(name: String, taxonomy: String, code: String, level: Int, onDone: () -> Unit = {}) {
        // This guard is checked before the flag is set, so a repeated tap while a request is in
        // flight does nothing.
        if (_state.value.subscribing) return
        _state.update { it.copy(subscribing = true, subscribeNote = null, blocked = null) }
        viewModelScope.launch {
            runCatching { api.subscribeTech(name, taxonomy, code, level) }
                .onSuccess {
                    _state.update { it.copy(subscribed = true, subscribing = false) }
                    // The signal is bumped only after the state shows subscribed, and onDone runs
                    // last.
                    rosterSignal.bump()
                    onDone()
                }
                .onFailure { t ->
                    _state.update { cur ->
                        when {
                            // A 409 takes the same path as success, and it also sets a note
                            // telling the user the range was already in the roster.
                            t is ApiError && t.httpStatus == 409 -> { // 已在名册=等同订阅成功
                                rosterSignal.bump()
                                onDone()
                                cur.copy(subscribed = true, subscribing = false,
                                    subscribeNote = "这个范围已经在你的盯防名册里了。")
                            }
                            // quotaMax is copied so the UI can show the limit next to the block
                            // reason.
                            t is ApiError && t.isNotEntitled() ->
                                cur.copy(subscribing = false, blocked = Blocked.NOT_ENTITLED, blockedMax = t.quotaMax)
                            t is ApiError && t.isRateLimited() ->
                                cur.copy(subscribing = false, blocked = Blocked.SLOTS_FULL, blockedMax = t.quotaMax)
                            else -> cur.copy(subscribing = false, subscribeNote = ErrorText.of(t))
                        }
                    }
                }
        }
    }

    /**
     * Dismisses both the note and the block reason together.
     */
    fun clearSubscribeNote() = _state.update { it.copy(subscribeNote = null, blocked = null) }
}
