/*
 * Holds the watch screen's state: subscriptions split by dimension into three tabs, favorites,
 * slot quotas, a per-entity pulse built from recent notifications, and weekly digests fetched on
 * demand. reload fetches subscriptions, favorites and pulse in parallel and merges them into one
 * StateFlow, keeping the old value for any part that fails. The init block reruns reload whenever
 * the roster signal version changes. Edits update state optimistically, then call the API and
 * either apply the server result, restore a snapshot, or reload. Digest fetches use two in-memory
 * name sets to skip duplicates and earlier failures, and reload clears the failure set.
 */
package com.raldania.ipsnap.feature.watch

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.data.WatchRosterNotify
import com.raldania.ipsnap.data.getEntityDisplayName
import com.raldania.ipsnap.generated.model.Favorite
import com.raldania.ipsnap.generated.model.WatchSlots
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlin.collections.IndexedValue
import kotlin.comparisons.thenBy

import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.update

/**
 * 监控工作台 —— 三 Tab：主体（entity，按脉冲排序）、专利（patent）、领域（tech）。
 * 脉冲靠 push 通知历史按 entity_name 与订阅的 display_name 对应得来。
 */
@HiltViewModel
class WatchViewModel @Inject constructor(
    private val api: ApiClient,
    val dictionaries: com.raldania.ipsnap.data.DictionaryStore,
    private val rosterSignal: com.raldania.ipsnap.core.RosterSignal,
) : ViewModel() {

    init {
        // 榜单在别处变了 → 这里静默重拉（drop(1) 跳过订阅时的当前值）。
        viewModelScope.launch {
            // Every later emission triggers a full reload, which also clears digestMissed.
            rosterSignal.version.drop(1).collect { reload() }
        }
    }

    /**
     * The tab lists are getters, so they are recomputed on every read and never stored. rivals
     * looks up the pulse by getEntityDisplayName, and a missing entry counts as 0.0. For example,
     * A(0), B(3.5), C(3.5) in that order becomes B, C, A.
     */
    data class State(
        val tab: Tab = Tab.RIVALS,
        val subscriptions: List<WatchRosterItem> = emptyList(),
        val favorites: List<Favorite> = emptyList(),
        val slots: WatchSlots? = null,
        val loading: Boolean = false,
        val errorText: String? = null,
        val favoritesError: String? = null,
        val dictVersion: Int = 0,
        val pulse: Map<String, Pulse> = emptyMap(),
        /** display_name → 周报（VM 侧 cache）。拉取失败的不存进来。 */
        val digests: Map<String, WeeklyDigestResponse> = emptyMap(),
        /** 首次 reload 完成后才置 true —— 用来区分「尚未加载」和「零订阅」。 */
        val hasLoaded: Boolean = false,
    ) {
        /** 全部主体 = entity 订阅，按脉冲强度（Δ）降序，Δ 相同保持原序。 */
        val rivals: List<WatchRosterItem> get() = subscriptions
            .filter { it.dimension == "entity" }
            .withIndex()
            .sortedWith(compareByDescending<IndexedValue<WatchRosterItem>>
                { pulse[getEntityDisplayName(it.value)]?.delta ?: 0.0 }
                .thenBy { it.index })
            .map { it.value }
        val domains: List<WatchRosterItem> get() = subscriptions.filter { it.dimension == "tech" }
        val patents: List<WatchRosterItem> get() = subscriptions.filter { it.dimension == "patent" }

        /** 当前 Tab 的名额占用 —— 服务端 slots 与本地列表条数取大。 */
        val slotUsed: Int get() = when (tab) {
            // If the server reports 2 used but the local list holds 3, the result is 3. If slots
            // is null, the result is the list size.
            Tab.RIVALS -> maxOf(slots?.entity?.used ?: 0, rivals.size)
            Tab.DOMAINS -> maxOf(slots?.domain?.used ?: 0, domains.size)
            Tab.PATENTS -> maxOf(slots?.patent?.used ?: 0, patents.size)
        }
        /**
         * This is null until slots has loaded, or when the server gives no quota for that
         * dimension.
         */
        val slotLimit: Int? get() = when (tab) {
            Tab.RIVALS -> slots?.entity?.limit
            Tab.DOMAINS -> slots?.domain?.limit
            Tab.PATENTS -> slots?.patent?.limit
        }
        /**
         * This checks all dimensions, not just the current tab. Combine it with hasLoaded to tell
         * a real empty roster apart from one that has not loaded yet.
         */
        fun isEmpty(): Boolean = subscriptions.isEmpty()
    }

    /** 主体行脉冲 —— 由 push 通知历史汇总得来。Δ 为近 50 条通知的增量合计，event 为最优先的事件类型。 */
    data class Pulse(val total: Double? = null, val delta: Double = 0.0, val event: RosterEvent? = null)

    /**
     * The enum is declared in the order RIVALS, PATENTS, DOMAINS, and the title is the tab label.
     */
    enum class Tab(val title: String) { RIVALS("主体"), PATENTS("专利"), DOMAINS("领域") }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /** in-flight 去重：同 display_name 不并发拉两次 digest。 */
    private val digestInFlight = mutableSetOf<String>()
    /** 拉过但失败的 display_name 不再重试，直到下次 reload 清空。 */
    private val digestMissed = mutableSetOf<String>()

    /** 一条通知 type → 可展示的人话标签（只给"人该注意"的事件，其余返 null）。 */
    private fun rosterEvent(verb: String?): RosterEvent? = when {
        // Any type that is not listed gets no event label, so it does not affect Pulse.event.
        verb == null -> null
        verb == "weekly_digest" -> RosterEvent.DIGEST
        verb == "cited_by_competitor" -> RosterEvent.CITATION
        // 所有权类 verb → 一律记作流转。
        verb in IntelVerbCatalog.verbs(IntelVerbCatalog.Category.OWNERSHIP) -> RosterEvent.TRANSFER
        else -> null
    }

    /** 懒加载某主体的周报。已拉 / in-flight / 上次 miss 跳过。 */
    fun ensureDigest(name: String) {
        if (name.isBlank()) return
        if (name in _state.value.digests) return
        if (name in digestInFlight) return
        if (name in digestMissed) return
        // The name is marked before launching, so a second call made before the fetch finishes
        // returns at the in-flight check. Both sets are plain mutable sets, touched only from this
        // ViewModel's main-thread calls and viewModelScope coroutines.
        digestInFlight += name
        viewModelScope.launch {
            // An exception and a null result are treated the same way: the name goes into
            // digestMissed.
            val fetched = runCatching { api.weeklyDigest(name) }.getOrNull()
            digestInFlight -= name
            if (fetched != null) {
                _state.update { it.copy(digests = it.digests + (name to fetched)) }
            } else {
                // 任何失败都当「无周报」—— 下次 reload 时再试。
                digestMissed += name
            }
        }
    }

    fun loadOnce() {
        // This is a no-op once the first load has finished or while a load is running. Calling
        // reload directly skips this guard.
        if (_state.value.hasLoaded || _state.value.loading) return
        reload()
    }

    fun reload() {
        _state.update { it.copy(loading = true) }
        // 刷新说明用户要看新状态 —— 清掉 miss 名单让懒拉能重试。
        digestMissed.clear()
        viewModelScope.launch {
            // Each request is wrapped in runCatching inside its async, so one failure neither
            // cancels the others nor the launching coroutine.
            val subsDef = async { runCatching { api.subscriptions() } }
            val favsDef = async { runCatching { api.favorites() } }
            val pulseDef = async { runCatching { loadPulse() } }
            val subs = subsDef.await()
            val favs = favsDef.await()
            val pulse = pulseDef.await()
            // errorText and favoritesError go back to null when their request succeeds. A pulse
            // failure only keeps the old pulse and shows no message.
            _state.update { s -> s.copy(
                loading = false,
                // 失败保留旧数据（刷新时别把列表冲掉变空）。
                subscriptions = subs.getOrNull()?.items ?: s.subscriptions,
                slots = subs.getOrNull()?.slots ?: s.slots,
                favorites = favs.getOrNull()?.items ?: s.favorites,
                errorText = subs.exceptionOrNull()?.let { ErrorText.of(it) },
                favoritesError = favs.exceptionOrNull()?.let { ErrorText.of(it) },
                pulse = pulse.getOrNull() ?: s.pulse,
                hasLoaded = true,
            ) }
        }
    }

    /** 扫近 50 条 push 通知，按 entity_name 汇总 total / Δ / 事件 —— 谁最近在动。 */
    private suspend fun loadPulse(): Map<String, Pulse> {
        // Only the first 50 notifications are read, so older activity adds nothing to delta.
        val events = api.notifications(0, 50).items
        val agg = HashMap<String, Pulse>()
        for (n in events) {
            // Notifications with no entity name, or a blank one, are skipped.
            val key = n.entityName ?: continue
            if (key.isBlank()) continue
            val cur = agg[key] ?: Pulse()
            // Example: two notifications for X, the first with total 10, delta 2 and type
            // cited_by_competitor, the second with total 8, delta 1 and type weekly_digest. The
            // result is total 10, delta 3 and event CITATION.
            val ev = rosterEvent(n.type)
            // total 取首条带值的 payload.total；delta 累加各条 payload.delta；
            // event 取 ordinal 最小的一种（引证 > 流转 > 周报）。
            agg[key] = Pulse(
                total = cur.total ?: n.payload.total,
                delta = cur.delta + (n.payload.delta ?: 0.0),
                event = listOfNotNull(cur.event, ev).minByOrNull { it.ordinal },
            )
        }
        // The map is keyed by entity_name, and rivals looks keys up by display name. A name that
        // does not match gives that row delta 0.0 and no event.
        return agg
    }

    /** 主体行脉冲上标注的事件类型，声明序即优先级：引证 > 流转 > 周报。Pulse.event 用 minByOrNull 取排在前的。 */
    enum class RosterEvent(val label: String) { CITATION("引证"), TRANSFER("流转"), DIGEST("周报") }

    /** 词典按需拉，已有则不重拉。拉完 bump dictVersion 触发列表重组。 */
    fun ensureDictionaries() {
        // A null value means the dictionaries are not loaded. dictVersion is bumped only if load
        // actually produced a value.
        if (dictionaries.value != null) return
        viewModelScope.launch {
            dictionaries.load()
            if (dictionaries.value != null) {
                _state.update { it.copy(dictVersion = it.dictVersion + 1) }
            }
        }
    }

    /** 乐观删除一个收藏（按 pid 定位，下标由 VM 取），失败回滚。 */
    fun removeFavorite(pid: String) {
        // The index is captured before removal so that a rollback can put the row back where it
        // was.
        val idx = _state.value.favorites.indexOfFirst { it.pid == pid }
        if (idx < 0) return
        val row = _state.value.favorites[idx]
        _state.update { it.copy(favorites = it.favorites.filter { f -> f.pid != pid }) }
        viewModelScope.launch {
            val result = runCatching { api.deleteFavorite(pid) }
            result.exceptionOrNull()?.let { e ->
                _state.update {
                    val list = it.favorites.toMutableList()
                    // If the list shrank in the meantime, the index is clamped. For example, idx 5
                    // with 3 rows left inserts the row at 3, the end. On success nothing more
                    // happens, and the row stays removed.
                    list.add(idx.coerceAtMost(list.size), row)
                    it.copy(favorites = list, favoritesError = ErrorText.of(e))
                }
            }
        }
    }

    /**
     * Only the tab changes, and slotUsed and slotLimit follow it.
     */
    fun setTab(t: Tab) { _state.update { it.copy(tab = t) } }

    /** 取消订阅 —— 乐观删除；成功后用服务端返回的 slots 更新名额，失败则整体重拉。 */
    fun unsubscribe(id: String) {
        // This runs without checking that the id exists. On failure, reload restores the list from
        // the server and sets errorText if that fetch also fails.
        _state.update { it.copy(subscriptions = it.subscriptions.filterNot { s -> s.id == id }) }
        viewModelScope.launch {
            runCatching { api.unsubscribe(id) }
                .onSuccess { r -> _state.update { it.copy(slots = r.slots) } }
                .onFailure { reload() }
        }
    }

    /** 乐观改某条订阅的推送档位 —— UI 立即反映，失败回滚到改前快照 + errorText。 */
    fun setAlerts(id: String, level: com.raldania.ipsnap.generated.model.AlertLevel) {
        // The whole list is snapshotted, so a rollback also undoes any other subscription changes
        // made while the request was pending.
        val snapshot = _state.value.subscriptions
        if (snapshot.none { it.id == id }) return  // stale：行已被删
        _state.update { s ->
            s.copy(subscriptions = s.subscriptions.map {
                // Only notify.alerts changes, and it is stored as the level's wire value.
                if (it.id != id) it else it.copy(notify = it.notify.copy(alerts = level.value))
            })
        }
        viewModelScope.launch {
            runCatching { api.setSubscriptionAlerts(id, level) }
                .onSuccess { r ->
                    // 服务端返的是权威值，覆盖乐观值
                    _state.update { s -> s.copy(subscriptions = s.subscriptions.map {
                        // The server's item replaces the local one whole, not just its alerts
                        // field.
                        if (it.id == id) r else it
                    }) }
                }
                .onFailure { e ->
                    _state.update { it.copy(subscriptions = snapshot, errorText = ErrorText.of(e)) }
                }
        }
    }

}
