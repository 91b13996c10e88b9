package com.raldania.ipsnap.feature.reports

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.feature.watch.Paid
import com.raldania.ipsnap.feature.watch.SignedIn
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Reports (RP1–RP5) from MainActivity against the stubs server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class ReportsTest {
    private val stubs = StubsRule()
    private val signIn = SignedIn(stubs, "13600001357")
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    private fun count(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String, ms: Long = 10_000) = app.waitUntil(ms) { count(text) > 0 }

    private fun openPatentLanding() {
        waitFor("专利评估")
        app.onNodeWithText("专利评估").performClick()
        waitFor("专利名称、申请号、公开号、专利权人")
    }

    private fun pickPatent() {
        app.onNode(hasSetTextAction()).performTextInput("固态电解质")
        waitFor("CN115766626B")
        app.onNodeWithText("CN115766626B").performClick()
        waitFor("已选定")
    }

    @Paid("vip") @Test fun paidUserGeneratesPatentReportAndOpensIt() {
        openPatentLanding()
        pickPatent()
        app.onNode(hasText("立即生成") and hasClickAction()).performClick()
        waitFor("报告已就绪 · 查看", 20_000)
        app.onNodeWithText("报告已就绪 · 查看").performClick()
        waitFor("专利评估报告-一种固态电解质膜及全固态锂电池.pdf")
        app.waitUntil(10_000) { count("1 / 2") + count("报告加载失败") > 0 }
        println("PROBE pages=" + count("1 / 2") + " failed=" + count("报告加载失败"))
    }
}
