package com.raldania.ipsnap.feature.member

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.isSelectable
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.feature.payment.PaymentChannel
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.PaymentStandIn
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config

/** Membership from MainActivity against the stubs server, entered from the 我的 tab. */
@RunWith(AndroidJUnit4::class)
// The WeChat SDK's class files carry no stack map frames; instrumenting them lets the JVM verify them.
@Config(qualifiers = "h1600dp", instrumentedPackages = ["com.tencent.mm.opensdk"])
class MemberTest {
    private val phone = "13900002468"
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()
    private var userId = ""
    private lateinit var payments: MemberPaymentApi

    /** Signs in through GoTrueAuth on the app's storage, before the activity starts. */
    private val signIn = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                runBlocking {
                    val auth = GoTrueAuth(ApplicationProvider.getApplicationContext(), OkHttpClient())
                    userId = auth.signInAs(stubs.server, phone)
                    payments = MemberPaymentApi(auth, OkHttpClient())
                }
                base.evaluate()
            }
        }
    }

    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    private val stand: PaymentStandIn get() = stubs.server.backend.payments

    private fun waitFor(text: String, substring: Boolean = false) =
        app.waitUntil(10_000) { app.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun open(row: String) {
        app.onNodeWithText("我的").performClick()
        waitFor(row)
        app.onNodeWithText(row).performScrollTo().performClick()
    }

    /** The app goes to the background and comes back (as after paying in another app): the session refreshes. */
    private fun returnToApp() {
        app.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    /** An order placed through the app's payment API, pending until the test marks it paid. */
    private fun order(tier: String): String = runBlocking {
        payments.createOrder(userId, "AD$tier${System.nanoTime()}", tier, "yearly", PaymentChannel.ALIPAY, null).orderId
    }

    /** Waits until the pay bar is back to [price] after a payment attempt. */
    private fun idleAt(price: String) = app.waitUntil(10_000) {
        app.onAllNodes(hasText("处理中…")).fetchSemanticsNodes().isEmpty() && app.onAllNodes(hasText(price)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun alipayEndsUnpaidUntilTheOrderIsPaid() {
        open("开通会员")
        waitFor("订阅 · ¥199 / 年")
        // A VIP pay cancelled first: the next pay resends its order number, and that order takes the new tier.
        app.onNodeWithText("订阅 · ¥199 / 年").performClick()
        app.waitUntil(10_000) { stand.orders[userId]?.size == 1 }
        idleAt("订阅 · ¥199 / 年")
        app.onNodeWithText("SVIP").performClick()
        app.onNodeWithText("订阅 · ¥499 / 年").performClick()
        // The Alipay stand-in answers 6001 (cancelled): the bar is back to its price, the order stays pending.
        idleAt("订阅 · ¥499 / 年")
        val placed = stand.orders.getValue(userId).single()
        assertEquals(listOf("pending", "svip", 499.0), listOf(stand.statusOf(placed), placed.tierCode, placed.finalAmount))
        assertEquals("free", stubs.server.backend.tierOf(userId))

        stand.markPaid(placed.id)
        returnToApp()
        app.onNodeWithContentDescription("返回").performClick()
        waitFor("会员权益")
        app.onNodeWithText("SVIP").assertExists()
    }

    @Test fun wechatWithoutTheAppFailsAndRetryReusesTheOrder() {
        open("开通会员")
        waitFor("订阅 · ¥199 / 年")
        app.onNodeWithText("微信支付").performScrollTo().performClick()
        app.onNodeWithText("订阅 · ¥199 / 年").performClick()
        waitFor("未安装微信，请改用支付宝")
        app.onNodeWithText("重试").performClick() // back to 处理中… until the retry fails the same way
        app.waitUntil(10_000) {
            app.onAllNodes(hasText("处理中…")).fetchSemanticsNodes().isEmpty() &&
                app.onAllNodes(hasText("重试")).fetchSemanticsNodes().isNotEmpty()
        }
        // The retry sends the number of the order it made: still one order, pending, for WeChat Pay.
        val placed = stand.orders.getValue(userId).single()
        assertEquals(listOf("pending", "wechatpay"), listOf(stand.statusOf(placed), placed.paymentMethod))
    }

    @Test fun inviteCodeDiscountsOrIsRefused() {
        open("开通会员")
        waitFor("订阅 · ¥199 / 年")
        val field = app.onNode(hasSetTextAction())
        field.performScrollTo().performTextInput("NOPE2024")
        app.onNodeWithText("使用").performClick()
        waitFor("该邀请码无效")
        field.performTextClearance()
        field.performTextInput("SPRING80")
        app.onNodeWithText("使用").performClick()
        waitFor("订阅 · ¥159.20 / 年")
        app.onNodeWithText("解绑").assertExists()
    }

    @Test fun compareHighlightsTheSelectedTier() {
        open("开通会员")
        waitFor("订阅 · ¥199 / 年")
        app.onNodeWithText("权益对比").performScrollTo().performClick()
        waitFor("完整专利评估报告")
        app.onNode(isSelectable() and hasAnyDescendant(hasText("VIP"))).assertIsSelected()
        app.onNode(isSelectable() and hasAnyDescendant(hasText("SVIP"))).assertIsNotSelected()
        app.onNode(isSelectable() and hasAnyDescendant(hasText("非会员"))).assertIsNotSelected()
    }

    @Test fun privilegesShowTierExpiryAndQuotas() {
        stand.markPaid(order("vip"))
        returnToApp()
        open("会员权益")
        waitFor("VIP 权益")
        app.onNodeWithText("365天后到期").assertExists()
        app.onNodeWithText("已用 0 · 每天 10").assertExists() // AI 智能体, from the session's policies
        listOf("AI 智能体", "我的专利").forEach { app.onNodeWithText(it).assertExists() }
    }

    @Test fun pendingOrderCountsDownAndCancels() {
        val id = order("vip")
        open("我的订单")
        waitFor("待支付")
        // 15 minutes from creation, counted down from the order's expiresAt.
        waitFor("剩 14:", substring = true)
        app.onNodeWithText("待支付").performClick()
        app.onNodeWithText("-").assertExists() // 支付时间: an unpaid order has none
        app.onNodeWithText("取消订单").performClick() // sheet action
        app.onNodeWithText("取消订单").performClick() // confirm dialog
        waitFor("已取消")
        assertEquals("cancelled", stand.statusOf(stand.orders.getValue(userId).single { it.id == id }))
    }

    @Test fun paidOrderGetsAnInvoice() {
        val id = order("vip")
        stand.markPaid(id)
        open("我的订单")
        waitFor("已完成")
        app.onNodeWithText("已完成").performClick()
        app.onNodeWithText("申请开票").performClick()
        waitFor("申请发票")
        app.onNode(hasSetTextAction() and hasText("请输入个人姓名")).performTextInput("张三")
        app.onNode(hasSetTextAction() and hasText("请输入手机号")).performTextInput("13800001111")
        app.onNode(hasSetTextAction() and hasText("请输入电子邮箱")).performTextInput("zhang@example.com")
        app.onNodeWithText("提交申请").performClick()
        waitFor("申请已提交")
        val invoice = stand.invoices.getValue(id).toString()
        assertTrue(invoice, "\"title\":\"张三\"" in invoice && "\"invoiceType\":\"personal\"" in invoice)
        app.onNodeWithText("知道了").performClick()
        // The list reloads after the invoice; a row tapped before its refresh indicator goes would hold the old order.
        app.waitUntil(10_000) { app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).fetchSemanticsNodes().isEmpty() }
        waitFor("已完成")
        app.onNodeWithText("已完成").performClick()
        waitFor("已开票")
    }
}
