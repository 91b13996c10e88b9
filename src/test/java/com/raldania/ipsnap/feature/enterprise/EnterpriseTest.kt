/*
 * Drives the enterprise screens end to end from MainActivity against the stub server. The rule
 * chain starts the stubs, signs a user in, posts a notification that routes to the enterprise
 * detail, and only then launches the activity, so Home's feed already holds that notification on
 * first load. Each test reaches the detail through openDetail, and openTech goes on into the tech
 * evaluation page. Tests marked Paid("vip") expect member content, and the others expect the text
 * "开通会员解锁更多功能". On-screen text is checked against the stub backend's own data: profile score,
 * patent catalog, talents ranking and watch subscriptions.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.feature.watch.Paid
import com.raldania.ipsnap.feature.watch.SignedIn
import com.raldania.ipsnap.stubs.Catalog
import java.util.Locale
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.annotation.Config

/**
 * The enterprise screens from MainActivity against the stubs server. The detail is opened
 * the way a user reaches it: a watched-entity notification on Home's intel feed.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class EnterpriseTest {
    private val stubs = StubsRule()
    /**
     * The SignedIn rule is built on stubs and supplies the userId that the seed rule and the subs
     * getter read.
     */
    private val signIn = SignedIn(stubs, "13600001357")
    private val app = createAndroidComposeRule<MainActivity>()
    private val huaxin = "深圳市华芯微电子有限公司"
    private val notice = "华芯微电子一项发明专利获得授权"

    /** A notification that opens the enterprise detail, before the activity starts. */
    private val seed = TestRule { base, _ ->
        object : Statement() {
            // Posts the notification for the signed-in user with a payload naming the route and
            // the organisation, then runs the inner rules, which include the activity launch.
            override fun evaluate() {
                stubs.server.backend.notify(signIn.userId, "granted", "t", notice, huaxin,
                    buildJsonObject { put("route", "enterpriseDetail"); put("orgname", huaxin) })
                base.evaluate()
            }
        }
    }

    /**
     * Order matters: the server must be up before sign-in, the user id must exist before the seed,
     * and the notification must exist before the activity starts.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(seed).around(app)

    /**
     * Matches the text as a substring, so nodes whose longer text contains it are counted too.
     */
    private fun count(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String) = app.waitUntil(10_000) { count(text) > 0 }
    private fun button(text: String) = app.onNode(hasText(text) and hasClickAction())
    /**
     * Limits the match to nodes inside a popup, so a dropdown option is not confused with the same
     * text elsewhere on screen.
     */
    private fun menuItem(text: String) = app.onNode(hasText(text) and hasAnyAncestor(isPopup()))
    /**
     * Reads the stub backend's watch subscriptions for this user, or an empty list when there are
     * none.
     */
    private val subs get() = stubs.server.backend.watch.subs[signIn.userId].orEmpty()

    private fun openDetail() {
        waitFor("监防动态")
        // Scrolls to the first of the nodes labelled "全部" and taps it; the seeded notice should
        // then appear and can be tapped.
        app.onAllNodesWithText("全部").onFirst().performScrollTo().performClick()
        waitFor(notice)
        app.onNodeWithText(notice).performClick()
        // The detail counts as loaded once its follow button is shown.
        waitFor("关注该主体")
    }

    private fun openTech() {
        openDetail()
        app.onNodeWithText("科创评估").performClick()
        waitFor("专利总资产预估 ›")
        // The tech evaluation is entered from the asset-estimate link and counts as open once its
        // score title appears.
        app.onNodeWithText("专利总资产预估 ›").performClick()
        waitFor("科创能力分数")
    }

    @Paid("vip") @Test fun detailShowsIdentityAndFollowAddsSubscription() {
        openDetail()
        assertEquals(2, count(huaxin)) // app bar and identity card
        app.onNodeWithText("关注后，该主体的专利动态会推送给你。").assertExists()
        button("关注该主体").performClick()
        // Following must create an entity subscription in the stub for this organisation's name.
        app.waitUntil(10_000) { subs.any { it.dimension == "entity" && it.name == huaxin } }
        waitFor("已关注")
    }

    @Test fun freeUserFollowMeetsTheMemberGate() {
        openDetail()
        button("关注该主体").performClick()
        waitFor("开通会员解锁更多功能")
        // The gate appears and the stub records no subscription at all.
        assertTrue(subs.isEmpty())
    }

    @Paid("vip") @Test fun techScoreShowsDetailedScoreForMember() {
        openTech()
        val score = stubs.server.backend.enterprise.profile(huaxin)!!.score
        // The score is formatted with Locale.ROOT to two decimals, the same text techScoreText
        // produces, for example 63.4 becomes "63.40".
        waitFor(String.format(Locale.ROOT, "%.2f", score))
        waitFor("有效专利数") // a detailed metric
        assertEquals(0, count("开通会员解锁更多功能"))
    }

    @Test fun techScoreVeilsDimensionsForFreeUser() {
        openTech()
        waitFor("开通会员解锁更多功能")
        assertEquals(0, count("有效专利数"))
    }

    @Paid("vip") @Test fun patentsTabListsAndTypeNarrows() {
        openTech()
        app.onNodeWithText("专利资产").performClick()
        app.onNodeWithText("近半年").performClick()
        menuItem("近三年").performClick()
        // Expected patents are the organisation's catalog entries whose pubDate string is not
        // earlier than 36 months before the catalog's today, formatted with Catalog.DAY.
        val since = Catalog.today().minusMonths(36).format(Catalog.DAY)
        val mine = stubs.server.catalog.byParty(huaxin).filter { it.pubDate >= since }
        mine.forEach { waitFor(it.title) }
        app.onNodeWithText("全部类型").performClick()
        menuItem("发明申请").performClick()
        // After picking "发明申请", every expected entry with a publicType other than "1" must vanish
        // from the screen, and each entry with "1" must still show.
        app.waitUntil(10_000) { mine.filter { it.publicType != "1" }.all { count(it.title) == 0 } }
        mine.filter { it.publicType == "1" }.forEach { waitFor(it.title) }
    }

    @Paid("vip") @Test fun talentsRankInventors() {
        openDetail()
        app.onNodeWithText("发明人榜").performClick()
        // Inventor names come from the stub's talents array, in the order it lists them.
        val ranked = stubs.server.backend.enterprise.talents(huaxin).getValue("talents").jsonArray
            .map { it.jsonObject.getValue("name").jsonPrimitive.content }
        waitFor("综合评分降序 · 共 ${ranked.size} 人")
        // Takes each name's top edge on screen; the list equals its sorted copy only if the names
        // appear from top to bottom in the backend's order.
        val tops = ranked.map { app.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)
    }

    @Paid("vip") @Test fun benchmarkTwoOrgsShowsMetricTable() {
        openDetail()
        app.onNodeWithText("战力对标").performClick()
        waitFor("改选")
        app.onNodeWithText("改选").performClick()
        val rival = "宁德锐能新能源科技股份有限公司"
        app.onNode(hasSetTextAction()).performTextInput("宁德锐能")
        app.onNode(hasSetTextAction()).performImeAction()
        waitFor(rival)
        app.onNodeWithText(rival).performClick()
        // The start button names the number of selected organisations, two here once the rival is
        // chosen.
        button("开始对标（2 家）").performClick()
        waitFor("硬指标对峙")
        listOf("六维能力", "专利总数", "综合科创分").forEach { waitFor(it) }
    }

    @Test fun benchmarkIsGatedForFreeUser() {
        openDetail()
        app.onNodeWithText("战力对标").performClick()
        waitFor("开通会员解锁更多功能")
        // The gate replaces the benchmark screen, so its "改选" control is never shown.
        assertEquals(0, count("改选"))
    }
}
