package com.raldania.ipsnap.feature.patents

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.ShadowVectorBitmap
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.sharesCardAsPng
import com.raldania.ipsnap.signInAs
import com.raldania.ipsnap.stubs.Catalog
import java.util.Locale
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config

/**
 * Patent jobs from MainActivity against the stubs server: search, facet chips, export gate, watch star, detail
 * with its watch toggle and share card, valuation with the transfer gate and the novelty check. Tests named `guest*` stay
 * guests; `member*` tests sign in as a VIP, the others as a free user.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class PatentsTest {
    private val phone = "13700005555"
    private var userId = ""
    private var member = false
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()

    /** Signs in through GoTrueAuth on the app's storage before the activity starts. */
    private val signIn = TestRule { base, d ->
        object : Statement() {
            override fun evaluate() {
                if (!d.methodName.startsWith("guest")) runBlocking {
                    val auth = GoTrueAuth(ApplicationProvider.getApplicationContext(), OkHttpClient())
                    userId = auth.signInAs(stubs.server, phone)
                    if (d.methodName.startsWith("member")) { stubs.server.backend.markPaid(userId, "vip"); member = true }
                }
                base.evaluate()
            }
        }
    }

    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    private val catalog get() = stubs.server.catalog

    /** Records holding [q] where the search stand-in looks (title, abstract, parties); a free plan searches Chinese ones only. */
    private fun hits(q: String): List<Catalog.Patent> = (if (member) catalog.patents else catalog.scope("cn")).filter { p ->
        (listOf(p.title, p.abstract) + p.applicants + p.patentees + p.inventors).any { q in it }
    }

    private fun count(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String) = app.waitUntil(10_000) { count(text) > 0 }

    /** Home's search capsule → PatentSearch, then searches [q]. */
    private fun search(q: String) {
        waitFor("搜专利名称、申请号、公开号、专利权人")
        app.onNodeWithText("搜专利名称、申请号、公开号、专利权人").performClick()
        app.onNode(hasSetTextAction()).performTextInput(q)
        app.onNodeWithText("搜索").performClick()
        waitFor("共 ${CnNumber.exact(hits(q).size)} 件")
    }

    @Test fun guestSearchShowsMatchingRowsAndTotal() {
        search("电池")
        // A free plan sees the first rows of the whole count; each shown row holds the term.
        val expected = hits("电池").map { it.title }.toSet()
        val shown = catalog.patents.map { it.title }.filter { count(it) > 0 }
        assert(shown.isNotEmpty() && shown.all { it in expected }) { shown }
        assertEquals(0, count("一种基于毫米波的5G基站波束赋形方法及装置"))
    }

    @Test fun guestTypeChipNarrowsTheResult() {
        search("电池")
        app.onNodeWithText("类型").performClick()
        val grants = hits("电池").count { it.publicType == "4" }
        waitFor("发明授权")
        app.onNode(hasText("发明授权") and isSelectable()).performClick()
        waitFor("共 ${CnNumber.exact(grants)} 件")
        val shown = catalog.patents.filter { count(it.title) > 0 }
        assert(shown.isNotEmpty() && shown.all { it.publicType == "4" }) { shown.map { it.title } }
    }

    @Test fun freeExportShowsTheMemberGate() {
        search("电池")
        app.onNodeWithText("导出").performClick()
        waitFor("开通会员解锁更多功能")
        app.onNodeWithText("开通会员").assertExists()
        assertEquals(0, count("导出完成"))
    }

    @Test fun memberStarWatchesTheResult() {
        search("电池")
        app.onAllNodes(hasContentDescription("关注")).onFirst().performClick()
        waitFor("已添加本案监控")
        val subs = stubs.server.backend.watch.subs[userId].orEmpty()
        assertEquals(listOf("patent"), subs.map { it.dimension })
        assert(app.onAllNodes(hasContentDescription("取消关注")).fetchSemanticsNodes().size == 1)
    }

    @Test fun openingARowShowsTheDetail() {
        search("电池")
        val first = catalog.patents.first { count(it.title) > 0 }
        app.onAllNodes(hasText(first.title)).onFirst().performClick()
        waitFor("专利详情")
        waitFor(first.applicants.first())
        app.onNodeWithText("权利要求").performClick()
        waitFor("1. " + first.claims.first().take(12))
    }

    @Test fun memberDetailWatchToggle() {
        search("电池")
        val first = catalog.patents.first { count(it.title) > 0 }
        app.onAllNodes(hasText(first.title)).onFirst().performClick()
        waitFor(first.applicants.first())
        app.onNode(hasContentDescription("盯防本案")).performClick()
        app.waitUntil(10_000) { app.onAllNodes(hasContentDescription("取消盯防")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(listOf(first.pid), stubs.server.backend.watch.subs[userId].orEmpty().map { it.target["pid"].toString().trim('"') })
        app.onNode(hasContentDescription("取消盯防")).performClick()
        app.waitUntil(10_000) { stubs.server.backend.watch.subs[userId].orEmpty().isEmpty() }
    }

    @Config(shadows = [ShadowVectorBitmap::class])
    @Test fun detailSharesItsCard() {
        search("电池")
        val first = catalog.patents.first { count(it.title) > 0 }
        app.onAllNodes(hasText(first.title)).onFirst().performClick()
        waitFor(first.applicants.first())
        app.sharesCardAsPng(first.title)
    }

    /** Home 专利评估 → report landing → pick [p] → its preview's valuation link. */
    private fun openValuation(p: Catalog.Patent) {
        waitFor("专利评估")
        app.onNodeWithText("专利评估").performClick()
        app.waitUntil(10_000) { app.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        app.onNode(hasSetTextAction()).performTextInput(p.pubNumbers.first())
        waitFor(p.title)
        app.onAllNodes(hasText(p.title, substring = true)).onFirst().performClick()
        waitFor("转化及价值预估 ›")
        app.onNodeWithText("转化及价值预估 ›").performClick()
    }

    private val valued get() = catalog.patents.first { it.pubCountryCode == "CN" && it.statusCode == "10" }

    @Test fun valuationShowsScoreAndGradeAndGatesTransferForFree() {
        val p = valued
        openValuation(p)
        waitFor("%.2f".format(Locale.ROOT, catalog.value(p).total))
        app.onNodeWithText("综合评分").assertExists()
        // 转化推荐 is member-only; a free user gets the veiled sample and no request.
        app.onNodeWithText("转化推荐").performClick()
        waitFor("开通会员解锁更多功能")
        assert(count("相似度") > 0)
    }

    @Test fun memberValuationNamesTheApplicantType() {
        openValuation(valued)
        waitFor("申请人类型")
        // The applicant is an enterprise: the stand-in sends its type code, which the screen translates.
        app.onNodeWithText("企业").assertExists()
    }

    @Test fun noveltyCheckFromSearchListsSimilarPatents() {
        val p = catalog.patents.first { it.title.contains("固态电解质") }
        waitFor("搜专利名称、申请号、公开号、专利权人")
        app.onNodeWithText("搜专利名称、申请号、公开号、专利权人").performClick()
        app.onNodeWithText("查新自检：描述想法，比对已有专利 ›").performClick()
        app.onNode(hasSetTextAction()).performTextInput(p.title)
        app.onNodeWithText("看看有没有人做过").performClick()
        waitFor(p.title)
        // The record's own title holds every word of the description: the stand-in scores it 100 of 100.
        waitFor("相似度 100/100")
    }
}
