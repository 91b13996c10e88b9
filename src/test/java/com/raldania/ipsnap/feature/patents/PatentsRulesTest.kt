/*
 * Tests PatentSearchViewModel against StubServer and the PatentXml parser. In the search tests,
 * the search endpoint is routed to a handler that records each JSON body in `searches` and answers
 * with 20-row slices of the catalog. The test drives the view model and polls with `until`, then
 * compares its state with the recorded bodies. The gate test swaps that route between calls to
 * return specific API errors. The XML tests call parseClaims, toText, parseDescription and
 * figureLabels directly, with no server.
 */
package com.raldania.ipsnap.feature.patents

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.core.PatentSnapshotCache
import com.raldania.ipsnap.data.AdvancedFilters
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.stubs.StubServer
import com.raldania.ipsnap.ui.components.MemberGateKind
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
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

/** Rules of patent search (filters → request, paging and the limit barrier, gates) and the XML parser. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PatentsRulesTest {
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }
    /**
     * The route handler appends here while the test thread reads and indexes it. A copy-on-write
     * list allows that without extra locking.
     */
    private val searches = CopyOnWriteArrayList<JsonObject>()

    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    /**
     * Polls for up to 10 seconds, idling the main looper each round and sleeping 10 ms so
     * server-side work can progress.
     */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun viewModel(): PatentSearchViewModel {
        val app = AppStack(RuntimeEnvironment.getApplication())
        // Each call builds a fresh AppStack without signing in, plus a new dictionary store and an
        // empty snapshot cache.
        return PatentSearchViewModel(app.api, app.session, DictionaryStore(app.api), PatentSnapshotCache())
    }

    /** Records each search body and answers [size] rows of the catalog from the requested offset. */
    private fun answerSearches(total: Int, hasMore: (from: Int) -> Boolean) =
        server.route("POST", "/functions/v1/app-api/patents/search") { call ->
            val body = call.json().also { searches.add(it) }
            // A body without "from" counts as offset 0.
            val from = body["from"]?.jsonPrimitive?.content?.toInt() ?: 0
            // The offset wraps modulo the catalog size before up to 20 rows are taken. With a
            // 30-patent catalog, from 40 drops 10.
            val rows = server.catalog.patents.drop(from % server.catalog.patents.size).take(20)
            StubServer.json(200, buildJsonObject {
                // total is fixed by the caller whatever rows are sent. hasMore comes from the
                // callback, so a test can stop paging before the total is reached.
                put("total", total); put("from", from); put("size", rows.size); put("hasMore", hasMore(from))
                put("items", buildJsonArray { rows.forEach { add(server.catalog.summary(it)) } })
            })
        }

    @Test fun filtersAndSortGoIntoTheRequestAndPlainSearchResetsThem() {
        answerSearches(total = 5) { false }
        val vm = viewModel()
        vm.setQuery("电池")
        vm.search()
        // The wait covers both the request count and loading, so the request has been recorded and
        // its reply applied.
        until { searches.size == 1 && !vm.state.value.loading }
        assertEquals("电池", searches[0]["q"]?.jsonPrimitive?.content)
        // The first page is requested from 0 with a size of 20.
        assertEquals(listOf("0", "20"), listOf("from", "size").map { searches[0][it]?.jsonPrimitive?.content })
        assertNull(searches[0]["filters"])

        // setFilters starts a search on its own; no search() call follows.
        vm.setFilters(type = "1", statusCode = "10", sort = "appDate_desc")
        until { searches.size == 2 && !vm.state.value.loading }
        val filters = searches[1].getValue("filters").jsonObject
        // The type filter goes out as publicType, and statusCode keeps its name.
        assertEquals(listOf("1", "10"), listOf("publicType", "statusCode").map { filters[it]?.jsonPrimitive?.content })
        assertEquals("appDate_desc", searches[1]["order"]?.jsonPrimitive?.content)

        // Advanced filters go into filters too; a plain search drops every filter and the sort.
        vm.applyAdvanced(AdvancedFilters(patenteeExact = "甲公司"))
        until { searches.size == 3 && !vm.state.value.loading }
        assertTrue(searches[2].getValue("filters").jsonObject.containsKey("party"))
        // A plain search sends neither filters nor an order.
        vm.search()
        until { searches.size == 4 && !vm.state.value.loading }
        assertNull(searches[3]["filters"])
        assertNull(searches[3]["order"])
    }

    @Test fun pagesUntilTheServerStopsAndShowsTheLimitBarrierWhenTruncated() {
        // 60 in all, but the server stops after the second page: 40 shown of 60 → barrier.
        answerSearches(total = 60) { from -> from < 20 }
        val vm = viewModel()
        vm.setQuery("电池")
        vm.search()
        until { !vm.state.value.loading && vm.state.value.results.isNotEmpty() }
        // After the first page: 20 rows, a reported total of 60, and one request.
        assertEquals(listOf(20, 60, 1), listOf(vm.state.value.results.size, vm.state.value.total, searches.size))
        assertTrue(vm.state.value.hasMore)
        // No barrier shows while more pages can come.
        assertFalse(vm.state.value.showLimitBarrier)
        vm.loadMore()
        until { !vm.state.value.loadingMore && searches.size == 2 }
        assertEquals("20", searches[1]["from"]?.jsonPrimitive?.content)
        assertEquals(40, vm.state.value.results.size)
        // Paging has stopped at 40 rows of the reported 60, so the barrier shows.
        assertTrue(vm.state.value.showLimitBarrier)
        vm.loadMore() // hasMore is false: no request
        // No request is expected, so a single idle is enough before the count is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, searches.size)
    }

    @Test fun entitlementAndQuotaErrorsBecomeGates() {
        val vm = viewModel()
        // period and max go into the error details only when given.
        fun searchReplies(status: Int, code: String, period: String? = null, max: Int? = null) =
            server.route("POST", "/functions/v1/app-api/patents/search") {
                StubServer.apiError(status, code, "x", buildJsonObject { period?.let { put("period", it) }; max?.let { put("max", it) } })
            }
        vm.setQuery("电池")
        searchReplies(403, "not_entitled")
        vm.search()
        until { !vm.state.value.loading }
        // A 403 not_entitled becomes a NOT_ENTITLED gate labelled 专利查询.
        assertEquals(PatentSearchViewModel.Gate(MemberGateKind.NOT_ENTITLED, "专利查询"), vm.state.value.gate)
        assertFalse(vm.state.value.hasSearched) // no rows: back to the pre-search view
        vm.dismissGate()

        searchReplies(429, "rate_limited", "daily", 10)
        vm.search()
        until { !vm.state.value.loading }
        // A 429 with period "daily" becomes QUOTA_RESETS, carrying both the max and the period.
        assertEquals(PatentSearchViewModel.Gate(MemberGateKind.QUOTA_RESETS, "专利查询", 10, "daily"), vm.state.value.gate)

        searchReplies(429, "rate_limited", "total", 3)
        vm.search()
        until { !vm.state.value.loading }
        // A 429 with period "total" becomes SLOTS_FULL, carrying the max but no period.
        assertEquals(PatentSearchViewModel.Gate(MemberGateKind.SLOTS_FULL, "专利查询", 3), vm.state.value.gate)

        // Other failures are text, not gates; export has its own gate.
        searchReplies(503, "upstream_error")
        vm.dismissGate()
        vm.search()
        until { !vm.state.value.loading }
        assertNull(vm.state.value.gate)
        assertTrue(vm.state.value.errorText != null)
        server.route("POST", "/functions/v1/app-api/patents/list-export") { StubServer.apiError(403, "not_entitled", "x") }
        // Export uses its own endpoint, and its gate goes to exportGate, separate from the search
        // gate.
        vm.exportCsv()
        until { !vm.state.value.exporting }
        assertEquals(PatentSearchViewModel.Gate(MemberGateKind.NOT_ENTITLED, "查询结果导出"), vm.state.value.exportGate)
    }

    @Test fun claimsXmlParsesNumbersDependencyAndText() {
        val xml = """
            <Claims>
              <Claim number="001" subordination="independent"><ClaimText>一种电池，其特征在于 H<sub>2</sub>O &amp; Li<sup>+</sup>。</ClaimText></Claim>
              <Claim number="2" subordination="dependent" idRef="claim-01"><ClaimText>根据权利要求1所述的电池，&#x41;&lt;B</ClaimText></Claim>
              <Claim number="3"><ClaimText>  </ClaimText></Claim>
            </Claims>
        """.trimIndent()
        // The numbers are normalised: "001" becomes "1", and idRef "claim-01" becomes the parent
        // "1". sub and sup become Unicode subscript and superscript, and entities decode once.
        // Claim 3, whose text is blank, is left out.
        val claims = PatentXml.parseClaims(xml)
        assertEquals(
            listOf(
                PatentXml.Claim("1", listOf("一种电池，其特征在于 H₂O & Li⁺。"), true, null),
                PatentXml.Claim("2", listOf("根据权利要求1所述的电池，A<B"), false, "1"),
            ),
            claims,
        )
        // Null XML yields an empty list.
        assertEquals(emptyList<PatentXml.Claim>(), PatentXml.parseClaims(null))
        // "&amp;lt;" decodes once only.
        assertEquals("a&lt;b", PatentXml.toText("a&amp;lt;b"))
    }

    @Test fun descriptionSectionsAndFigureLabels() {
        val xml = """
            <Description>
              <BackgroundArt><Paragraph>背景技术</Paragraph><Paragraph>现有电池容量低。</Paragraph></BackgroundArt>
              <TechnicalField><Paragraph>本发明涉及储能。</Paragraph></TechnicalField>
              <Unknown><Paragraph>略</Paragraph></Unknown>
              <Disclosure><Paragraph> </Paragraph></Disclosure>
            </Description>
        """.trimIndent()
        // A first paragraph that repeats the section heading is dropped, and TechnicalField gets
        // the title 技术领域. The Unknown section and the blank Disclosure are left out. The two known
        // sections keep their input order.
        assertEquals(
            listOf(
                PatentXml.DescSection("背景技术", listOf("现有电池容量低。")),
                PatentXml.DescSection("技术领域", listOf("本发明涉及储能。")),
            ),
            PatentXml.parseDescription(xml),
        )
        val tif = """<Figure figureLabels="1"><Image file="a.png"/></Figure><Figure figureLabels="2a"><Image file="b.png"/><Image file="c.png"/></Figure>"""
        // Labels follow the order of the requested files. a.png gets "1" and b.png, the first
        // image of its figure, gets "2a". c.png, the second image of figure 2a, gets an empty
        // label.
        assertEquals(listOf("1", "", "2a"), PatentXml.figureLabels(tif, listOf("a.png", "c.png", "b.png")))
        // Null XML yields an empty list even when files are requested.
        assertEquals(emptyList<String>(), PatentXml.figureLabels(null, listOf("a.png")))
    }
}
