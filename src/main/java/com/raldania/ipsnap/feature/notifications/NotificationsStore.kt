/*
 * Keeps the notification list and the unread count in one StateFlow for the UI to read. load
 * replaces the list with the first page. loadMore appends further pages, using the offset kept in
 * nextFrom. markRead and markAllRead change local state first, then call the API, and undo the
 * change if the call fails. A collector started at construction clears everything when the session
 * moves to logged out. All work runs in one scope on Dispatchers.Main.immediate.
 */
package com.raldania.ipsnap.feature.notifications

import android.os.SystemClock
import android.util.Log
import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.Notification
import java.io.IOException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * 通知状态：未读数 [State.unreadCount] 与列表统一从这里读。
 *
 * - [load] 整列表刷新
 * - [loadMore] from-offset 分页（PAGE_SIZE=50）
 * - [markRead] / [markAllRead] 乐观更新 + 失败回滚
 */
class NotificationsStore(
    private val api: ApiClient,
    session: Session,
) {
    data class State(
        val items: List<Notification> = emptyList(),
        val unreadCount: Int = 0,
        val loading: Boolean = false,
        val loadingMore: Boolean = false,
        val hasMore: Boolean = false,
        val failure: Failure? = null,
        /** 整列表拉取是否已完成过（无论成功失败）。 */
        val hasLoaded: Boolean = false,
    ) {
        /**
         * Counts only items already loaded, so it can be lower than the server's unreadCount when
         * unread system items sit on pages not yet fetched.
         */
        val systemUnreadCount: Int
            get() = items.count { it.type in IntelVerbCatalog.systemVerbs && !it.read }
    }

    /**
     * 错误信息：标题 + 说明。
     * [retryable] 登录失效时为 false，需要重新登录而不是重试。
     */
    data class Failure(
        val title: String,
        val text: String,
        val retryable: Boolean,
    )

    companion object {
        /**
         * Also sets the hasMore threshold: a page of 50 items leaves hasMore true, and a page of
         * 49 sets it false.
         */
        private const val PAGE_SIZE = 50
        // list 60 秒内不重复拉
        private const val STALE_AFTER_MS = 60_000L
        private const val TAG = "Notifications"
    }

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * SupervisorJob keeps one failed child, such as a mark call, from cancelling the others,
     * including the logout collector.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * Server offset for the next loadMore. It is 50 after a full first page and 100 after one full
     * extra page.
     */
    private var nextFrom = 0
    private var lastLoadedAt: Long? = null
    /**
     * Tracks only load, so reset cancels an in-flight refresh but not loadMore or the mark
     * requests.
     */
    private var loadJob: Job? = null

    init {
        // 登出 → 清空本地状态
        scope.launch {
            // drop(1) skips the login state current at construction, so only a later change to
            // logged out triggers reset.
            session.state.map { it.isLoggedIn }
                .distinctUntilChanged()
                .drop(1)
                .collect { isLoggedIn -> if (!isLoggedIn) reset() }
        }
    }

    /** 60s 内已拉过直接跳过。 */
    fun ensureLoaded() {
        val last = lastLoadedAt
        // elapsedRealtime is not affected by wall-clock changes. With a load at 10_000, a call at
        // 65_000 is skipped and a call at 71_000 reloads. A failed load never sets lastLoadedAt,
        // so the next call retries.
        if (last != null && SystemClock.elapsedRealtime() - last < STALE_AFTER_MS) return
        load()
    }

    fun load() {
        // loading is set synchronously before the launch, so a second call made meanwhile returns
        // here.
        if (_state.value.loading) return
        _state.update { it.copy(loading = true) }
        loadJob = scope.launch {
            try {
                val resp = api.notifications(from = 0, size = PAGE_SIZE)
                // Restarts paging after the refreshed first page, dropping the offset of any pages
                // appended earlier.
                nextFrom = resp.items.size
                lastLoadedAt = SystemClock.elapsedRealtime()
                _state.update {
                    it.copy(
                        items = resp.items,
                        unreadCount = resp.unreadCount,
                        loading = false,
                        hasMore = resp.items.size >= PAGE_SIZE,
                        failure = null,
                        hasLoaded = true,
                    )
                }
            } catch (ce: CancellationException) {
                // 取消时不写 failure，保留上次内容
                _state.update { it.copy(loading = false) }
                // Rethrown so the coroutine ends as cancelled instead of being treated as a
                // failure.
                throw ce
            } catch (t: Throwable) {
                Log.w(TAG, "load failed", t)
                // 列表为空时转成 Failure 展示；已有内容则保留 items 和原 failure
                _state.update { prev ->
                    prev.copy(
                        loading = false,
                        failure = if (prev.items.isEmpty()) classify(t) else prev.failure,
                        hasLoaded = true,
                    )
                }
            }
        }
    }

    /** 滑到底分页：loading / loadingMore 期间不触发。 */
    fun loadMore() {
        val s = _state.value
        // Blocks paging while load runs, so a page is never appended to a list that is about to be
        // replaced.
        if (s.loading || s.loadingMore || !s.hasMore) return
        _state.update { it.copy(loadingMore = true) }
        scope.launch {
            try {
                val resp = api.notifications(from = nextFrom, size = PAGE_SIZE)
                // Advances by the raw page size, not the deduplicated count, so the offset follows
                // server positions.
                nextFrom += resp.items.size
                _state.update { st ->
                    val seen = HashSet(st.items.map { it.id })
                    // seen.add returns false for ids already present, which drops repeats from
                    // earlier pages and within this page.
                    val appended = resp.items.filter { seen.add(it.id) }   // 去重兜一下
                    st.copy(
                        items = st.items + appended,
                        unreadCount = resp.unreadCount,
                        loadingMore = false,
                        hasMore = resp.items.size >= PAGE_SIZE,
                    )
                }
            } catch (ce: CancellationException) {
                _state.update { it.copy(loadingMore = false) }
                throw ce
            } catch (t: Throwable) {
                Log.w(TAG, "loadMore failed", t)
                // No failure is recorded and hasMore is unchanged, so the next scroll to the
                // bottom retries.
                _state.update { it.copy(loadingMore = false) }
            }
        }
    }

    fun markRead(id: String) {
        val target = _state.value.items.firstOrNull { it.id == id } ?: return
        // An unknown id or an item already read sends no request and leaves the count unchanged.
        if (target.read) return
        // 乐观：先改本地，失败再回滚
        _state.update { st ->
            st.copy(
                items = st.items.map { if (it.id == id) it.copy(read = true) else it },
                unreadCount = (st.unreadCount - 1).coerceAtLeast(0),
            )
        }
        scope.launch {
            try {
                api.markNotificationRead(id)
            } catch (t: Throwable) {
                Log.w(TAG, "markRead failed, rolling back", t)
                // Adds one to the current count, which may have been replaced by a load since the
                // optimistic step.
                _state.update { st ->
                    st.copy(
                        items = st.items.map { if (it.id == id) it.copy(read = false) else it },
                        unreadCount = st.unreadCount + 1,
                    )
                }
            }
        }
    }

    fun markAllRead() {
        val prevUnread = _state.value.unreadCount
        // all is true on an empty list, so with no items loaded no request is sent even when
        // unreadCount is above zero.
        if (_state.value.items.all { it.read }) return
        // Keyed by id, so rollback restores only items present now, and items appended later keep
        // their current value.
        val prevSnapshotReads = _state.value.items.associate { it.id to it.read }
        _state.update { st ->
            st.copy(items = st.items.map { it.copy(read = true) }, unreadCount = 0)
        }
        scope.launch {
            try {
                api.markNotificationRead(null)
            } catch (t: Throwable) {
                Log.w(TAG, "markAllRead failed, rolling back", t)
                // Restores the count captured before the optimistic step, overwriting any change
                // made in between.
                _state.update { st ->
                    st.copy(
                        items = st.items.map { it.copy(read = prevSnapshotReads[it.id] ?: it.read) },
                        unreadCount = prevUnread,
                    )
                }
            }
        }
    }

    fun reset() {
        // Cancelled first so a pending response cannot write the previous list into the cleared
        // state.
        loadJob?.cancel()
        nextFrom = 0
        lastLoadedAt = null
        _state.value = State()
    }

    /** 错误分类：网络/超时/401/上游/其他。 */
    private fun classify(t: Throwable): Failure {
        val apiErr = t as? ApiError
        val (title, text) = when {
            // Checked before IOException because SocketTimeoutException is a subclass of it and
            // would otherwise be shown as not connected.
            t is SocketTimeoutException -> "连接超时" to "网络较慢，请稍后重试"
            t is IOException -> "网络未连接" to "请检查网络连接后重试"
            apiErr?.isUnauthorized == true -> "登录已失效" to "请重新登录后继续"
            apiErr?.isUpstream == true -> "服务繁忙" to "请稍后重试"
            else -> "出错了" to ErrorText.of(t)
        }
        // Only an unauthorized ApiError is non-retryable, and every other error stays retryable.
        return Failure(title, text, retryable = apiErr?.isUnauthorized != true)
    }
}
