/*
 * Keeps news, banner and to-do blocks in one state flow and loads each block separately, so one
 * failed request leaves the others intact. Loaders skip a block that is already loading, and load,
 * refresh and refreshIfStale launch them concurrently. resetPrivate clears the login-only to-dos,
 * and a timestamp throttles refreshIfStale. News briefs are grouped under day labels in the order
 * each label first appears.
 */
package com.raldania.ipsnap.feature.home

import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.AssetTodo
import com.raldania.ipsnap.generated.model.AssetTodoCounts
import com.raldania.ipsnap.generated.model.HomeBanner
import com.raldania.ipsnap.generated.model.NewsBrief

import java.time.OffsetDateTime
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** 按发布日期分组。 */
fun newsGroups(briefs: List<NewsBrief>): List<NewsGroup> =
    briefs.groupBy { newsDateLabel(it.pubdate) }.map { NewsGroup(it.key, it.value) }

/** `p.pubdate` → 日期分组标签。 */
fun newsDateLabel(raw: String?): String {
    // Null or empty input gets the fixed unknown-date label.
    if (raw.isNullOrEmpty()) return "未知日期"
    val dt = runCatching { OffsetDateTime.parse(raw) }.getOrNull()
    if (dt != null) return "${dt.year}年${dt.monthValue}月${dt.dayOfMonth}日"
    // Otherwise the first ten characters must split on dashes into three parts with a numeric
    // month and day. toIntOrNull drops leading zeros from month and day, while the year is copied
    // as written.
    if (raw.length >= 10) {
        val parts = raw.take(10).split("-")
        val m = parts.getOrNull(1)?.toIntOrNull()
        val d = parts.getOrNull(2)?.toIntOrNull()
        if (parts.size == 3 && m != null && d != null) return "${parts[0]}年${m}月${d}日"
    }
    // Any other text, including strings under ten characters, becomes its own group label
    // unchanged.
    return raw
}

/**
 * 主页数据:并发拉取资讯/Banner/待办,**任一失败不连累其它板块**。
 * 资讯 + Banner + 待办(仅登录后)。
 *
 * 主页是单例;每个板块各自带 loading/loaded/error,加载中再次请求则跳过。
 *
 * ★ 登录态边界:登录私密数据(待办)
 *   — ① 游客不请求 ② 以未登录调用 [load] 即清空 ③ 登录态变为未登录时丢弃旧缓存。
 * ★ 前台刷新节流:[refreshIfStale] 60s 内已刷新整屏则跳过,避免每次返回主页都重拉。
 */
@Singleton
class HomeStore @Inject constructor(
    private val api: ApiClient,
    session: Session,
) {
    /**
     * SupervisorJob keeps one failed child from cancelling this scope, and the scope itself is
     * never cancelled.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var lastRefreshedAt: Long? = null

    private companion object {
        /** 距上次整屏刷新多久内 [refreshIfStale] 跳过重拉。 */
        private const val STALE_AFTER_MS = 60_000L
    }

    init {
        // 登录态变化(去重、跳过首个值)且变为未登录时,丢弃登录私密数据。
        scope.launch {  // App 级单例,不取消
            // drop(1) skips the first value after collection starts, so only a later change to
            // logged-out clears the to-dos.
            session.state.map { it.isLoggedIn() }.distinctUntilChanged().drop(1).collect { loggedIn ->
                if (!loggedIn) resetPrivate()
            }
        }
    }

    /**
     * Items stay visible during a reload. loaded is set by a successful load (for banners, by any
     * completed load) and is kept after later failures.
     */
    data class Block<out T>(
        val items: List<T> = emptyList(),
        val loading: Boolean = false,
        val loaded: Boolean = false,
        val error: String? = null,
    )

    data class UiState(
        val todos: Block<AssetTodo> = Block(),
        val todoCounts: AssetTodoCounts? = null,
        val banners: Block<HomeBanner> = Block(),
        val news: Block<NewsBrief> = Block(),
    )

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    suspend fun loadNews() {
        if (_uiState.value.news.loading) return
        _uiState.update { it.copy(news = it.news.copy(loading = true, error = null)) }
        /**
         * On failure the previous items are kept and only error is set. On success the whole block
         * is replaced, which also clears error.
         */
        runCatching { api.newsBriefs(50) }
            .onSuccess { page -> _uiState.update { it.copy(news = Block(page.items, loading = false, loaded = true)) } }
            .onFailure { e -> _uiState.update { it.copy(news = it.news.copy(loading = false, error = ErrorText.of(e))) } }
    }

    suspend fun loadBanners() {
        if (_uiState.value.banners.loading) return
        _uiState.update { it.copy(banners = it.banners.copy(loading = true)) }
        // Any exception yields an empty list, which is still marked loaded and carries no error.
        val banners = runCatching { api.homeBanners().items }.getOrDefault(emptyList())
        _uiState.update { it.copy(banners = Block(banners, loading = false, loaded = true)) }
    }

    suspend fun loadTodos() {
        if (_uiState.value.todos.loading) return
        _uiState.update { it.copy(todos = it.todos.copy(loading = true, error = null)) }
        // Counts are replaced together with the items, and a failure leaves both as they were.
        runCatching { api.assetTodos() }
            .onSuccess { r -> _uiState.update { it.copy(todos = Block(r.items, loading = false, loaded = true), todoCounts = r.counts) } }
            .onFailure { e ->
                _uiState.update { it.copy(todos = it.todos.copy(loading = false, error = ErrorText.of(e))) }
            }
    }

    /** 首屏:各板块独立并发、已加载的跳过、未登录丢弃私密待办;coroutineScope 等齐全部板块。 */
    suspend fun load(loggedIn: Boolean): Unit = coroutineScope {
        // Clearing first means a guest never sees to-dos left from an earlier session.
        if (!loggedIn) resetPrivate() // ★
        // News and to-dos load only until their first success, while banners load on every call.
        // coroutineScope waits for all launched children.
        launch { if (!_uiState.value.news.loaded) loadNews() }
        launch { loadBanners() }
        if (loggedIn) launch { if (!_uiState.value.todos.loaded) loadTodos() }
    }

    /** 强制整屏刷新:并发重拉,全部完成后记录刷新时间。 */
    suspend fun refresh(loggedIn: Boolean) {
        coroutineScope {
            launch { loadNews() }
            launch { loadBanners() }
            if (loggedIn) launch { loadTodos() }
        }
        // The time is recorded even when a block was skipped as already loading or failed, because
        // each loader catches its own errors.
        lastRefreshedAt = System.currentTimeMillis()
    }

    /**
     * 前台刷新:60s 内已刷新一次整屏则跳过,否则重拉。
     */
    suspend fun refreshIfStale(loggedIn: Boolean) {
        val last = lastRefreshedAt
        // Example: last refresh at 1_000_000 ms. At 1_050_000 the gap of 50_000 is under 60_000,
        // so the call returns. At 1_060_000 the gap equals the limit, so refresh runs.
        if (last != null && System.currentTimeMillis() - last < STALE_AFTER_MS) return
        refresh(loggedIn)
    }

    /** 清空登录私密数据(待办)+重置刷新时钟。 */
    fun resetPrivate() {
        _uiState.update { it.copy(todos = Block(), todoCounts = null) }
        // Null makes the next refreshIfStale reload at once, for example after a logout.
        lastRefreshedAt = null
    }
}
