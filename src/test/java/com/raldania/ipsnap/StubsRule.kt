package com.raldania.ipsnap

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
