/*
 * Tracks which enterprises the user follows on the detail page and switches follow state through
 * the subscriptions API. ensureLoaded, reload and reloadNow fetch the roster rows, and adopt
 * stores them in items while deriving followedKeys and slots into the StateFlow. toggleFollow
 * flips the keys in the state first, calls subscribe or unsubscribe, then reports a FollowOutcome
 * or rolls the keys back. watchGate reads the same slots and rows to decide whether a new follow
 * is allowed. The busy flag stops a second toggle from starting while one is running.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.WatchRosterItem
import com.raldania.ipsnap.data.entityDisplayName
import com.raldania.ipsnap.generated.model.WatchSlots
import com.raldania.ipsnap.ui.components.MemberGateKind
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 详情页企业关注状态的 ViewModel。关注集合来自 `api.subscriptions()` 返回的
 * entity 维度行；判定键同时包含展示名键与完整键。
 *
 * 取关时在本地缓存的行里按展示名查 id；查不到就重新加载一次，不重试。
 */
class EnterpriseDetailViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    /**
     * followedKeys holds both nameKey and key for each followed row, but isFollowed tests only
     * ref.key.
     */
    data class State(
        val followedKeys: Set<String> = emptySet(),
        val slots: WatchSlots? = null,
        val busy: Boolean = false,
    ) {
        fun isFollowed(ref: EnterpriseRef) = followedKeys.contains(ref.key)
    }

    sealed interface FollowOutcome {
        data class Done(val isFollowed: Boolean) : FollowOutcome
        data class Blocked(val kind: MemberGateKind, val max: Int?, val period: String?) : FollowOutcome
        data class Failed(val text: String) : FollowOutcome
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /** 最近一次加载到的关注行；取关时从中查 id。 */
    private var items: List<WatchRosterItem> = emptyList()
    /**
     * Set before the launch, so repeated calls while a fetch is running don't start a second one.
     */
    private var loaded = false

    fun ensureLoaded() {
        if (loaded) return
        loaded = true
        viewModelScope.launch {
            runCatching { api.subscriptions() }
                .onSuccess { adopt(it.items, it.slots) }
                .onFailure { loaded = false }   // 详情页：下次出现时重试
        }
    }

    /**
     * Clears loaded so a fetch starts even after a successful load; a fetch already running is not
     * cancelled.
     */
    fun reload() {
        loaded = false
        ensureLoaded()
    }

    /** 会员门禁——先查权限，再查额度。 */
    fun watchGate(session: Session): MemberGateKind? {
        if (!session.can("watch:entity")) return MemberGateKind.NOT_ENTITLED
        val limit = _state.value.slots?.entity?.limit ?: return null   // null = 加载前不阻断
        // 已用数取服务端计数与本地 entity 行数中的较大者
        val used = maxOf(_state.value.slots?.entity?.used ?: 0, entityRows().size)
        // Example: the server reports 3 used, 4 entity rows are cached and the limit is 4, so used
        // is 4 and the result is SLOTS_FULL.
        return if (used >= limit) MemberGateKind.SLOTS_FULL else null
    }

    fun slotLimit(): Int? = _state.value.slots?.entity?.limit

    /** 先乐观更新本地状态，再请求服务端；失败时回滚。 */
    suspend fun toggleFollow(ref: EnterpriseRef): FollowOutcome {
        // An empty ref leaves state and busy untouched.
        if (ref.isEmpty) return FollowOutcome.Done(false)
        // A second call during a toggle changes nothing and returns the current, possibly
        // optimistic, state.
        if (_state.value.busy) return FollowOutcome.Done(_state.value.isFollowed(ref))
        val was = _state.value.isFollowed(ref)
        // Following adds both keys and unfollowing removes both, so the UI changes before the
        // server answers.
        _state.update { it.copy(busy = true, followedKeys = it.followedKeys.flip(ref, !was)) }
        return try {
            if (was) {
                val item = entityRows().firstOrNull {
                    EnterpriseRef.normalized(it.entityDisplayName) ==
                        EnterpriseRef.normalized(ref.name)
                } ?: run {
                    // 缓存里找不到对应行：重新加载后按最新状态返回
                    _state.update { it.copy(followedKeys = it.followedKeys.flip(ref, was)) }
                    reloadNow()
                    return FollowOutcome.Done(_state.value.isFollowed(ref))
                }
                val r = api.unsubscribe(item.id)
                // Drops the removed row locally instead of refetching, and takes the slot counts
                // from the unsubscribe response.
                adopt(items.filterNot { it.id == item.id }, r.slots)
                FollowOutcome.Done(false)
            } else {
                api.subscribe(ref.name, ref.creditCode)
                reloadNow()   // 刷新缓存，之后取关才能查到 id
                FollowOutcome.Done(true)
            }
        } catch (t: Throwable) {
            // 409：服务端已有这条关注，按已关注处理
            if (!was && t is ApiError && t.httpStatus == 409) {
                // The optimistic keys stay in place; finally still clears busy.
                return FollowOutcome.Done(true)
            }
            // Flipping with was restores both keys to their state before the toggle.
            _state.update { it.copy(followedKeys = it.followedKeys.flip(ref, was)) }
            when {
                t is ApiError && t.isNotEntitled() ->
                    FollowOutcome.Blocked(MemberGateKind.NOT_ENTITLED, null, null)
                // A quota period of "total" maps to SLOTS_FULL; any other value, null included,
                // maps to QUOTA_RESETS.
                t is ApiError && t.isRateLimited() ->
                    FollowOutcome.Blocked(
                        if (t.quotaPeriod == "total") MemberGateKind.SLOTS_FULL else MemberGateKind.QUOTA_RESETS,
                        t.quotaMax, t.quotaPeriod,
                    )
                else -> FollowOutcome.Failed(ErrorText.of(t))
            }
        } finally {
            // Runs on every exit, including the early returns for a missing row and for 409.
            _state.update { it.copy(busy = false) }
        }
    }

    /**
     * A failed fetch is ignored, leaving items and state unchanged, and loaded is not touched.
     */
    private suspend fun reloadNow() {
        runCatching { api.subscriptions() }.onSuccess { adopt(it.items, it.slots) }
    }

    /**
     * followedKeys is replaced entirely, so any optimistic flip gives way to what the rows say.
     */
    private fun adopt(rows: List<WatchRosterItem>, slots: WatchSlots?) {
        items = rows
        _state.update { it.copy(followedKeys = followKeys(rows), slots = slots) }
    }

    private fun entityRows() = items.filter { it.dimension == "entity" }

    /**
     * Rows of other dimensions are skipped; each entity row adds two keys, so n rows give at most
     * 2n keys.
     */
    private fun followKeys(rows: List<WatchRosterItem>): Set<String> =
        rows.filter { it.dimension == "entity" }
            .flatMap {
                val ref = EnterpriseRef.of(it.entityDisplayName, it.target.usccode)
                listOf(ref.nameKey, ref.key)
            }
            .toSet()

    /**
     * Adding a key already present or removing one that is absent leaves the set unchanged.
     */
    private fun Set<String>.flip(ref: EnterpriseRef, on: Boolean): Set<String> =
        if (on) this + ref.key + ref.nameKey else this - ref.key - ref.nameKey
}
