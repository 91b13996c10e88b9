package com.raldania.ipsnap.feature.watch

import androidx.test.core.app.ApplicationProvider
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.signInAs
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement

/** A test whose user has a paid order of [tier] (marked by test code on the stand-in, before the app starts). */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Paid(val tier: String)

/** Signs [phone] in through GoTrueAuth on the app's storage before the activity starts; [Paid] tests get their tier. */
class SignedIn(private val stubs: StubsRule, private val phone: String) : TestRule {
    var userId = ""
        private set

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            runBlocking {
                val auth = GoTrueAuth(ApplicationProvider.getApplicationContext(), OkHttpClient())
                userId = auth.signInAs(stubs.server, phone)
            }
            description.getAnnotation(Paid::class.java)?.let { stubs.server.backend.markPaid(userId, it.tier) }
            base.evaluate()
        }
    }
}
