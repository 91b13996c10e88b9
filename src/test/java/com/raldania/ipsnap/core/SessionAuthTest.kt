/*
 * Drives Session and GoTrueAuth through sign-in flows against StubServer's sign-in and backend
 * parts. It covers guest identity on first start, OTP sign-in that upgrades the guest, tier
 * changes after a paid order, token rejection, wrong codes, restart with refresh, and sign-out.
 * Each test instance starts its own server and sets ipsnap.server before AppStack is built;
 * tearDown closes the server and clears the property.
 */
package com.raldania.ipsnap.core

import android.app.Application
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.data.SendOtpResult
import com.raldania.ipsnap.di.AppModule
import com.raldania.ipsnap.stubs.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** Session + GoTrueAuth against the sign-in and backend stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SessionAuthTest {
    private val phone = "13800001234"
    private val server = StubServer().start().also { System.setProperty("ipsnap.server", it.url) }
    private val app = AppStack(RuntimeEnvironment.getApplication())
    private val session = app.session

    @After fun tearDown() {
        server.close()
        System.clearProperty("ipsnap.server")
    }

    /**
     * Null unless the current token belongs to an anonymous user, which tells a guest from a phone
     * user.
     */
    private suspend fun guestId() = server.signIn.userOf(app.auth.currentToken())?.takeIf { it.anonymous }?.id

    /**
     * Ensures a guest first, verifies with the code the server issued, then tells the session. It
     * returns the send result.
     */
    private suspend fun signIn(): SendOtpResult {
        session.ensureGuestIdentity()
        val type = app.auth.sendOtp(phone)
        app.auth.verifyOtp(phone, server.signIn.codeFor(phone)!!, type)
        session.didAuthenticate()
        return type
    }

    @Test fun freshInstallGetsGuestIdentity() = runBlocking {
        session.restore()
        assertFalse(session.isLoggedIn)
        assertTrue(guestId() != null)
    }

    @Test fun otpSignInKeepsGuestAndShowsPhoneUser() = runBlocking {
        session.ensureGuestIdentity()
        val guest = guestId()
        // Signing in from a guest gives PHONE_CHANGE, and the user id stays the guest's.
        assertEquals(SendOtpResult.PHONE_CHANGE, signIn())
        session.restore()
        val me = session.state.value.snapshot!!
        assertTrue(session.isLoggedIn)
        assertEquals(listOf(guest, phone, "free"), listOf(me.userId, me.phone, me.tier))
        assertEquals(3, session.rate("ai:chat")?.max)
        // On the free tier, chat allows three uses and global discovery is not permitted.
        assertFalse(session.can("discovery:global"))
        // Only test code marks an order paid; the plan table then gives the tier's permissions.
        server.backend.markPaid(me.userId, "vip")
        session.refresh()
        assertEquals("vip", session.tier)
        assertTrue(session.can("discovery:global"))
        assertEquals(10, session.rate("ai:chat")?.max)
    }

    @Test fun rejectedTokenDropsToGuest() = runBlocking {
        signIn()
        assertTrue(session.isLoggedIn)
        server.signIn.revokeAll()
        // With every token revoked, handling the unauthorized reply drops the session back to
        // guest.
        session.handleUnauthorized()
        assertFalse(session.isLoggedIn)
    }

    @Test fun wrongCodeIsRefused() = runBlocking {
        val type = app.auth.sendOtp(phone)
        // One more than the issued code, wrapped to six digits: 123456 gives 123457, and 999999
        // gives 000000.
        val wrong = ((server.signIn.codeFor(phone)!!.toInt() + 1) % 1_000_000).toString().padStart(6, '0')
        val error = runCatching { app.auth.verifyOtp(phone, wrong, type) }.exceptionOrNull()
        assertEquals(403, (error as AuthError).httpStatus)
        assertFalse(app.auth.isLoggedIn())
    }

    @Test fun sessionSurvivesRestartAndExpiry() = runBlocking {
        server.signIn.tokenTtlSeconds = 30 // inside the client's refresh margin: every use refreshes
        signIn()
        // A new client on the same app context reads the stored session back, as after a restart.
        val again = GoTrueAuth(RuntimeEnvironment.getApplication(), AppModule.provideAuthHttp())
        assertTrue(again.isLoggedIn())
        val token = again.currentToken()
        // With a 30 s lifetime, each call refreshes, so two reads give different tokens.
        assertNotEquals(token, again.currentToken())
        assertEquals(phone, server.signIn.userOf(again.currentToken())?.phone)
    }

    @Test fun signedOutUserSignsBackIntoSameAccount() = runBlocking {
        signIn()
        val userId = session.state.value.snapshot!!.userId
        session.signOut()
        assertFalse(session.isLoggedIn)
        assertTrue(guestId() != null)
        // The phone is now bound, so the send gives SMS instead of PHONE_CHANGE, and sign-in lands
        // on the earlier user id.
        assertEquals(SendOtpResult.SMS, signIn())
        assertEquals(userId, session.state.value.snapshot?.userId)
    }
}
