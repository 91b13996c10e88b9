/*
 * Checks report rules through the view models and fetch helpers rather than the UI. Each test
 * starts a StubServer, points the app at it through the ipsnap.server property, and signs a phone
 * number in on an AppStack over the Robolectric application. ReportLandingViewModel is driven by
 * select, generate and the gate and purchase calls, while settle pumps the main looper in virtual
 * time until a state predicate holds. Backend routes are replaced to force the not-entitled,
 * failure and timeout paths. fetchPdf and PdfPreviewViewModel are checked against real HTTP
 * replies.
 */
package com.raldania.ipsnap.feature.reports

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.feature.reports.ReportLandingViewModel.Phase
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.StubServer
import java.io.File
import java.time.Duration
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Report rules: generate, poll, gates, recents, and fetching the PDF. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportsRulesTest {
    /**
     * Initializers run in order, so the URL is set before AppStack and the sign-in below are
     * created; JUnit builds a new instance, and so a new server, for each test.
     */
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }
    private val context = RuntimeEnvironment.getApplication()
    private val app = AppStack(context)
    /**
     * The sign-in runs during construction, so every test starts signed in, and userId keys the
     * backend's per-user records.
     */
    private val userId = runBlocking {
        app.auth.signInAs(server, "13600002468")
    }

    @After fun tearDown() {
        server.close()
        // Clearing the property keeps the URL of a closed server from reaching whatever runs next.
        System.clearProperty("ipsnap.server")
    }

    /**
     * start(kind) runs before the model is returned; passing one AppPrefs to several models lets
     * them share stored recents.
     */
    private fun model(kind: ReportKind, prefs: AppPrefs = AppPrefs(context)) =
        ReportLandingViewModel(app.api, prefs, DictionaryStore(app.api)).also { it.start(kind) }

    private fun summary(pn: String): PatentSummary =
        Json { ignoreUnknownKeys = true }.decodeFromJsonElement(server.catalog.summary(server.catalog.patent(pn)!!))

    /** Runs the main looper, [step] of virtual time at a time (the 2 s poll delay), until [done]. */
    private fun settle(step: Duration = Duration.ofMillis(100), done: () -> Boolean) {
        // The 20 s wall-clock bound stops a predicate that never holds; each pass advances virtual
        // time by step and sleeps briefly so network threads can post back.
        val until = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            Thread.sleep(10)
        }
        // Asserting after the loop turns a timeout into a failure instead of a silent pass.
        assertTrue(done())
    }

    @Test fun freeUserMustBuyWhilePaidUserGetsTheReadyReport() {
        val m = model(ReportKind.PATENT)
        m.select(summary("CN115766626B"))
        m.generate()
        // For a free user, generate raises the one-shot purchaseNeeded and leaves the phase Idle;
        // consumePurchaseNeeded must clear it.
        settle { m.state.value.purchaseNeeded }
        assertEquals(Phase.Idle, m.state.value.phase)
        m.consumePurchaseNeeded()
        assertEquals(false, m.state.value.purchaseNeeded)

        server.backend.markPaid(userId, "vip")
        m.generate()
        // 100 ms steps catch the Generating phase; 2 s steps then move through each poll delay
        // until Ready.
        settle { m.state.value.phase is Phase.Generating }
        settle(Duration.ofSeconds(2)) { m.state.value.phase is Phase.Ready }
        assertEquals("专利评估报告-一种固态电解质膜及全固态锂电池.pdf", (m.state.value.phase as Phase.Ready).fileName)
        m.openReadyReport()
        // openReadyReport fetches the URL asynchronously, so the test waits for downloadUrl rather
        // than reading it at once.
        settle { m.state.value.downloadUrl != null }
        assertTrue(m.state.value.downloadUrl!!.startsWith(server.url))
        // The stand-in tells the user once the report is ready.
        assertTrue(server.backend.reports.reports.getValue(userId).single().notified)
    }

    @Test fun failedNotEntitledAndTimedOutGenerations() {
        server.backend.markPaid(userId, "svip")
        // An entity owning no patent in the data set: the report fails, and the user may retry.
        val m = model(ReportKind.ENTITY)
        // For ENTITY, select takes a plain name; for PATENT it takes a PatentSummary.
        m.select("南山示范科技有限公司")
        m.generate()
        settle(Duration.ofSeconds(2)) { m.state.value.phase is Phase.Failed }
        assertEquals(Phase.Failed("生成失败，本次未扣额度 —— 可直接重试。"), m.state.value.phase)

        // route replaces the handler for this method and path, so every later generate receives a
        // 403 not_entitled.
        server.route("POST", "/functions/v1/app-api/reports/generate") { StubServer.apiError(403, "not_entitled", "no") }
        m.generate()
        settle { m.state.value.gateFeature != null }
        // not_entitled ends as Failed with no message and sets gateFeature; dismissGate clears the
        // gate before the next case.
        assertEquals(Phase.Failed(null) to "完整科创评估报告", m.state.value.phase to m.state.value.gateFeature)
        m.dismissGate()

        // Status queries that keep failing use up the 150 polls, then the user is sent to My Reports.
        server.route("POST", "/functions/v1/app-api/reports/generate") { StubServer.Reply(200, """{"reportId":"r1","status":"generating"}""") }
        // Generate now succeeds with id r1 while every status poll gets 500, so only the poll
        // limit can end the run.
        server.route("GET", "/functions/v1/app-api/reports/r1/status") { StubServer.apiError(500, "internal_error", "down") }
        m.generate()
        // Each 2 s step covers one poll delay, so 150 polls take about 150 passes instead of five
        // real minutes.
        settle(Duration.ofSeconds(2)) { (m.state.value.phase as? Phase.Failed)?.message != null }
        assertEquals(Phase.Failed("生成时间超出预期，稍后可在「我的报告」里查看结果。"), m.state.value.phase)
    }

    @Test fun recentsAreKeptPerKindNewestFirstUpToSix() {
        val prefs = AppPrefs(context)
        val m = model(ReportKind.ENTITY, prefs)
        // Worked example: a to g keeps six, g,f,e,d,c,b, and drops a; selecting c again moves it
        // to the front without a duplicate; the blank name is ignored.
        listOf("a", "b", "c", "d", "e", "f", "g", "c", " ").forEach { m.select(it) }
        assertEquals(listOf("c", "g", "f", "e", "d", "b"), m.state.value.recents)
        // A patent is remembered by its publication number.
        val p = model(ReportKind.PATENT, prefs)
        p.select(summary("CN115766626B"))
        // Both kinds are read back from AppPrefs by a new screen, each with its own list.
        assertEquals(listOf("c", "g", "f", "e", "d", "b"), model(ReportKind.ENTITY, prefs).state.value.recents)
        assertEquals(listOf("CN115766626B"), model(ReportKind.PATENT, prefs).state.value.recents)
    }

    @Test fun signedUrlDownloadsIntoTheReportCache() = runBlocking {
        server.backend.markPaid(userId, "vip")
        val body = buildJsonObject { put("type", "patent"); put("target", "CN115766626B") }
        // The report is created directly on the backend, bypassing the view model; the reply body
        // carries its reportId.
        val reply = server.backend.reports.generate(userId, body, Instant.now().minusSeconds(10))
        val id = Json.parseToJsonElement(reply.body).jsonObject.getValue("reportId").jsonPrimitive.content
        val url = app.api.reportDownloadUrl(id).signedUrl
        // pdfFileName turns the slash into an underscore, so "报告/一" is saved as reports/报告_一.pdf
        // under the cache directory.
        val ok = fetchPdf(context, OkHttpClient(), url, pdfFileName("报告/一")) as PdfFetch.Ok
        assertEquals(File(context.cacheDir, "reports/报告_一.pdf"), ok.file)
        // The saved body must begin with the PDF header, so an error page written to disk would
        // fail here.
        assertTrue(ok.file.readText().startsWith("%PDF-1.4"))
        // A tampered token is refused, and the fetch says so instead of throwing.
        val bad = fetchPdf(context, OkHttpClient(), url.replaceAfter("token=", "x"), "b.pdf") as PdfFetch.Fail
        // diagnostic starts with the HTTP status, here 403.
        assertTrue(bad.diagnostic.startsWith("HTTP 403"))
    }

    @Test fun previewFetchesAUrlOnceAndAgainOnRetry() {
        var hits = 0
        // hits counts only requests that actually reach the server.
        server.route("GET", "/gone.pdf") { hits++; StubServer.Reply(404) }
        val m = PdfPreviewViewModel(context, OkHttpClient())
        m.load("${server.url}/gone.pdf", "报告")
        settle { m.phase.value == PdfPhase.Failed }
        // Loading the same URL again while Failed sends no request, so hits stays at 1.
        m.load("${server.url}/gone.pdf", "报告")
        assertEquals(PdfPhase.Failed to 1, m.phase.value to hits)
        // retry switches to Loading at once and fetches again, which brings hits to 2.
        m.retry()
        assertEquals(PdfPhase.Loading, m.phase.value)
        settle { m.phase.value == PdfPhase.Failed }
        assertEquals(2, hits)
    }
}
