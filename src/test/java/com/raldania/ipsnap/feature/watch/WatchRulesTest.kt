/*
 * Tests watch logic below the UI: AssetQuickFilter matching as a pure function, and WatchViewModel
 * against a StubServer reached through the ipsnap.server property. watchModel signs a fresh svip
 * user in on the app's own AppStack and returns the user id with a view model. Each test seeds
 * subscriptions and notifications straight into the backend, then calls reload or a mutation.
 * settle pumps the main looper until the state predicate holds. Failures are forced by rerouting
 * the subscription endpoints to 500 replies.
 */
package com.raldania.ipsnap.feature.watch

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.core.RosterSignal
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.generated.model.Favorite
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.StubServer
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Watch rules: my patents' quick filters, pulse order, optimistic alerts and unsubscribe. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WatchRulesTest {
    /**
     * Set during construction, before any AppStack is built in watchModel; JUnit makes a new
     * instance, and so a new server, for each test.
     */
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }

    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    /**
     * Only maturity and status vary between calls; every other field stays constant across these
     * tests.
     */
    private fun fav(maturity: String?, status: String? = null) = Favorite(
        id = "f", patentAn = "CN1", pid = "p", title = null, patentType = null, legalStatus = null, filedDate = null,
        note = null, createdAt = "", ipcMain = null, statusCode = status, applicant = null, inventorSeq = null,
        estimatedMaturityDate = maturity,
    )

    @Test fun quickFiltersMatchByExpiryAndStatusGroup() {
        val today = LocalDate.of(2026, 3, 1)
        // The status group lookup is passed in, so 10, 20 and 30 map to groups here and any other
        // code, such as 99, has none.
        val group = { code: String? -> mapOf("10" to "active", "20" to "lapsed", "30" to "pending")[code] }
        fun hits(f: Favorite) = AssetQuickFilter.entries.filter { it.matches(f, today, group) }
        // Worked window: a maturity on the reference day counts as expiring, as does one 90 days
        // later, while 91 days later matches nothing.
        assertEquals(listOf(AssetQuickFilter.EXPIRING), hits(fav("20260301"))) // day 0 is expiring, not overdue
        assertEquals(listOf(AssetQuickFilter.EXPIRING), hits(fav("20260530"))) // day 90
        assertEquals(emptyList<AssetQuickFilter>(), hits(fav("20260531")))
        // A maturity one day in the past is EXPIRED, and status 10 adds ACTIVE; the list follows
        // enum order because it filters entries.
        assertEquals(listOf(AssetQuickFilter.EXPIRED, AssetQuickFilter.ACTIVE), hits(fav("20260228", "10")))
        // An impossible month and a dashed format both match no expiry filter rather than
        // throwing.
        assertEquals(emptyList<AssetQuickFilter>(), hits(fav("20261301"))) // no such date
        assertEquals(emptyList<AssetQuickFilter>(), hits(fav("2026-03-01"))) // not compact
        // Without a maturity date only the status group decides.
        assertEquals(listOf(AssetQuickFilter.PENDING), hits(fav(null, "30")))
        assertEquals(emptyList<AssetQuickFilter>(), hits(fav(null, "99")))
    }

    /** A signed-in svip user's WatchViewModel on the app's own stack. */
    private fun watchModel(): Pair<String, WatchViewModel> {
        val app = AppStack(RuntimeEnvironment.getApplication())
        val userId = runBlocking {
            app.auth.signInAs(server, "13700009753")
        }
        server.backend.markPaid(userId, "svip")
        return userId to WatchViewModel(app.api, DictionaryStore(app.api), RosterSignal())
    }

    private fun settle(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            // idle runs whatever is due now without moving time forward; the sleep gives network
            // threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(true, done())
    }

    /**
     * Subscribes the user to an entity by name; these subscriptions become the rivals the view
     * model ranks.
     */
    private fun watch(userId: String, name: String) = server.backend.watch.subscribe(userId, buildJsonObject {
        put("name", name)
        put("dimension", "entity")
        putJsonObject("target") { put("name", name) }
    })

    @Test fun rivalsSortByPulseDeltaWithTiesInRosterOrder() {
        val (userId, vm) = watchModel()
        listOf("甲", "乙", "丙", "丁", "戊").forEach { watch(userId, it) }
        // Pulse sums payload.delta over the latest notifications per entity; 引证 outranks 周报.
        server.backend.notify(userId, "weekly_digest", "t", "b", "丙", buildJsonObject { put("delta", 2.0) })
        server.backend.notify(userId, "cited_by_competitor", "t", "b", "丙", buildJsonObject { put("delta", 3.0) })
        server.backend.notify(userId, "transferred", "t", "b", "丁", buildJsonObject { put("delta", 1.0) })
        server.backend.notify(userId, "granted", "t", "b", "乙", buildJsonObject { put("delta", -1.0) })
        vm.reload()
        settle { vm.state.value.hasLoaded && !vm.state.value.loading }
        val s = vm.state.value
        assertEquals(listOf("丙", "丁", "甲", "戊", "乙"), s.rivals.map { it.name })
        assertEquals(5.0, s.pulse.getValue("丙").delta, 0.0)
        assertEquals(WatchViewModel.RosterEvent.CITATION, s.pulse.getValue("丙").event)
        assertEquals(WatchViewModel.RosterEvent.TRANSFER, s.pulse.getValue("丁").event)
        // Five subscriptions fill five of ten slots.
        assertEquals(listOf(5, 10), listOf(s.slotUsed, s.slotLimit))
    }

    @Test fun failedAlertsRollBackAndFailedUnsubscribeReloads() {
        val (userId, vm) = watchModel()
        watch(userId, "甲")
        vm.reload()
        settle { vm.state.value.subscriptions.size == 1 }
        val id = vm.state.value.subscriptions.single().id

        vm.setAlerts(id, AlertLevel.new_patent)
        // The first wait checks the backend stored the level; the next checks the state shows it.
        settle { server.backend.watch.subs.getValue(userId).single().alerts == "new_patent" }
        settle { vm.state.value.subscriptions.single().notify.alerts == "new_patent" }

        server.route("PATCH", "/functions/v1/app-api/subscriptions/.*") { StubServer.apiError(500, "internal_error", "down") }
        // PATCH now fails, so the optimistic change to off must roll back to new_patent once
        // errorText is set.
        vm.setAlerts(id, AlertLevel.off)
        settle { vm.state.value.errorText != null }
        assertEquals("new_patent", vm.state.value.subscriptions.single().notify.alerts)

        server.route("DELETE", "/functions/v1/app-api/subscriptions/.*") { StubServer.apiError(500, "internal_error", "down") }
        vm.unsubscribe(id)
        assertEquals(0, vm.state.value.subscriptions.size) // optimistic
        // The failed DELETE leads to a reload that brings the subscription back; waiting for
        // loading to end avoids reading mid-reload.
        settle { vm.state.value.subscriptions.size == 1 && !vm.state.value.loading }
        // The backend still holds the subscription, matching what the reload shows.
        assertNotNull(server.backend.watch.subs.getValue(userId).singleOrNull())
    }
}
