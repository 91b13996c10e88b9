/*
 * Drives report flows through MainActivity with a signed-in user against the stub server. The rule
 * chain starts the stubs, then signs the user in, with a paid tier when the test carries Paid, and
 * only then launches the activity, so the app opens signed in. The steps involve network calls and
 * polling, so tests wait until matching text appears instead of asserting at once. The backend's
 * report records are then read where the screen alone proves too little.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.feature.watch.Paid
import com.raldania.ipsnap.feature.watch.SignedIn
import java.time.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * Reports from MainActivity against the stubs server. Robolectric has no PdfRenderer
 * (its native part is not shadowed), so the preview ends in its failed state here; the download
 * and cache of the PDF are checked in ReportsRulesTest.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class ReportsTest {
    private val stubs = StubsRule()
    private val signIn = SignedIn(stubs, "13600001357")
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    private val title = "专利评估报告-一种固态电解质膜及全固态锂电池.pdf"

    /**
     * count matches substrings across all nodes, so waitFor holds as soon as any node contains the
     * text.
     */
    private fun count(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String, ms: Long = 10_000) = app.waitUntil(ms) { count(text) > 0 }

    private fun openPatentLanding() {
        waitFor("专利评估")
        app.onNodeWithText("专利评估").performClick()
        waitFor("专利名称、申请号、公开号、专利权人")
    }

    /** Types a term with several hits and picks one of the suggestions. */
    private fun pickPatentAndGenerate() {
        app.onNode(hasSetTextAction()).performTextInput("全固态")
        // Waiting for another hit first shows the suggestion list has loaded before one entry is
        // tapped.
        waitFor("CN117979047B")
        app.onNodeWithText("CN115766626B").performClick()
        // 已选定 confirms the pick, so generate acts on the chosen patent.
        waitFor("已选定")
        app.onNode(hasText("立即生成") and hasClickAction()).performClick()
    }

    @Paid("vip") @Test fun paidUserGeneratesAPatentReportAndOpensIt() {
        openPatentLanding()
        pickPatentAndGenerate()
        waitFor("报告生成中")
        // Ready needs several poll delays, so this wait gets 20 s instead of the default 10 s.
        waitFor("报告已就绪 · 查看", 20_000)
        app.onNodeWithText("报告已就绪 · 查看").performClick()
        waitFor(title)
        waitFor("报告加载失败") // no PdfRenderer under Robolectric
    }

    @Test fun freeUserIsOfferedTheSingleReport() {
        openPatentLanding()
        pickPatentAndGenerate()
        waitFor("确认订单")
        app.onNodeWithText("确认支付 ¥299").assertExists()
        app.onNodeWithText("专利评估报告").assertExists()
        // A free user's attempt must create no report at all; the backend has no entry under the
        // user id.
        assertEquals(null, stubs.server.backend.reports.reports[signIn.userId])
    }

    @Test fun sampleReportOpensInThePreview() {
        openPatentLanding()
        // performScrollTo brings the sample card on screen so the click lands on it.
        app.onNodeWithContentDescription("知识产权出版社联合发布").performScrollTo().performClick()
        waitFor("示例 · 专利评估报告")
        // The sample preview must not offer a generate button.
        app.onNodeWithText("立即生成").assertDoesNotExist()
    }

    @Paid("svip") @Test fun myReportsListsTheReportAndOpensIt() {
        val earlier = Instant.now().minusSeconds(60)
        // Two reports are seeded, the patent one started a minute back and the entity one now; the
        // list must show the first as done and the second as still generating.
        stubs.server.backend.reports.generate(signIn.userId, buildJsonObject { put("type", "patent"); put("target", "CN115766626B") }, earlier)
        stubs.server.backend.reports.generate(signIn.userId, buildJsonObject { put("type", "entity"); put("target", "东湖科技大学") })
        waitFor("我的")
        app.onNodeWithText("我的").performClick()
        app.onNodeWithText("我的报告").performScrollTo().performClick()
        waitFor(title)
        app.onNodeWithText("生成成功").assertExists()
        // Reports are split into tabs by kind, so the entity report appears only after switching
        // to 科创报告.
        app.onNodeWithText("科创报告").performClick()
        waitFor("科创分析报告-东湖科技大学.pdf")
        app.onNodeWithText("生成中...").assertExists()
        app.onNodeWithText("专利报告").performClick()
        app.onNodeWithText(title).performClick()
        waitFor("报告加载失败")
        app.onNodeWithText(title).assertExists() // the preview's top bar
    }
}
