/*
 * Compose tests of the Chat tab in MainActivity against the StubsRule server. The rule chain
 * starts the stubs and then signs in through GoTrueAuth on the application's storage, except for
 * tests whose names start with "guest". Only after that does it launch the activity, so the app
 * opens already signed in. Helpers open the tab, send a question and wait for the streamed reply
 * to finish. turns reads the server-side conversation for the signed-in user.
 */
package com.raldania.ipsnap.feature.chat

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.signInAs
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement

/** The Chat tab from MainActivity against the chat stand-in: ask, its gates, clear. */
@RunWith(AndroidJUnit4::class)
class ChatTest {
    private val phone = "13800005678"
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()
    /**
     * Set by the signIn rule; stays empty in guest tests.
     */
    private var userId = ""

    /** Signs in through GoTrueAuth on the app's storage before the activity starts (guest* tests stay guests). */
    private val signIn = TestRule { base, d ->
        object : Statement() {
            override fun evaluate() {
                // The method-name prefix decides, so guestIsAskedToSignIn runs signed out.
                if (!d.methodName.startsWith("guest")) runBlocking {
                    val auth = GoTrueAuth(ApplicationProvider.getApplicationContext(), OkHttpClient())
                    userId = auth.signInAs(stubs.server, phone)
                }
                base.evaluate()
            }
        }
    }

    /**
     * The order is stubs, then signIn, then app. Signing in needs the server, and the activity
     * must start after the token is stored.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    private fun waitFor(text: String) =
        app.waitUntil(10_000) { app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun openChat() {
        app.onNodeWithText("AI").performClick()
        waitFor("描述您的问题")
    }

    private fun ask(question: String) {
        app.onNode(hasSetTextAction()).performTextInput(question)
        app.onNodeWithContentDescription("发送").performClick()
    }

    private fun askAndWait(question: String) {
        ask(question)
        // The reply echoes the question inside 「」. The stop button disappearing then marks the end
        // of the stream.
        waitFor("关于「$question」")
        app.waitUntil(10_000) { app.onAllNodes(hasContentDescription("停止")).fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Conversations are keyed by user id and "default"; a missing entry reads as no turns.
     */
    private fun turns() = stubs.server.backend.chat.conversations[userId to "default"].orEmpty()

    @Test fun answerStreamsInAndSurvivesRestart() {
        openChat()
        askAndWait("毫米波雷达目标跟踪")
        waitFor("一种车载毫米波雷达的目标跟踪方法") // a patent of the data set whose title shares its words
        app.onNodeWithText("声明：内容由 AI 生成").assertExists()
        assertEquals(listOf("user", "assistant"), turns().map { it.role })
        // Closing the scenario and launching a new one shows the answer is restored from storage,
        // not kept in memory.
        app.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            openChat()
            waitFor("您的问题是：毫米波雷达目标跟踪")
        }
    }

    @Test fun guestIsAskedToSignIn() {
        openChat()
        ask("运动姿势识别方法")
        waitFor("登录后使用智能助手")
        // A guest's question must not create any usage entry on the server.
        assertEquals(0, stubs.server.backend.used.size)
    }

    @Test fun freeQuotaEndsInMemberDialog() {
        openChat()
        (1..3).forEach { askAndWait("问题$it") }
        ask("问题4")
        waitFor("AI 对话需要会员")
        app.onNodeWithText("开通会员").assertExists()
        assertEquals(3, stubs.server.backend.used[userId to "ai:chat"])
    }

    @Test fun clearEmptiesListAndServerConversation() {
        openChat()
        askAndWait("一种可测温防护眼镜")
        app.onNodeWithContentDescription("清空对话").performClick()
        app.onNodeWithText("清空全部对话").performClick()
        waitFor("我是知小信")
        // The server-side deletion can finish after the UI clears, so the check polls.
        app.waitUntil(10_000) { turns().isEmpty() }
    }
}
