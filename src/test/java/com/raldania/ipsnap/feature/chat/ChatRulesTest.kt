/*
 * Robolectric tests for the chat pieces below the UI. ChatSSEParser turns server-sent-event lines
 * into ChatSSEEvent values. ChatHistoryStore prunes old history and survives corrupt
 * SharedPreferences data. ChatViewModel turns a server quota refusal into a gate. The last test
 * starts its own StubServer and signs in. It then raises the server's usage counter and pumps the
 * main looper until streaming stops.
 */
package com.raldania.ipsnap.feature.chat

import android.app.Application
import android.content.Context
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.core.AuthFailureRelay
import com.raldania.ipsnap.di.AppModule
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.StubServer
import com.raldania.ipsnap.ui.components.MemberGateKind
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Chat rules: the SSE frame parser, the 90-day history store, the server's quota answer in ChatViewModel. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChatRulesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test fun sseLinesBecomeEvents() {
        val parser = ChatSSEParser()
        val lines = listOf(
            ": keep-alive",
            """data: {"type":"tool_start","tool_name":"search"}""",
            // A complete payload is flushed by the next data line; a split one waits for the blank line.
            """data: {"type":"content",""",
            """data: "content":"答"}""",
            "",
            "data: [DONE]", "",
            "data: plain text", "",
            """data: {"type":"reasoning","content":""}""", "",
            """data: {"type":"content","content":null}""", "",
            """data: {"type":"tool_end","display_name":"专利检索","tool_name":"search","status":"error"}""", "",
            """data: {"type":"error"}""", "",
            """data: {"type":"done"}""",
        )
        // push yields at most one event per line, and finish flushes a payload still buffered at
        // the end. The keep-alive comment, [DONE], plain text and empty or null content produce
        // nothing. A tool_end with status error carries true, and an error frame without a message
        // becomes "AI stream error".
        val events = lines.mapNotNull(parser::push) + listOfNotNull(parser.finish())
        assertEquals(
            listOf(
                ChatSSEEvent.ToolStart("search"), ChatSSEEvent.Content("答"), ChatSSEEvent.ToolEnd("专利检索", true),
                ChatSSEEvent.Error("AI stream error"), ChatSSEEvent.Done,
            ),
            events,
        )
    }

    @Test fun historyKeeps90DaysAndNoHalfReplies() {
        // Milliseconds in one day, used to place timestamps around the 90-day cutoff.
        val day = 86_400_000L
        val now = System.currentTimeMillis()
        // Three cases: 91 days old falls past the cutoff, 89 days is kept, and a reply still
        // streaming is dropped as unfinished.
        ChatHistoryStore(context).save(
            listOf(
                ChatMessage("old", "q0", isUser = true, timestamp = now - 91 * day),
                ChatMessage("kept", "q1", isUser = true, timestamp = now - 89 * day),
                ChatMessage("half", "部分", isUser = false, isStreaming = true),
            ),
        )
        // A fresh store instance does the reading, so the check covers what was persisted, not
        // in-memory state.
        assertEquals(listOf("kept"), ChatHistoryStore(context).load().map { it.id })
        val prefs = context.getSharedPreferences("ipsnap_chat", Context.MODE_PRIVATE)
        assertFalse(prefs.getString("ai_chat_history", null)!!.contains("\"old\"")) // pruned in storage too
        // commit writes synchronously, so the malformed JSON is stored before the next load. load
        // must then return an empty list rather than throw.
        prefs.edit().putString("ai_chat_history", "{broken").commit()
        assertTrue(ChatHistoryStore(context).load().isEmpty())
    }

    @Test fun serverQuotaRefusalBecomesGateAndKeepsQuestion() {
        // The property is set before AppStack is built, so the stack targets this server.
        val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }
        try {
            val app = AppStack(context)
            val phone = "13800009876"
            val userId = runBlocking {
                // didAuthenticate runs after signInAs returns, so the session is told of the
                // sign-in before the view model is created.
                app.auth.signInAs(server, phone).also { app.session.didAuthenticate() }
            }
            // The snapshot still shows 3 left; the server has counted them all since.
            server.backend.used[userId to "ai:chat"] = 3
            // ChatApi gets its HTTP client from AppModule with a fresh AuthFailureRelay.
            val api = ChatApi(app.auth, AppModule.provideAppHttp(app.auth, AuthFailureRelay()))
            val vm = ChatViewModel(api, ChatHistoryStore(context), app.session)
            vm.send("二维码解码专利")
            val until = System.currentTimeMillis() + 10_000
            // Pumps until streaming ends, for at most ten seconds. Unlike a check-based wait, a
            // timeout here only falls through to the assertions.
            while (vm.state.value.streaming && System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            val s = vm.state.value
            // The refusal yields the SLOTS_FULL gate with a maximum of 3. The question goes back
            // into the draft, and no message is appended.
            assertEquals(listOf(MemberGateKind.SLOTS_FULL, 3, "二维码解码专利"), listOf(s.gate, s.gateMax, s.draft))
            assertTrue(s.messages.isEmpty())
        } finally {
            // Runs even when an assertion fails, so the next test does not inherit this server or
            // the property.
            server.close()
            System.clearProperty("ipsnap.server")
        }
    }
}
