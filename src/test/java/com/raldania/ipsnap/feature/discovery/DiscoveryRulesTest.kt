/*
 * Robolectric tests for the 行业 tab's logic without UI. GeoCamera fits boxes and shapes within its
 * zoom limits, and RankingEntry builds readout text per RankingBoard. DiscoveryViewModel walks the
 * IPC tree through drill, popTo and pick, and city lists outside the default scope are gated. Each
 * test instance starts a StubServer and sets ipsnap.server before any AppStack is built. viewModel
 * ensures an anonymous session before building the view model, and until pumps the main looper
 * while asynchronous loads finish.
 */
package com.raldania.ipsnap.feature.discovery

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.RankingEntry
import com.raldania.ipsnap.stubs.StubServer
import com.raldania.ipsnap.ui.components.MemberGateKind
import kotlin.math.log2
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Rules under the 行业 tab: map framing, ranking readouts, the taxonomy drill and the scope gate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DiscoveryRulesTest {
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }

    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test fun cameraFitsPaddedBoxWithinZoomLimits() {
        // 10°×10° at h/w 0.75, 15% padding a side: the latitude span decides (13 / 0.75 ≈ 17.3°).
        val c = GeoCamera.fitting(100.0, 20.0, 110.0, 30.0, 0.75)
        assertEquals(105.0, c.centerLon, 1e-9)
        assertEquals(25.0, c.centerLat, 1e-9)
        // Worked: 13 / 0.75 ≈ 17.33, 350 / 17.33 ≈ 20.19, and log2 of that is about 4.34.
        assertEquals(log2(350.0 / (13.0 / 0.75)), c.zoom, 1e-9)
        // Wider than the world: never below zoom 0; a single point: capped at MAX_ZOOM.
        assertEquals(GeoCamera.MIN_ZOOM, GeoCamera.fitting(-180.0, -80.0, 180.0, 80.0, 0.75).zoom, 0.0)
        assertEquals(GeoCamera.MAX_ZOOM, GeoCamera.fitting(5.0, 5.0, 5.0, 5.0, 0.75).zoom, 0.0)
        // Shapes fit their union box; no shapes give the world.
        val a = GeoShape("A", "a", emptyList(), 100f, 20f, 104f, 24f)
        val b = GeoShape("B", "b", emptyList(), 106f, 26f, 110f, 30f)
        // a spans 100–104 by 20–24 and b spans 106–110 by 26–30. Their union is 100–110 by 20–30,
        // the box fitted above, so the cameras match.
        assertEquals(c, GeoCamera.fitting(listOf(a, b), 0.75))
        assertEquals(GeoCamera.WORLD, GeoCamera.fitting(emptyList(), 0.75))
    }

    @Test fun rankingReadoutsUseExactCountsAndShares() {
        val e = RankingEntry(1, "H04W", "无线通信网络", 12345, 0.125)
        // 12345 is grouped with a comma, and the 0.125 share is read as 12.5%.
        assertEquals("第 1 名 H04W 无线通信网络，12,345 件，占比 12.5%", e.reading(RankingBoard.TECH_FIELD, "件"))
        // Other boards show the label alone; no unit falls back to 公开件数, no share is not read.
        assertEquals("第 2 名 某代理所，7 公开件数", RankingEntry(2, "某代理所", "某代理所", 7, null).reading(RankingBoard.AGENCY, null))
        assertEquals("H04W", RankingBoard.TECH_FIELD.rowLabel(RankingEntry(3, "H04W", "H04W", 1, null)))
        // Agency rows map to no node axis, so only the first two boards have one.
        assertEquals(listOf("tech", "strnew", null), listOf(RankingBoard.TECH_FIELD, RankingBoard.STRNEW_TRACK, RankingBoard.AGENCY).map { it.nodeAxis })
    }

    private fun viewModel(): DiscoveryViewModel {
        val app = AppStack(RuntimeEnvironment.getApplication())
        runBlocking { app.auth.ensureAnonymousSession() }
        return DiscoveryViewModel(app.api, DictionaryStore(app.api), app.session, DiscoveryLocate())
    }

    @Test fun drillAndPopToWalkTheIpcTree() {
        val vm = viewModel()
        vm.load()
        until { !vm.state.value.loading && vm.state.value.nodes.isNotEmpty() }
        // Expected counts come from the catalog's cn scope. A record counts under a prefix if any
        // of its IPC codes starts with it, so one record can count under several sections.
        val cn = server.catalog.scope("cn")
        fun count(prefix: String) = cn.count { p -> p.ipc.any { it.startsWith(prefix) } }
        val root = vm.state.value.nodes
        // Root nodes come sorted by descending count, and axisTotal equals the sum of the root
        // counts.
        assertEquals(root.sortedByDescending { it.count }, root)
        assertEquals(count("H"), root.first { it.code == "H" }.count)
        assertEquals(root.sumOf { it.count }, vm.state.value.axisTotal)

        assertTrue(vm.drill(root.first { it.code == "H" }))
        val classes = vm.state.value.nodes
        // Drilling H gives three-character class codes under H, each with a nonzero count.
        assertTrue(classes.all { it.code.startsWith("H") && it.code.length == 3 && it.count > 0 })
        assertTrue(vm.drill(classes.first { it.code == "H04" }))
        assertEquals(listOf("H", "H04"), vm.state.value.path.map { it.code })
        // Two levels down, the nodes shown are subclasses and cannot be drilled further.
        assertFalse(vm.state.value.canDrill)
        // A subclass has no children: nothing changes.
        val subclass = vm.state.value.nodes.first()
        // drill returns false and leaves the path unchanged when a node has no children.
        assertFalse(vm.drill(subclass))
        assertEquals(listOf("H", "H04"), vm.state.value.path.map { it.code })

        // popTo(n) keeps the first n path entries and shows that level's nodes again. With 0 the
        // path is empty and the root list returns.
        vm.popTo(1)
        assertEquals(listOf("H"), vm.state.value.path.map { it.code })
        assertEquals(classes, vm.state.value.nodes)
        vm.popTo(0)
        assertEquals(root, vm.state.value.nodes)
        assertTrue(vm.state.value.path.isEmpty())

        // Locating a subclass drills to its class and highlights it.
        vm.pick("ipc", listOf("H", "H04", "H04L"), "数字信息")
        assertEquals(listOf("H", "H04"), vm.state.value.path.map { it.code })
        assertEquals("H04L", vm.state.value.locateCode)
        assertEquals("数字信息", vm.state.value.lastQuery)
    }

    @Test fun citiesOutsideChinaNeedMembership() {
        val vm = viewModel()
        // Loaded in the initial scope, the cities of region 440000 arrive in the order asserted
        // below.
        vm.loadCities("440000")
        until { "440000" in vm.state.value.cities }
        assertEquals(listOf("深圳市", "佛山市", "东莞市"), vm.state.value.cities.getValue("440000").items.map { it.name })

        // After switching to GLOBAL, the same request fails with the NOT_ENTITLED gate. The
        // failure is not retryable, so only a forced load can try again.
        vm.setScope(DiscoveryViewModel.DbScope.GLOBAL)
        vm.loadCities("440000")
        until { "440000" in vm.state.value.cityFailures }
        val failure = vm.state.value.cityFailures.getValue("440000")
        assertEquals(MemberGateKind.NOT_ENTITLED, failure.gate)
        assertFalse(failure.retryable)

        // Looks up the anonymous user's id from the current token so the server can mark that user
        // as paid.
        val userId = server.signIn.userOf(runBlocking { AppStack(RuntimeEnvironment.getApplication()).auth.currentToken() })!!.id
        server.backend.markPaid(userId, "vip")
        // force retries despite the recorded failure, and success removes the failure entry.
        vm.loadCities("440000", force = true)
        until { "440000" in vm.state.value.cities }
        assertNull(vm.state.value.cityFailures["440000"])
    }
}
