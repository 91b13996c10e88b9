/*
 * Unit-tests the enterprise rules under Robolectric without the UI: benchmark compilation into
 * radar series, hard-metric rows and standalone cards, scale formatting, mapping a detailed
 * evaluation, patent date windows, benchmark selection limits, and how the evaluation view model
 * reports a gated detailed load. Each test instance starts its own StubServer and exposes its URL
 * through the "ipsnap.server" system property for the length of the test. The view-model tests
 * dispatch work onto the main looper and use settle to pump it until the state reaches the
 * expected point.
 */
package com.raldania.ipsnap.feature.enterprise

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.di.AppModule
import com.raldania.ipsnap.generated.model.BenchmarkCalibration
import com.raldania.ipsnap.generated.model.BenchmarkCost
import com.raldania.ipsnap.generated.model.BenchmarkDimension
import com.raldania.ipsnap.generated.model.BenchmarkItem
import com.raldania.ipsnap.generated.model.BenchmarkMetric
import com.raldania.ipsnap.generated.model.BenchmarkRadar
import com.raldania.ipsnap.generated.model.BenchmarkScale
import com.raldania.ipsnap.generated.model.EnterpriseBenchmarkResponse
import com.raldania.ipsnap.generated.model.EnterpriseInnovation
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.StubServer
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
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

/** Enterprise rules: TechInnovationModel, TechInnovationViewModel, BenchmarkModel.compile and BenchmarkViewModel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnterpriseRulesTest {
    /**
     * The server starts when the test instance is constructed, so it is already running before a
     * test body builds an AppStack.
     */
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }

    /**
     * JUnit makes a new instance for each test, so each test's server is closed here and the
     * property is cleared before the next one starts.
     */
    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    /**
     * An item's second field is its own name only when matched and null otherwise; its remaining
     * fields are fixed to null or empty.
     */
    private fun item(name: String, matched: Boolean, radar: BenchmarkRadar, hard: JsonObject) =
        BenchmarkItem(name, name.takeIf { matched }, matched, null, radar, hard, emptyList())

    /**
     * Every dimension here uses score_0_100, so its values normalise into 0..1, for example 80 to
     * 0.8.
     */
    private fun dim(key: String, label: String, standalone: Boolean) =
        BenchmarkDimension(key, label, BenchmarkScale.score_0_100, true, standalone, emptyList(), null)

    /**
     * A and B are matched, while C is unmatched with an empty radar and no hard values, so C ends
     * up in unmatchedNames and as null cells.
     */
    @Test fun compileBuildsRadarCardsAndRanksCells() {
        val payload = EnterpriseBenchmarkResponse(
            dimensions = listOf(dim("kccgl", "成果", false), dim("zlzll", "质量", false), dim("innovationScore", "综合", true)),
            metrics = listOf(
                BenchmarkMetric("patentCount", "专利总数", BenchmarkScale.count, true, null),
                BenchmarkMetric("innovationRank", "排名", BenchmarkScale.rank, false, null),
            ),
            items = listOf(
                item("A", true, BenchmarkRadar(kccgl = 80.0), buildJsonObject { put("patentCount", 7); put("innovationRank", 2); put("innovationScore", 60) }),
                item("B", true, BenchmarkRadar(kccgl = 40.0, zlzll = 150.0), buildJsonObject { put("patentCount", 7); put("innovationRank", 1) }),
                item("C", false, BenchmarkRadar(), buildJsonObject {}),
            ),
            calibration = BenchmarkCalibration(emptyList(), emptyList(), "", ""),
            cost = BenchmarkCost(10.0, 3.0, 30.0, ""),
        )
        // The cells of every row and card below follow this name order, one cell per name.
        val out = payload.compile(listOf("A", "B", "C"))
        assertEquals(listOf("C"), out.unmatchedNames)
        // Only the two dimensions that are not standalone become radar axes; innovationScore is
        // standalone and becomes a card instead.
        assertEquals(listOf("成果", "质量"), out.radarAxisLabels)
        // A missing axis draws at 0 and is named; scores are clamped into 0..1.
        assertEquals(listOf(0.8, 0.0), out.radarSeries[0].axes.map { it.second })
        assertEquals(listOf("质量"), out.radarSeries[0].missingAxes)
        // B's zlzll of 150 on a 0..100 scale clamps to 1.0, and its kccgl of 40 becomes 0.4.
        assertEquals(listOf(0.4, 1.0), out.radarSeries[1].axes.map { it.second })
        // Equal values mark nobody; a lower rank is the better one.
        val (count, rank) = out.hardRows
        // A and B both hold 7 and C holds nothing, so the tie leaves no best and no worst.
        assertTrue(count.cells.none { it.isBest || it.isWorst })
        // On the rank scale B's 1 beats A's 2; C has no value and is neither best nor worst.
        assertEquals(listOf(false, true, false), rank.cells.map { it.isBest })
        assertEquals(listOf(true, false, false), rank.cells.map { it.isWorst })
        assertEquals(listOf("第 2", "第 1", null), rank.cells.map { it.text })
        // A single value among the orgs is not compared.
        val card = out.standaloneCards.single()
        // Only A carries innovationScore, so the other two cells have null text and the lone 60 is
        // shown as "60.0".
        assertEquals(listOf("60.0", null, null), card.cells.map { it.text })
        assertTrue(card.cells.none { it.isBest })
    }

    @Test fun scalesDisplayAndNormalize() {
        // Worked numbers: a ratio of 0.1234 shows as 12.3%, 123,456,789 yuan is 1.2 亿 (units of
        // 10^8), 15,000 is 1.5 万 (units of 10^4), and a score of 2.25 rounds to 2.3.
        assertEquals("12.3%", BenchmarkScale.ratio_0_1.display(0.1234))
        assertEquals("1.2 亿", BenchmarkScale.currency_cny.display(123_456_789.0))
        assertEquals("1.5 万", BenchmarkScale.currency_cny.display(15_000.0))
        assertEquals("2.3", BenchmarkScale.score_0_100.display(2.25))
        // count has no normalised form and gives null, while score_0_100 clamps 150 down to 1.0.
        assertNull(BenchmarkScale.count.normalized(12.0))
        assertEquals(1.0, BenchmarkScale.score_0_100.normalized(150.0)!!, 0.0)
    }

    @Test fun detailedEvalMapsMetricsAndFormats() {
        val json = AppModule.provideJson()
        // bare holds the object fields both payloads need; the two cases differ only in score,
        // capability and portfolio values.
        val bare = """"profile":{"enterpriseTags":[]},"activity":{},"commercialization":{},"risk":{},"otherIp":{}"""
        val none = json.decodeFromString(EnterpriseInnovation.serializer(), """{$bare,"capabilities":{},"portfolio":{}}""")
        // With no score and empty capabilities and portfolio, toEval yields null.
        assertNull(none.toEval("X"))
        val eval = json.decodeFromString(
            EnterpriseInnovation.serializer(),
            """{$bare,"innovationScore":63.4,"capabilities":{"outputCapability":70},"portfolio":{"patentCount":1234.6,"inventionRatio":0.256}}""",
        ).toEval("X")!!
        assertEquals("X", eval.subjectName) // no profile name: the asked name stands in
        // The evaluation holds one entry per TechInnovationDimension, in enum order.
        assertEquals(TechInnovationDimension.entries, eval.dimensions.map { it.dimension })
        val result = eval.dimensions[0].metrics.toMap()
        // patentCount 1234.6 is rounded to a whole number with a thousands separator, giving
        // "1,235"; a metric absent from the payload reads "--".
        assertEquals("1,235", result["专利总数"])
        assertEquals("--", result["有效专利数"])
        // inventionRatio 0.256 shows as a whole percentage, 26%.
        assertEquals("26%", eval.dimensions[1].metrics.toMap()["发明专利占比"])
        // techWanText divides by 10,000: 12,345,678 becomes 1,234.6 with one decimal, and zero
        // gives null.
        assertEquals("1,234.6", techWanText(12_345_678.0))
        assertNull(techWanText(0.0))
        assertEquals("63.40", techScoreText(63.4))
    }

    @Test fun patentWindowEndsTodayAndClampsMonthEnds() {
        // Ranges come out as yyyyMMdd pairs that end on the given day. Going back six months from
        // the 31st lands on the last day of a shorter month, as the February start of the second
        // case shows.
        assertEquals("20240331" to "20250331", PatentWindow.ONE_YEAR.dateRange(LocalDate.of(2025, 3, 31)))
        assertEquals("20250228" to "20250831", PatentWindow.HALF_YEAR.dateRange(LocalDate.of(2025, 8, 31)))
    }

    @Test fun benchmarkSelectionSeedsOnceAndHoldsTwoToFive() {
        val vm = BenchmarkViewModel(AppStack(RuntimeEnvironment.getApplication()).api)
        // seed trims names and drops blank and repeated ones. Only the first call counts, so the
        // later seed with Z is ignored.
        vm.seed(listOf(" A ", "", "A", "B"))
        vm.seed(listOf("Z"))
        assertEquals(listOf("A", "B"), vm.state.value.selected)
        assertTrue(vm.state.value.canRun)
        listOf("C", "D", "E", "F").forEach(vm::toggle)
        // The limit is five, so toggling F while A to E are selected is refused.
        assertEquals(listOf("A", "B", "C", "D", "E"), vm.state.value.selected) // a sixth is refused
        listOf("A", "B", "C", "D").forEach(vm::toggle)
        // Toggling a selected name removes it; with one name left canRun is false, so at least two
        // are needed to run.
        assertEquals(listOf("E"), vm.state.value.selected)
        assertFalse(vm.state.value.canRun)
    }

    /**
     * Idles the Robolectric main looper every 20 ms so main-thread work can run, gives up after 10
     * s, and then asserts that done holds.
     */
    private fun settle(done: () -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(done())
    }

    /**
     * Signs a stub user in; the detailed load fails as upgradable and not retryable, and the basic
     * load then succeeds without detailed metrics.
     */
    @Test fun detailedEvalIsUpgradableForFreePlanAndBasicHasNoMetrics() {
        val stack = AppStack(RuntimeEnvironment.getApplication())
        runBlocking {
            stack.auth.signInAs(server, "13600002468")
        }
        val vm = TechInnovationViewModel(stack.api, DictionaryStore(stack.api), stack.session)
        val org = "深圳市华芯微电子有限公司"
        vm.loadEval(org, detailed = true)
        settle { !vm.state.value.evalLoading }
        val failure = vm.state.value.evalFailure!!
        assertTrue(failure.upgradable)
        assertFalse(failure.retryable)
        vm.loadEval(org, detailed = false)
        // Waiting for eval as well as evalLoading keeps the check from passing on state left over
        // from the failed detailed load.
        settle { !vm.state.value.evalLoading && vm.state.value.eval != null }
        val eval = vm.state.value.eval!!
        assertFalse(eval.hasDetailedMetrics)
        // The total score must equal the stub backend's profile score for the same organisation.
        assertEquals(server.backend.enterprise.profile(org)!!.score, eval.totalScore!!, 0.0)
    }
}
