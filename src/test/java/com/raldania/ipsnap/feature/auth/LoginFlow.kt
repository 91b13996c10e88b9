package com.raldania.ipsnap.feature.auth

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.stubs.StubServer

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

fun AppRule.waitForText(text: String) =
    waitUntil(10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** Profile tab → guest card → Login screen: enters [phone], ticks the agreement, asks for a code. */
fun AppRule.requestCode(phone: String) {
    onNodeWithText("我的").performClick()
    waitForText("登录 / 注册")
    onNodeWithText("登录 / 注册").performClick()
    waitForText("获取验证码")
    onNode(hasSetTextAction()).performTextInput(phone)
    onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
    onNodeWithText("获取验证码").performClick()
    waitForText("验证码已发送至")
}

/** Signs [phone] in through the Login screen with the code the stand-in sent; ends on Profile. */
fun AppRule.signIn(server: StubServer, phone: String) {
    requestCode(phone)
    onNode(hasSetTextAction()).performTextInput(server.signIn.codeFor(phone)!!)
    // Exact text: the code stage's "验证码已发送至 138****1234" must not count.
    waitUntil(10_000) { onAllNodes(hasText("${phone.take(3)}****${phone.takeLast(4)}")).fetchSemanticsNodes().isNotEmpty() }
}
