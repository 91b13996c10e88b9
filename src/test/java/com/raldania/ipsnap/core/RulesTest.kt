/*
 * Runs under Robolectric with a plain Application and checks the rules other code relies on. These
 * are how server error replies become ErrorKind values and reach the auth-failure relay, how
 * cached rate limits and local use give remaining quota, how CnNumber formats numbers, and that
 * AppPrefs persists. The error test points the app at a StubServer through the ipsnap.server
 * property before building AppStack.
 */
package com.raldania.ipsnap.core

import android.app.Application
import com.raldania.ipsnap.di.AppModule
import com.raldania.ipsnap.generated.model.MeResponse
import com.raldania.ipsnap.stubs.StubServer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Rules the jobs rest on: error mapping, quota counting, number formatting, local preferences. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RulesTest {
    private val context get() = RuntimeEnvironment.getApplication()

    @Test fun errorRepliesMapToApiErrors() = runBlocking<Unit> {
        StubServer().start().use { server ->
            System.setProperty("ipsnap.server", server.url)
            val unauthorized = CountDownLatch(1)
            // The installed callback counts the latch down, so the test can tell when an
            // unauthorized reply reached the relay.
            val app = AppStack(context, AuthFailureRelay().apply { install { unauthorized.countDown() } })
            // Each call replaces the reply for GET me. Int details are put as JSON numbers and
            // everything else as strings.
            fun reply(status: Int, code: String, details: Map<String, Any> = emptyMap()) =
                server.route("GET", "/functions/v1/app-api/me") {
                    StubServer.apiError(status, code, "x", buildJsonObject {
                        details.forEach { (k, v) -> if (v is Int) put(k, v) else put(k, v.toString()) }
                    })
                }
            // The call must fail, and ErrorText.classify maps its exception.
            suspend fun kind() = ErrorText.classify(runCatching { app.api.me() }.exceptionOrNull()!!)

            reply(403, "not_entitled")
            assertEquals(ErrorKind.NotEntitled, kind())
            reply(429, "rate_limited", mapOf("period" to "daily", "max" to 3))
            assertEquals(ErrorKind.RateLimited("daily", 3), kind())
            // The count is still 1, so the 403 and 429 replies did not fire the relay.
            assertEquals(1, unauthorized.count)
            reply(401, "whatever")
            assertEquals(ErrorKind.Unauthorized, kind())
            // The 401 reply must fire the relay within five seconds.
            assertTrue(unauthorized.await(5, TimeUnit.SECONDS))
            System.clearProperty("ipsnap.server")
        }
    }

    @Test fun rateRemainingAndLocalUse() {
        val rate = buildJsonObject { put("used", 4.0); put("max", 10); put("period", "daily") }
        AppModule.provideSnapshotCache(context).save(
            MeResponse("u1", "13800001234", "vip", null, emptyList(), listOf("ai:chat", "watch:entity"),
                mapOf("ai:chat" to mapOf("rate" to rate), "watch:entity" to emptyMap())),
        )
        // The session is built after the save, and these checks rely on it seeing the cached
        // snapshot.
        val session = AppStack(context).session
        assertTrue(session.isLoggedIn)
        // Remaining is max minus used: 10 − 4 = 6. Used is saved as 4.0 and read as 4.
        assertEquals(Session.RateStatus(4, 10, "daily", 6), session.rate("ai:chat"))
        // A permission whose entry has no rate gives no RateStatus.
        assertNull(session.rate("watch:entity"))
        session.consumeLocal("ai:chat")
        session.consumeLocal("ai:chat")
        // Two local uses take 6 down to 4.
        assertEquals(4, session.remaining("ai:chat"))
        repeat(10) { session.consumeLocal("ai:chat") }
        // Ten more uses stop at 0 rather than going below it.
        assertEquals(0, session.remaining("ai:chat"))
    }

    @Test fun cnNumbers() {
        assertEquals("12,345", CnNumber.exact(12345))
        assertEquals("9999", CnNumber.compact(9999))
        // From 10,000 up, values are shown in 万 or 亿 with one decimal: 123,456,789 gives 1.2 亿.
        assertEquals("1.5 万", CnNumber.compact(15000))
        assertEquals("1.2 亿", CnNumber.compact(123_456_789L))
        assertEquals("+12.3%", CnNumber.percent(0.123))
        assertEquals("-4.0%", CnNumber.percent(-0.04))
        assertEquals("12.3%", CnNumber.percent(0.123, false))
        // Smaller shares keep more decimals: 0.0012 gives 0.12%.
        assertEquals(listOf("42%", "3.4%", "0.12%"), listOf(0.42, 0.034, 0.0012).map(CnNumber::percentSmart))
        // A trailing .0 is dropped: 0.12 gives 12% and 0.125 gives 12.5%.
        assertEquals(listOf("12%", "12.5%"), listOf(0.12, 0.125).map(CnNumber::percentCompact))
    }

    @Test fun appPrefsRoundTrip() {
        val prefs = AppPrefs(context)
        assertEquals("system", prefs.appearance)
        assertTrue(prefs.hapticsEnabled)
        prefs.appearance = "dark"
        prefs.hapticsEnabled = false
        prefs.setReportRecents("patent", listOf("b", "a"))
        // A second instance reads the values back, so they were persisted, not only held in
        // memory.
        val again = AppPrefs(context)
        assertEquals("dark", again.appearance)
        assertEquals(false, again.hapticsEnabled)
        assertEquals(listOf("b", "a"), again.reportRecents("patent"))
        // A kind with nothing saved gives an empty list.
        assertEquals(emptyList<String>(), again.reportRecents("entity"))
    }
}
