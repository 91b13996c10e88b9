package com.raldania.ipsnap

import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.stubs.StubServer
import org.junit.rules.ExternalResource

/** Starts the stubs server and points the app's server setting at it, before the app starts. */
class StubsRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        System.setProperty("ipsnap.server", server.url)
    }

    override fun after() {
        server.close()
        System.clearProperty("ipsnap.server")
    }
}

/** Signs [phone] in through this client with the code the stand-in issued; returns the user id. */
suspend fun GoTrueAuth.signInAs(server: StubServer, phone: String): String {
    val type = sendOtp(phone)
    verifyOtp(phone, server.signIn.codeFor(phone)!!, type)
    return server.signIn.userOf(currentToken())!!.id
}
