/*
 * Tests the notification rules without UI. The pure filter NotificationsViewModel.visibleItems is
 * checked on hand-built Notification lists. NotificationsStore and RecommendFollowViewModel are
 * checked against a StubServer that each test instance starts. Store tests sign in through
 * AppStack, seed notices on the server backend, build the store, call its methods and poll its
 * state with `until`. Failures are injected by rerouting an endpoint with server.route before the
 * call under test, and tearDown closes the server and clears the URL property.
 */
package com.raldania.ipsnap.feature.notifications

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.di.AppModule
import com.raldania.ipsnap.feature.notifications.NotificationsViewModel.Scope
import com.raldania.ipsnap.generated.model.Notification
import com.raldania.ipsnap.generated.model.NotificationPayload
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.Backend
import com.raldania.ipsnap.stubs.Catalog
import com.raldania.ipsnap.stubs.StubServer
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Rules of the notification center: scope/entity/category filtering, paging, rollback, failures; suggested follows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NotificationsRulesTest {
    /**
     * JUnit builds a new instance for each test method, so every test gets its own server. The URL
     * property is set before any AppStack in the test is created.
     */
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }

    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    /**
     * Only id, type and org vary; the org goes both into the org field and into the payload's
     * orgname, and every item starts unread.
     */
    private fun n(id: String, type: String, org: String? = null) =
        Notification(id, type, org, "t", "b", NotificationPayload(orgname = org), false, "")

    @Test fun scopeEntityAndCategoryFilters() {
        val items = listOf(
            n("1", "granted", "甲 公司"), n("2", "lapsed", "甲公司　"), n("3", "transferred", "乙公司"),
            n("4", "report_ready"), n("5", "weekly_digest", "甲公司"), n("6", "unknown_verb", "ABC Ltd"),
        )
        // Mapping back to ids makes each assertion check order as well as membership.
        fun ids(scope: Scope, category: IntelVerbCatalog.Category? = null, entity: String? = null) =
            NotificationsViewModel.visibleItems(items, scope, category, entity).map { it.id }

        assertEquals(listOf("1", "2", "3", "4", "5", "6"), ids(Scope.ALL))
        // Unknown verbs count as intel; digests are in neither intel nor system.
        assertEquals(listOf("1", "2", "3", "6"), ids(Scope.INTEL))
        assertEquals(listOf("4"), ids(Scope.SYSTEM))
        // Org names match without half/full-width spaces and case; a blank entity filters nothing.
        assertEquals(listOf("1", "2"), ids(Scope.INTEL, entity = " 甲公司"))
        assertEquals(listOf("6"), ids(Scope.INTEL, entity = "abcltd"))
        assertEquals(listOf("1", "2", "3", "6"), ids(Scope.INTEL, entity = "　"))
        // Of the two 甲公司 intel items, only the lapsed one (2) is in SURVIVAL, so the granted one
        // (1) drops out.
        assertEquals(listOf("2"), ids(Scope.INTEL, IntelVerbCatalog.Category.SURVIVAL, "甲公司"))
        // The category applies to the intel scope only.
        assertEquals(listOf("1", "2", "5"), ids(Scope.ALL, IntelVerbCatalog.Category.SURVIVAL, "甲公司"))
    }

    /** A signed-in store over the stubs server, with [count] notifications one minute apart (n0 newest). */
    private fun signedInStore(count: Int): Pair<NotificationsStore, List<Backend.Notice>> {
        val app = AppStack(RuntimeEnvironment.getApplication())
        // didAuthenticate runs inside the same block as the sign-in, so the session holds the user
        // before the store is built from it.
        val userId = runBlocking {
            app.auth.signInAs(server, "13900007777").also { app.session.didAuthenticate() }
        }
        val now = Instant.now()
        val notices = (0 until count).map {
            // Notice i is stamped 60·i seconds before now: with 120 notices, n0 is the newest and
            // n119 is 119 minutes old.
            server.backend.notify(userId, "granted", "t", "n$it", createdAt = now.minusSeconds(60L * it))
        }
        // The notices come back with the store so tests can read their server-side read flags.
        return AppModule.provideNotificationsStore(app.api, app.session) to notices
    }

    /**
     * Polls for up to 10 seconds and throws IllegalStateException("timed out") past that. Each
     * round idles the main looper so posted work runs, then sleeps 10 ms so work on other threads
     * can progress.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * With 120 notices the pages hold 50, 100 and then 120 items. The third page brings only 20,
     * which is short, so hasMore turns false.
     */
    @Test fun pagesByFiftyNewestFirstUntilShortPage() {
        val (store, _) = signedInStore(120)
        store.load()
        until { store.state.value.hasLoaded }
        assertEquals(50, store.state.value.items.size)
        assertEquals("n0", store.state.value.items.first().body)
        assertTrue(store.state.value.hasMore)
        store.loadMore()
        until { !store.state.value.loadingMore }
        assertEquals(100, store.state.value.items.size)
        store.loadMore()
        until { !store.state.value.loadingMore }
        val s = store.state.value
        assertEquals((0 until 120).map { "n$it" }, s.items.map { it.body })
        // None of the 120 seeded notices has been read, so the unread count is the full 120.
        assertEquals(listOf(false, 120), listOf(s.hasMore, s.unreadCount))
        store.loadMore() // no more pages: nothing starts
        // No load starts here, so the check needs no waiting.
        assertFalse(store.state.value.loadingMore)
    }

    @Test fun markAllReadRollsBackWhenServerFails() {
        val (store, notices) = signedInStore(3)
        store.load()
        until { store.state.value.hasLoaded }
        store.markRead(notices[0].id)
        // The test waits for the server's flag, not the local state, so the later rollback starts
        // from a confirmed read.
        until { notices[0].read }
        assertEquals(2, store.state.value.unreadCount)
        // This 503 reply is installed only after markRead has succeeded.
        server.route("POST", "/functions/v1/app-api/notifications/read") { StubServer.apiError(503, "upstream_error", "x") }
        store.markAllRead()
        assertEquals(0, store.state.value.unreadCount) // optimistic
        // The rollback restores 2, not 3, because n0 was already read on the server before the
        // failing call.
        until { store.state.value.unreadCount == 2 }
        assertEquals(listOf(true, false, false), store.state.value.items.map { it.read })
        assertFalse(notices[1].read)
    }

    @Test fun failedFirstLoadIsRetryableUnlessSignedOut() {
        val (store, _) = signedInStore(0)
        server.route("GET", "/functions/v1/app-api/notifications") { StubServer.apiError(503, "upstream_error", "x") }
        store.load()
        until { store.state.value.hasLoaded }
        // A 503 upstream_error becomes a retryable Failure with fixed Chinese texts.
        assertEquals(NotificationsStore.Failure("服务繁忙", "请稍后重试", true), store.state.value.failure)
        server.route("GET", "/functions/v1/app-api/notifications") { StubServer.apiError(401, "unauthorized", "x") }
        store.load()
        // hasLoaded is already true from the first load, so this waits on loading instead.
        until { !store.state.value.loading }
        // A 401 reply yields a failure that is not retryable.
        assertEquals(false, store.state.value.failure?.retryable)
    }

    @Test fun recommendationsFallBackToAssetRanking() {
        // No sign-in happens here; this view model only needs the api.
        val api = AppStack(RuntimeEnvironment.getApplication()).api
        // Whatever the rankings route answers elsewhere, here the high-impact board fails.
        server.route("GET", "/functions/v1/app-api/discovery/rankings") { StubServer.apiError(503, "upstream_error", "x") }
        val vm = RecommendFollowViewModel(api)
        vm.load()
        until { !vm.state.value.loading }
        // The expected patent count per org is computed with Catalog.norm on both names, the same
        // normalisation the assertions rely on.
        val owned = server.catalog.orgs.associate { org ->
            org.name to server.catalog.patents.count { p -> p.owners.any { Catalog.norm(it) == Catalog.norm(org.name) } }
        }
        val ui = vm.state.value
        assertEquals(RecommendFollowViewModel.Source.ASSETS_FALLBACK, ui.source)
        // The list holds at most 12 orgs, and only orgs that own at least one patent.
        assertEquals(minOf(12, owned.count { it.value > 0 }), ui.items.size)
        assertEquals(owned.values.max(), owned.getValue(ui.items.first()))
        // The items must come in non-increasing order of owned patents.
        assertEquals(ui.items.map { owned.getValue(it) }.sortedDescending(), ui.items.map { owned.getValue(it) })

        // Both rankings failing leaves an empty list with no source.
        server.route("GET", "/functions/v1/app-api/public/enterprise-assets-ranking") { StubServer.apiError(503, "upstream_error", "x") }
        // A new view model is used because the first one has already loaded its state.
        val none = RecommendFollowViewModel(api).apply { load() }
        until { !none.state.value.loading }
        assertEquals(RecommendFollowViewModel.State(emptyList(), null, false), none.state.value)
    }
}
