/*
 * Compose tests that sign in through MainActivity's UI using the LoginFlow helpers. One test
 * checks that the token saved by the flow belongs to the entered phone. The other enters a wrong
 * code and expects an inline error while the screen stays on the code stage.
 */
package com.raldania.ipsnap.feature.auth

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.data.GoTrueAuth
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

/** Sign-in through MainActivity: phone + SMS code on the Login screen reached from the Profile tab. */
@RunWith(AndroidJUnit4::class)
class AuthTest {
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()

    /**
     * StubsRule wraps the compose rule, so the server is running before the activity launches and
     * is closed only after it ends.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(app)

    private val phone = "13800001234"

    @Test fun signsInWithPhoneAndCodeAndShowsPhoneUser() {
        app.signIn(stubs.server, phone)
        app.onNodeWithText("登录 / 注册").assertDoesNotExist()
        // A separate GoTrueAuth over the activity reads back the token the UI flow stored.
        val token = runBlocking { GoTrueAuth(app.activity, OkHttpClient()).currentToken() }
        assertEquals(phone, stubs.server.signIn.userOf(token)?.phone)
    }

    @Test fun wrongCodeShowsInlineError() {
        app.requestCode(phone)
        // Adds one modulo a million and pads to six digits, so the result always differs from the
        // real code. For example, 999999 becomes 0, which is entered as "000000".
        val wrong = ((stubs.server.signIn.codeFor(phone)!!.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        app.onNode(hasSetTextAction()).performTextInput(wrong)
        app.waitForText("验证码错误或已过期，请重新获取")
        app.onNodeWithText("输入验证码").assertExists()
    }
}
