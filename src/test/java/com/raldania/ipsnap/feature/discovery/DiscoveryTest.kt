package com.raldania.ipsnap.feature.discovery

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.ShadowVectorBitmap
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.drawOneFrame
import com.raldania.ipsnap.sharesCardAsPng
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The 行业 tab and the ranking boards from MainActivity against the stubs server, as a guest. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class DiscoveryTest {
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(app)

    private val catalog get() = stubs.server.catalog
    private val cn get() = catalog.scope("cn")

    /** Chinese records carrying an IPC code under [prefix]. */
    private fun ipcCount(prefix: String) = cn.count { p -> p.ipc.any { it.startsWith(prefix) } }

    private fun waitFor(text: String) =
        app.waitUntil(10_000) { app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private fun openTab() {
        waitFor("行业")
        app.onNodeWithText("行业").performClick()
        waitFor("全部技术领域")
    }

    /** Drills into IPC section H through the category list sheet. */
    private fun drillIntoH() {
        app.onNodeWithText("清单").performClick()
        waitFor("IPC 部")
        app.onNodeWithText(catalog.label("ipc", "H")!!).performClick()
        waitFor("H ${catalog.label("ipc", "H")}")
    }

    @Test fun ipcAxisCountsAndDrill() {
        openTab()
        val sections = listOf("A", "B", "C", "D", "E", "F", "G", "H").map { ipcCount(it) }
        // The level readout sums the sections; the list sheet shows each section's count.
        app.onNodeWithText(CnNumber.compact(sections.sum())).assertExists()
        drillIntoH()
        app.onNodeWithText(CnNumber.compact(ipcCount("H"))).assertExists()
        app.onNodeWithText("清单").performClick()
        waitFor("H 下的大类")
        app.onNodeWithText(catalog.label("ipc", "H01")!!).assertExists()
        app.onAllNodesWithText("${ipcCount("H01")} 件").onFirst().assertExists()
    }

    @Test fun nonChinaScopeShowsMemberGate() {
        openTab()
        app.onNodeWithText("中国").performClick()
        waitFor("美国")
        app.onNodeWithText("美国").performClick()
        waitFor("开通会员解锁更多功能")
    }

    @Test fun geoAxisListsProvincesAndCities() {
        openTab()
        app.onNodeWithContentDescription("搜索").performClick()
        app.onNode(hasSetTextAction()).performTextInput("广东")
        waitFor("广东省")
        app.onAllNodesWithText("广东省").onFirst().performClick()
        // The located province is focused on the province layer.
        waitFor("看省内各市")
        app.onNodeWithText("列表").performClick()
        waitFor("下钻至省一级")
        app.onAllNodesWithText("北京", substring = true).onFirst().assertExists()
        app.onNodeWithText("看省内各市").performClick()
        waitFor("广东省 · 各市")
        listOf("深圳市", "佛山市", "东莞市").forEach { waitFor(it) }
    }

    @Test fun searchFindsNodeByName() {
        openTab()
        val name = catalog.label("ipc", "H04")!!
        app.onNodeWithContentDescription("搜索").performClick()
        app.onNode(hasSetTextAction()).performTextInput(name.take(3))
        waitFor(name)
        // IPC hits come before CPC's class of the same name.
        app.onAllNodesWithText(name).onFirst().performClick()
        // Located: drilled into the class, the query kept in the search bar.
        waitFor("H04 $name")
        app.onNodeWithText(name.take(3)).assertExists()
    }

    @Test fun nodeDashboardShowsTotalAndTrendAndSubscribeNeedsLogin() {
        openTab()
        drillIntoH()
        app.onNodeWithText("大屏").performClick()
        // The skeleton has the same sections; the verdict comes with the data.
        waitFor("累计 ${ipcCount("H")} 件")
        app.onNodeWithText("存量与趋势").assertExists()
        app.onNodeWithText("技术领域，IPC 部 H").assertExists()
        // A guest is asked to log in first.
        app.onNodeWithText("订阅").performClick()
        waitFor("登录后订阅")
        app.onNodeWithText("去登录").performClick()
        waitFor("获取验证码")
    }

    @Test fun hotDomainOpensItsDashboard() {
        openTab()
        // The first hot word is the 战新 big class with the most Chinese records.
        val (code, n) = catalog.countBy(cn) { p -> p.strnew.map { it.split('.').take(2).joinToString(".") } }.first()
        val name = catalog.label("strnew", code)!!
        waitFor(name)
        app.onNodeWithText(name).performClick()
        waitFor("累计 $n 件")
        app.onNodeWithText("领域预设").assertExists()
    }

    @Test fun rankingGalleryAndBoard() {
        waitFor("TOP榜单")
        app.onNodeWithText("TOP榜单").performClick()
        waitFor("全球范围")
        // The high-impact board ranks owners by citations received; its card previews the top rows,
        // each read out with its exact count and share.
        val cited = catalog.countBy(catalog.patents.flatMap { p -> List(catalog.citedBy(p).size) { p } }) { it.owners.take(1) }
        val sum = cited.sumOf { it.second }
        fun row(i: Int) = "第 ${i + 1} 名 ${cited[i].first}，${CnNumber.exact(cited[i].second)} 次被引，占比 ${CnNumber.percentCompact(cited[i].second.toDouble() / sum)}"
        (0 until 3).forEach { waitForRow(row(it)) }
        app.onAllNodesWithText("全部 ${cited.size} 名").onFirst().assertExists()
        // The card opens its full board.
        app.onNodeWithText("高影响力主体").performClick()
        waitFor("以被引证次数为排序依据。")
        cited.indices.forEach { waitForRow(row(it)) }
        // An owner's row opens its enterprise page.
        app.onNode(hasContentDescription(row(0))).performClick()
        waitFor(cited[0].first)
        app.onNodeWithText("以被引证次数为排序依据。").assertDoesNotExist()
    }

    /** Home → TOP榜单 → the 高影响力主体 board. */
    private fun openHighImpactBoard() {
        waitFor("TOP榜单")
        app.onNodeWithText("TOP榜单").performClick()
        app.onNodeWithText("高影响力主体").performClick()
        waitFor("以被引证次数为排序依据。")
    }

    @Test fun countryRowBeforeTheTabWasOpenedLandsOnTheGeoAxis() {
        // The country board, through the board switcher; the 行业 tab's view model starts with the locate pending.
        openHighImpactBoard()
        app.onNodeWithText("高影响力主体").performClick()
        app.onNodeWithText("国别布局榜").performClick()
        app.waitUntil(10_000) { app.onAllNodes(hasContentDescription("日本", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        app.onNode(hasContentDescription("日本", substring = true)).performClick()
        waitFor("申请人来源") // the 地域 axis's world layer
    }

    @Config(shadows = [ShadowVectorBitmap::class])
    @Test fun boardSharesItsCard() {
        openHighImpactBoard()
        app.waitUntil(10_000) { app.onAllNodes(hasContentDescription("分享")).fetchSemanticsNodes().isNotEmpty() }
        app.sharesCardAsPng("高影响力主体")
    }

    @Config(shadows = [ShadowVectorBitmap::class])
    @Test fun worldMapDrawsItsCounts() {
        // The outlines are parsed before the pane asks for them, so the map has them from its first frame.
        runBlocking { GeoAssets.load(app.activity, GeoLevel.WORLD) }
        openTab()
        app.onNodeWithText("地域").performClick()
        app.onNodeWithText("列表").performClick()
        waitFor("美国") // the world layer's counts
        app.activity.window.decorView.drawOneFrame()
    }

    @Test fun tappingChinaAfterPickingItOpensTheProvincesUnfocused() {
        openTab()
        app.onNodeWithText("地域").performClick()
        waitFor("申请人来源")
        app.onNodeWithText("列表").performClick()
        waitFor("美国") // the list sheet's rows, whose 中国 comes after the scope chip's
        app.onAllNodesWithText("中国").onLast().performClick()
        waitFor("RANK") // the focused country's readout
        // The camera has flown to China: the map's centre, below the chrome row, is China.
        val chrome = app.onNodeWithText("列表").fetchSemanticsNode().boundsInRoot
        val width = app.onRoot().fetchSemanticsNode().boundsInRoot.width
        app.onRoot().performTouchInput { click(Offset(width / 2, chrome.top + width * 3 / 8)) }
        // The province layer as a whole, no country focus and no city entry.
        waitFor("省级区划")
        app.onNodeWithText("看省内各市").assertDoesNotExist()
    }

    private fun waitForRow(reading: String) =
        app.waitUntil(10_000) { app.onAllNodes(hasContentDescription(reading)).fetchSemanticsNodes().isNotEmpty() }
}
