/*
 * Unit-tests membership rules under Robolectric: list prices and invite-code discounts in
 * MemberViewModel, which tiers a preselection may take, and how OrderFormat shows pending, lapsed
 * and paid orders. signedInModel builds an AppStack signed in against this test's StubServer and
 * pairs it with a MemberPaymentApi on the app's HTTP client. The settle extension pumps the main
 * looper so the model's work can finish. useCode runs a fixed sequence (unbind any bound code,
 * type the new one, clear the toast, verify) and returns the toast that verification leaves.
 */
package com.raldania.ipsnap.feature.member

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.core.AuthFailureRelay
import com.raldania.ipsnap.di.AppModule
import com.raldania.ipsnap.generated.model.Order
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.StubServer
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Membership rules: price with invite discounts, tier preselection, the pending countdown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MemberRulesTest {
    /**
     * The server starts at construction, and its URL is published under "ipsnap.server" while the
     * test runs.
     */
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }

    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    private fun signedInModel(): MemberViewModel {
        val app = AppStack(RuntimeEnvironment.getApplication())
        runBlocking {
            app.auth.signInAs(server, "13800007777")
            // didAuthenticate runs only after signInAs has finished, inside the same blocking
            // call.
            app.session.didAuthenticate()
        }
        val payments = MemberPaymentApi(app.auth, AppModule.provideAppHttp(app.auth, AuthFailureRelay()))
        return MemberViewModel(app.api, payments, app.session)
    }

    /**
     * Unlike the enterprise helper, this one never asserts; after 10 s it simply returns and
     * leaves the check to the caller.
     */
    private fun MemberViewModel.settle(done: (MemberViewModel.State) -> Boolean) {
        val until = System.currentTimeMillis() + 10_000
        while (!done(state.value) && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Types [code], verifies it and returns the toast shown. */
    private fun MemberViewModel.useCode(code: String): String? {
        if (state.value.inviteValid) inviteAction() // unbind the code before
        setInviteCode(code)
        // Clearing the old toast first makes the wait below end only on the toast from this
        // verification.
        clearToast()
        inviteAction()
        settle { !it.verifyingCode && it.toast != null }
        return state.value.toast
    }

    @Test fun inviteDiscountsFollowTypeAndTier() {
        val vm = signedInModel()
        vm.loadPrices()
        vm.settle { !it.loadingPrices }
        // pro has no sellable price and shows "—".
        assertEquals(listOf("¥199", "¥499", "—"), listOf("vip", "svip", "pro").map(vm::displayPriceText))

        // 0.8 for any tier; decimals shown when not whole.
        assertEquals("邀请码验证成功，已享受专属折扣价格", vm.useCode("SPRING80"))
        // Worked numbers: 0.8 × 199 = 159.20 and 0.8 × 499 = 399.20, shown with two decimals
        // because neither is whole.
        assertEquals(listOf("¥159.20", "¥399.20"), listOf("vip", "svip").map(vm::displayPriceText))
        assertTrue(vm.state.value.inviteCodeId != null)
        // ¥50 off VIP only.
        vm.useCode("VIP50")
        // 199 − 50 = 149 for VIP, while SVIP keeps its list price.
        assertEquals(listOf("¥149", "¥499"), listOf("vip", "svip").map(vm::displayPriceText))
        // Unbinding restores the list price.
        vm.inviteAction()
        // With a code bound, inviteAction unbinds it instead of verifying.
        assertEquals(listOf("¥199", "已取消使用邀请码"), listOf(vm.displayPriceText("vip"), vm.state.value.toast))

        assertEquals("该邀请码使用次数已达上限", vm.useCode("LAUNCH100"))
        assertEquals("该邀请码无效或已被使用", vm.useCode("APPSTORE30")) // iOS-only code
        assertEquals("该邀请码无效", vm.useCode("NOPE"))
        assertFalse(vm.state.value.inviteValid)
        // A code of only spaces is treated as empty.
        assertEquals("请先输入邀请码", vm.useCode("  "))
        // After the refused codes, SVIP is back at its list price.
        assertEquals("¥499", vm.displayPriceText("svip"))
    }

    @Test fun preselectTakesSellableTierOnly() {
        val vm = signedInModel()
        // svip can be sold, so the preselection takes it.
        vm.applyPreselect("svip")
        assertEquals("svip", vm.state.value.selectedTier)
        vm.selectTier("vip")
        vm.applyPreselect("pro") // not sold, and the user is free: selection stays
        assertEquals("vip", vm.state.value.selectedTier)
    }

    @Test fun pendingOrderCountsDownToCancelled() {
        val now = Instant.now()
        // Each test order was created ten minutes ago; only its status and expiry vary.
        fun order(status: String, expiresAt: Instant?) = Order(
            "o1", "AD1", "vip", "yearly", 199.0, 159.2, "CNY", "alipay", status, null, null,
            now.minusSeconds(600).toString(), null, false, expiresAt = expiresAt?.toString(),
        )
        val pending = order("pending", now.plusSeconds(305))
        // 305 seconds left shows as "05:05", five minutes and five seconds.
        assertEquals(305L, OrderFormat.pendingRemainingSeconds(pending, now))
        assertEquals("05:05", OrderFormat.mmss(OrderFormat.pendingRemainingSeconds(pending, now)))
        assertEquals("待支付", OrderFormat.statusName(pending))
        // Past its expiry (or without one) a pending order reads as cancelled and offers no actions.
        val lapsed = order("pending", now.minusSeconds(60))
        assertEquals(listOf(0L, "已取消", false), listOf(OrderFormat.pendingRemainingSeconds(lapsed, now), OrderFormat.statusName(lapsed), OrderFormat.isPending(lapsed)))
        assertEquals("已取消", OrderFormat.statusName(order("pending", null)))
        // A paid order reads as completed, its amount shows 159.2 (the second amount given to
        // Order) with two decimals, and its title is built from the tier and the yearly period.
        assertEquals(listOf("已完成", "￥159.20", "VIP年度会员"), order("paid", null).let { listOf(OrderFormat.statusName(it), OrderFormat.amount(it), OrderFormat.title(it)) })
    }
}
