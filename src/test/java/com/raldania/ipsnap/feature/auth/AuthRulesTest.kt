/*
 * Robolectric tests that drive AuthViewModel directly against a local StubServer. They check which
 * phone inputs and agreement states let sendCode reach the server, and how the resend countdown
 * ticks and unlocks. Each test instance builds its server, AppStack and view model in field
 * initializers, in that order, and tearDown closes the server and clears the property. Sending
 * finishes off the main thread, so tests poll with await. Countdown ticks are advanced on the
 * paused main looper with idleFor.
 */
package com.raldania.ipsnap.feature.auth

import android.app.Application
import android.os.Looper
import com.raldania.ipsnap.core.AppStack
import com.raldania.ipsnap.stubs.StubServer
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** AuthViewModel's rules: phone and agreement checks before sending, and the resend countdown. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthRulesTest {
    private val phone = "13800001234"
    /**
     * Field initializers run top to bottom, so ipsnap.server is already set when the AppStack
     * below is constructed.
     */
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }
    private val app = AppStack(RuntimeEnvironment.getApplication())
    private val vm = AuthViewModel(app.auth, app.session)
    /**
     * A getter rather than a stored copy, so every read sees the latest emitted UI state.
     */
    private val state get() = vm.uiState.value

    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    /** Runs the main looper until [done] (the requests run on IO and resume on main). */
    private fun await(done: () -> Boolean) {
        // Ten-second wall-clock budget; the failure message embeds the current state to show where
        // the flow stalled.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $state" }
            // Idling runs the continuations posted back to main; the short sleep gives the IO work
            // time to finish.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun sendAndWait() {
        vm.sendCode()
        await { state.phase == AuthViewModel.Phase.OTP && !state.busy }
    }

    @Test fun phoneAndAgreementAreCheckedBeforeSending() {
        vm.onAgreedChange(true)
        // One digit short, an 11-digit number starting 12, and one digit too long all get the same
        // status and send nothing.
        for (bad in listOf("1380000123", "12800001234", "138000012345")) {
            vm.onPhoneChange(bad)
            vm.sendCode()
            assertEquals("手机号应为 11 位数字", state.status)
        }
        // The padded input still enables sending, and countdownPhone later equals the bare number,
        // so the input is trimmed before it is checked.
        vm.onPhoneChange(" $phone ")
        assertTrue(state.canSendCode)
        vm.onAgreedChange(false)
        vm.sendCode()
        assertEquals("请先阅读并同意用户协议和隐私政策", state.status)
        // Unticking the agreement must stop the request before the server issues any code for this
        // phone.
        assertNull(server.signIn.codeFor(phone))
        vm.onAgreedChange(true)
        sendAndWait()
        // The mask keeps the first three and last four digits, and the countdown reads 58 right
        // after sending.
        assertEquals(listOf("138****1234", phone, "58"), listOf(state.maskedPhone, state.countdownPhone, "${state.countdown}"))
        assertTrue(server.signIn.codeFor(phone) != null)
    }

    @Test fun countdownBlocksResendForTheSamePhoneOnly() {
        vm.onPhoneChange(phone)
        vm.onAgreedChange(true)
        sendAndWait()
        val first = server.signIn.codeFor(phone)
        vm.resendCode() // blocked while counting down
        vm.backToPhone()
        vm.sendCode() // same phone while counting down: back to the code stage, nothing sent
        assertEquals(AuthViewModel.Phase.OTP, state.phase)
        // The server still holds the first code, so neither the blocked resend nor the repeat
        // sendCode requested another.
        assertEquals(first, server.signIn.codeFor(phone))

        // The looper clock moves 30 seconds: 58 − 30 = 28.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(28, state.countdown)
        // Another 29 seconds would pass zero after 28; the countdown stops at 0 instead of going
        // negative, and resending unlocks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertEquals(0, state.countdown)
        assertFalse(state.countingDown)
        vm.resendCode()
        await { !state.resending }
        // A new code was issued and the countdown restarted at 58.
        assertNotEquals(first, server.signIn.codeFor(phone))
        assertEquals(58, state.countdown)

        vm.backToPhone()
        vm.onPhoneChange("13900001234") // another phone frees the lock at once
        // A different phone zeroes the countdown and clears countdownPhone at once, without
        // waiting for the ticks.
        assertEquals(listOf(0, null), listOf(state.countdown, state.countdownPhone))
    }
}
