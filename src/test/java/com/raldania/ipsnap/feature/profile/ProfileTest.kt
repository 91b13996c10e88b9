/*
 * Exercises the profile tab and its About screen end to end. Each test starts MainActivity against
 * the stub server and drives it through Compose semantics. It then checks stored preferences,
 * status bar appearance, started intents, toasts or the server's records. openAbout and confirm
 * are shared navigation steps. token reads the session from the app's storage through a separate
 * GoTrueAuth, so tests can ask the server which user, if any, that session belongs to.
 */
package com.raldania.ipsnap.feature.profile

import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.view.WindowCompat
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.feature.auth.signIn
import com.raldania.ipsnap.feature.auth.waitForText
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The 我的 tab through MainActivity: appearance, haptics, sign-out, About's entries, rating, help, agreements, feedback. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp") // tall enough that Profile and About compose all their rows
class ProfileTest {
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()

    /**
     * The chain puts stubs outside app, so the server is running before the activity launches and
     * is torn down only after it closes.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(app)

    private val phone = "13800001234"

    /**
     * A new GoTrueAuth over the activity reads the current session, so it sees sign-outs and fresh
     * anonymous sessions made through the UI.
     */
    private fun token() = runBlocking { GoTrueAuth(app.activity, OkHttpClient()).currentToken() }

    /** Taps the last clickable node with [text]: a dialog's button over the screen's own. */
    private fun confirm(text: String) = app.onAllNodes(hasText(text) and hasClickAction()).onLast().performClick()

    private fun openAbout() {
        app.onNodeWithText("我的").performClick()
        app.waitForText("关于")
        app.onNodeWithText("关于").performClick()
        // Waiting for the version line proves About has composed before the caller looks for its
        // rows.
        app.waitForText("Version 1.2.0")
    }

    @Test fun darkAppearanceSwitchesTheThemeAndIsStored() {
        app.onNodeWithText("我的").performClick()
        app.waitForText("深色")
        val window = app.activity.window
        val bars = WindowCompat.getInsetsController(window, window.decorView)
        // The default appearance keeps isAppearanceLightStatusBars on; picking 深色 must both store
        // dark and turn it off.
        assertTrue(bars.isAppearanceLightStatusBars)
        app.onNodeWithText("深色").performClick()
        // waitForIdle lets recomposition and the preference write settle before either is read
        // back.
        app.waitForIdle()
        assertEquals("dark", AppPrefs(app.activity).appearance)
        assertFalse(bars.isAppearanceLightStatusBars)
    }

    @Test fun hapticsSwitchIsStored() {
        app.onNodeWithText("我的").performClick()
        app.waitForText("触感反馈")
        // onNode fails unless exactly one toggleable node exists; assertIsOn pins haptics as on by
        // default, so one click must store false.
        app.onNode(isToggleable()).assertIsOn().performClick()
        app.waitForIdle()
        assertFalse(AppPrefs(app.activity).hapticsEnabled)
    }

    @Test fun signOutReturnsToGuest() {
        app.signIn(stubs.server, phone)
        app.onNodeWithText("退出登录").performClick()
        // The first tap only opens a dialog; confirm picks the dialog's button, the last match,
        // rather than the row beneath it.
        confirm("退出登录")
        app.waitForText("登录 / 注册")
        // Signing out mints a new anonymous identity.
        app.waitUntil(10_000) { stubs.server.signIn.userOf(token())?.anonymous == true }
    }

    @Test fun updateCheckSaysUpToDate() {
        openAbout()
        app.onNodeWithText("版本更新").performClick()
        app.waitForText("当前已是最新版本 v1.2.0。")
    }

    @Test fun aboutShowsIdentityAndEntries() {
        openAbout()
        listOf("知小信", "版本更新", "意见反馈", "给我们评分", "帮助中心", "用户协议", "隐私政策", "备案号：京ICP备00000000号-1")
            .forEach { app.onNodeWithText(it).assertExists() }
        app.onNodeWithContentDescription("返回").performClick()
        app.waitForText("触感反馈")
    }

    @Test fun rateOpensTheStoreListingOrSaysNoStore() {
        openAbout()
        val shadow = Shadows.shadowOf(app.activity.application)
        app.onNodeWithText("给我们评分").performClick()
        // Pinned to a store first (here the last candidate, 应用宝).
        val started = shadow.nextStartedActivity
        assertEquals("market://details?id=${app.activity.packageName}" to "com.tencent.android.qqdownloader", started.dataString to started.`package`)
        // With activity checking on, starting an intent nothing resolves throws
        // ActivityNotFoundException, which the app must turn into the toast below.
        shadow.checkActivities(true) // no store installed
        app.onNodeWithText("给我们评分").performClick()
        assertEquals("没有找到可用的应用商店", ShadowToast.getTextOfLatestToast())
    }

    @Test fun helpCenterAnswersAndMailsSupport() {
        openAbout()
        app.onNodeWithText("帮助中心").performClick()
        app.waitForText("常见问题")
        app.onNodeWithText("如何联系我们？").performClick()
        app.waitForText("发送邮件至 support@helpdesk.example")
        app.onNodeWithText("邮箱").performClick()
        // The mail row must start an intent whose data is the mailto URI of the address shown in
        // the answer.
        assertEquals("mailto:support@helpdesk.example", Shadows.shadowOf(app.activity.application).nextStartedActivity.dataString)
    }

    @Test fun deleteAccountRemovesTheUserAndSignsOut() {
        app.signIn(stubs.server, phone)
        // The signed-in token is kept so the server can be asked afterwards whether that user
        // still exists.
        val before = token()
        openAbout()
        app.onNodeWithText("注销账号").performClick()
        confirm("注销账号")
        // Back to guest: the button goes and a new anonymous identity is made.
        app.waitUntil(10_000) { stubs.server.signIn.userOf(token())?.anonymous == true }
        app.onNodeWithText("注销账号").assertDoesNotExist()
        // userOf must return null for the old token, so the account is gone from the server and
        // not just signed out locally.
        assertNull(stubs.server.signIn.userOf(before))
    }

    @Test fun feedbackIsSent() {
        openAbout()
        app.onNodeWithText("意见反馈").performClick()
        app.waitForText("请输入反馈标题")
        // The two text fields are told apart only by order: the first takes the title, the second
        // the content.
        app.onAllNodes(hasSetTextAction())[0].performTextInput("检索结果")
        app.onAllNodes(hasSetTextAction())[1].performTextInput("希望支持按法律状态排序")
        app.onNodeWithText("提交").performClick()
        app.waitForText("感谢您的反馈！")
        val sent = stubs.server.backend.account.feedback[stubs.server.signIn.userOf(token())!!.id]!!
        // Feedback is kept per user id; the content is a JSON string primitive whose toString
        // includes quotes, so they are trimmed before comparing.
        assertEquals("希望支持按法律状态排序", sent.single()["content"].toString().trim('"'))
    }

    @Test fun termsOpenWithTheirText() {
        openAbout()
        app.onNodeWithText("用户协议").performClick()
        app.waitForText("知小信用户协议")
        // substring = true finds one sentence inside the longer agreement text.
        app.onNodeWithText("您可使用中国大陆手机号与短信验证码登录", substring = true).assertExists()
    }
}
