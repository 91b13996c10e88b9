/*
 * Drives the notification center and push settings through MainActivity in Robolectric Compose
 * tests against StubServer. The RuleChain runs StubsRule outermost, then signIn, then the activity
 * rule. signIn signs in through GoTrueAuth and seeds five notices with route payloads, so the
 * activity starts signed in with data already on the server. Helpers match nodes by substring
 * text, wait up to 10 seconds, and compare vertical bounds to check order. Tests check outcomes
 * both in the UI and on the backend objects kept in `seeded` and in the user's prefs.
 */
package com.raldania.ipsnap.feature.notifications

import android.view.ViewGroup
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.Backend
import java.time.Instant
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config

/** Notification center and push settings from MainActivity against the stubs server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class NotificationsTest {
    private val phone = "13900005678"
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()
    /**
     * signIn sets this before the activity starts, and the settings test uses it to reach the
     * user's prefs on the server.
     */
    private var userId = ""
    /**
     * Keyed by body text, so a test can go from a visible row to that notice's read flag on the
     * server.
     */
    private lateinit var seeded: Map<String, Backend.Notice>

    /** Signs in through GoTrueAuth on the app's storage and seeds the user's notifications, before the activity starts. */
    private val signIn = TestRule { base, _ ->
        object : Statement() {
            // Sign-in and seeding both finish before base.evaluate. The activity rule inside it
            // therefore starts only after the server has the user and the notices.
            override fun evaluate() {
                runBlocking {
                    val auth = GoTrueAuth(ApplicationProvider.getApplicationContext(), OkHttpClient())
                    userId = auth.signInAs(stubs.server, phone)
                }
                // Each row is destructured and cast back from List<Any?>. The minutes become
                // seconds, so 60 means 3 600 s ago. The two system items fall in the order
                // report_ready (60 min) then order_paid (2 880 min), and the two intel items in
                // the order granted (30) then lapsed (180).
                seeded = listOf(
                    // verb, body, orgname, route, minutes ago
                    listOf("report_ready", "专利评估报告已生成", null, "myReports", 60),
                    listOf("order_paid", "VIP 会员开通成功", null, "memberCenter", 2_880),
                    listOf("granted", "甲公司一项发明专利获得授权", "甲公司", "enterpriseDetail", 30),
                    listOf("lapsed", "乙公司一项专利因未缴年费失效", "乙公司", "alertFeed", 180),
                    listOf("weekly_digest", "本周盯防周报已生成", null, "weeklyDigest", 300),
                ).associate { (verb, body, org, route, ago) ->
                    body as String to stubs.server.backend.notify(
                        userId, verb as String, "t", body, org as String?,
                        buildJsonObject { put("route", route as String); put("orgname", org) },
                        Instant.now().minusSeconds((ago as Int) * 60L),
                    )
                }
                // This runs the activity rule and the test body.
                base.evaluate()
            }
        }
    }

    /**
     * StubsRule is outermost so its server exists for signIn, and signIn wraps the activity so the
     * app starts signed in.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    /**
     * Matching is by substring across all nodes, so 0 means the text is shown nowhere.
     */
    private fun count(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String) = app.waitUntil(10_000) { count(text) > 0 }
    private fun waitGone(text: String) = app.waitUntil(10_000) { count(text) == 0 }
    /**
     * This is the top edge in root coordinates, so a smaller value means the row sits higher on
     * screen.
     */
    private fun top(text: String) = app.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun openSystem() {
        // Home's bell counts the system verbs only (report_ready, order_paid).
        app.waitUntil(10_000) { app.onAllNodes(hasContentDescription("消息，2 条未读")).fetchSemanticsNodes().isNotEmpty() }
        // The description carries the unread count, so this click also confirms that both system
        // notices arrived.
        app.onNodeWithContentDescription("消息，2 条未读").performClick()
        waitFor("专利评估报告已生成")
    }

    /**
     * Returns the 「存亡」 category chip, so a caller can click it.
     */
    private fun openIntel(): SemanticsNodeInteraction {
        waitFor("监防动态")
        // Home's first 「全部」 is the intel feed's, the last the news section's.
        app.onAllNodesWithText("全部").onFirst().performScrollTo().performClick()
        // This waits for the intel screen's title before the chip is looked up.
        waitFor("盯防动态")
        return app.onNodeWithText("存亡")
    }

    @Test fun systemScopeListsNewestFirst() {
        openSystem()
        waitFor("VIP 会员开通成功")
        // report_ready, from 60 minutes ago, sits above order_paid, from two days ago.
        assertTrue(top("专利评估报告已生成") < top("VIP 会员开通成功"))
        // Intel and digest verbs are not in the system scope.
        waitGone("甲公司一项发明专利获得授权")
        // After the waitGone above the list has settled, so a single count check is enough for the
        // other two.
        listOf("乙公司一项专利因未缴年费失效", "本周盯防周报已生成").forEach { assertEquals(0, count(it)) }
        app.onNodeWithText("全部已读").assertExists()
    }

    @Test fun intelScopeFiltersByCategory() {
        openIntel()
        waitFor("甲公司一项发明专利获得授权")
        // granted, from 30 minutes ago, sits above lapsed, from 180.
        assertTrue(top("甲公司一项发明专利获得授权") < top("乙公司一项专利因未缴年费失效"))
        listOf("专利评估报告已生成", "本周盯防周报已生成").forEach { assertEquals(0, count(it)) }
        // 存亡 keeps lapsed and drops granted, as in the SURVIVAL case of the rules test.
        app.onNodeWithText("存亡").performClick()
        waitGone("甲公司一项发明专利获得授权")
        app.onNodeWithText("乙公司一项专利因未缴年费失效").assertExists()
    }

    @Test fun markAllReadClearsServerUnread() {
        openSystem()
        app.onNodeWithText("全部已读").performClick()
        waitGone("全部已读")
        // All five seeded notices must become read on the server, not just the two shown in the
        // system scope.
        app.waitUntil(10_000) { seeded.values.all { it.read } }
    }

    @Test fun tappingMarksReadAndOpensTarget() {
        // The returned chip is clicked, so the list starts filtered to 存亡.
        openIntel().performClick()
        waitGone("甲公司一项发明专利获得授权")
        waitFor("乙公司一项专利因未缴年费失效") // the filtered list has loaded
        // lapsed → route alertFeed → a new intel stream, whose category filter starts at 「全部」.
        app.onNodeWithText("乙公司一项专利因未缴年费失效").performClick()
        // The tap marks this notice read on the server before the new screen is checked.
        app.waitUntil(10_000) { seeded.getValue("乙公司一项专利因未缴年费失效").read }
        waitFor("甲公司一项发明专利获得授权")
        // Tapping one notice leaves the others unread.
        assertFalse(seeded.getValue("甲公司一项发明专利获得授权").read)
        // Back returns to the filtered list, where granted is hidden again.
        app.onNodeWithContentDescription("返回").performClick()
        waitGone("甲公司一项发明专利获得授权")
    }

    /** Nothing opens the settings yet (see ProfileScreen), so a small host opens and reopens the screen. */
    @Test fun pushToggleIsPatchedAndSurvivesReopening() {
        // Replaces the activity's Compose content with a two-screen NavHost, so the settings
        // screen can be opened, closed and reopened.
        app.runOnUiThread {
            (app.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ComposeView).setContent {
                val nav = rememberNavController()
                NavHost(nav, startDestination = "home") {
                    composable("home") { TextButton(onClick = { nav.navigate("settings") }) { Text("打开推送设置") } }
                    composable("settings") { NotificationSettingsScreen(onBack = { nav.popBackStack() }) }
                }
            }
        }
        // 新增专利 is off on the server only: once its switch shows off, the screen has loaded the
        // server's values, so a late load can't undo the tap below.
        stubs.server.backend.notifications.prefsOf(userId).getValue("new_patent").push = false
        app.onNodeWithText("打开推送设置").performClick()
        // assertIsOff throws until the switch is off, so runCatching turns it into a condition
        // that can be polled.
        app.waitUntil(10_000) { runCatching { app.onNodeWithText("新增专利").assertIsOff() }.isSuccess }
        // A tap on 专利授权 sends a patch to the server.
        app.onNodeWithText("专利授权").assertIsOn().performClick()
        app.onNodeWithText("专利授权").assertIsOff()
        val prefs = stubs.server.backend.notifications.prefsOf(userId)
        // The server's push flag for granted turns false once the patch has arrived.
        app.waitUntil(10_000) { !prefs.getValue("granted").push }
        // The patch changes only push for granted: its inbox flag and lapsed's push stay on.
        assertTrue(prefs.getValue("granted").inbox && prefs.getValue("lapsed").push)
        app.onNodeWithContentDescription("返回").performClick()
        app.onNodeWithText("打开推送设置").performClick()
        // The reopened screen has a new ViewModel: the switch turns off only once the server's value is read.
        app.waitUntil(10_000) { runCatching { app.onNodeWithText("专利授权").assertIsOff() }.isSuccess }
        app.onNodeWithText("专利失效").assertIsOn()
    }
}
