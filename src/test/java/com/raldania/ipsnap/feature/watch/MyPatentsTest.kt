/*
 * Covers claiming patents, listing them with quick filters, removing one and comparing two, all
 * through MainActivity with a signed-in user. The stub backend is seeded through its watch claim
 * call or by writing claim rows directly. claims reads back the user's stored claim records, or an
 * empty list. Paid tests get their tier from the Paid annotation before launch. The two free-user
 * tests check that the claim and compare entry points lead to the membership gate instead.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.stubs.Catalog
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** My patents, claiming and pool compare from MainActivity against the stubs server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class MyPatentsTest {
    private val stubs = StubsRule()
    private val signIn = SignedIn(stubs, "13700001357")
    private val app = createAndroidComposeRule<MainActivity>()

    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    private fun count(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String) = app.waitUntil(10_000) { count(text) > 0 }
    private fun waitGone(text: String) = app.waitUntil(10_000) { count(text) == 0 }
    /**
     * Requiring a click action skips labels and dialog text with the same words, matching only the
     * tappable node.
     */
    private fun button(text: String) = app.onNode(hasText(text) and hasClickAction())
    /**
     * A getter, so each read sees the backend's current claims; orEmpty gives an empty list before
     * any claim is stored.
     */
    private val claims get() = stubs.server.backend.claims[signIn.userId].orEmpty()

    /** Two patents owned by one company of the data set. */
    private val owned: List<Catalog.Patent> by lazy { stubs.server.catalog.byParty("宁德锐能新能源科技股份有限公司").take(2) }

    /**
     * Shapes a catalog patent as a claim item for the backend's claim call and for directly
     * written rows.
     */
    private fun item(p: Catalog.Patent) = buildJsonObject {
        put("pid", p.pid)
        put("patentAn", p.appNumber)
        put("title", p.title)
        put("statusCode", p.statusCode)
        put("filedDate", p.appDate)
        put("estimatedMaturityDate", p.estimatedMaturityDate)
    }

    private fun openMyPatents() {
        waitFor("我的专利")
        // The label can match more than one node, so the first one is tapped.
        app.onAllNodesWithText("我的专利").onFirst().performClick()
    }

    @Paid("svip") @Test fun claimsAsInventorAndListsWithQuickFilters() {
        val mine = stubs.server.catalog.byInventor("黄振宇")
        openMyPatents()
        waitFor("未认领任何专利")
        button("认领我的专利").performClick()
        waitFor("找到属于你的专利")
        app.onNode(hasSetTextAction()).performTextInput("黄振宇")
        button("找找看").performClick()
        // The count on screen must equal the number of catalog patents found for that inventor.
        waitFor("找到的专利 ${mine.size}")
        // Every candidate of the default basis comes ticked.
        button("全不选").assertExists()
        // With n candidates all ticked, the button reads 认领 n 件 and the result reads 已认领 n 件。
        button("认领 ${mine.size} 件").performClick()
        waitFor("已认领 ${mine.size} 件。")
        button("完成").performClick()
        // Back on My patents, reloaded: quick filters count by status group (10 有效, 30/22 在审).
        waitFor("全部 ${mine.size}")
        waitFor("有效 ${mine.count { it.statusCode == "10" }}")
        waitFor("在审 ${mine.count { it.statusCode == "30" || it.statusCode == "22" }}")
        // Every stored claim must carry claimBasis inventor, one per candidate.
        assertEquals(List(mine.size) { "inventor" }, claims.map { it.getValue("claimBasis").jsonPrimitive.content })
    }

    @Paid("svip") @Test fun removesAnAsset() {
        // The seed call must return 200 before the UI looks for the patents.
        assertEquals(200, stubs.server.backend.watch.claim(signIn.userId, "patentee", owned.map(::item)).status)
        openMyPatents()
        waitFor(owned[0].title)
        // A long press opens the item menu; 移除 is tapped twice, once in the menu and once on the
        // confirm button.
        app.onNodeWithText(owned[0].title).performTouchInput { longClick() }
        app.onNodeWithText("移除").performClick()
        button("移除").performClick()
        waitGone(owned[0].title)
        // Only the second pid may remain, showing the removal reached the server and not just the
        // screen.
        app.waitUntil(10_000) { claims.map { it.getValue("pid").jsonPrimitive.content } == listOf(owned[1].pid) }
    }

    @Paid("svip") @Test fun comparesTwoOwnedPatents() {
        stubs.server.backend.watch.claim(signIn.userId, "patentee", owned.map(::item))
        openMyPatents()
        waitFor(owned[0].title)
        app.onNodeWithText(owned[0].title).performTouchInput { longClick() }
        app.onNodeWithText("加入专利池对比").performClick()
        waitFor("开始对比")
        // The patent the menu was opened on comes preselected; pick the second one.
        app.onNodeWithText(owned[1].title).performClick()
        // The label counts the selection: the preselected patent plus the tapped one make 2.
        button("开始对比（2 件）").performClick()
        waitFor("参评专利 · 2 件")
        waitFor("六维对比 · 组内归一")
    }

    @Test fun freeUserMeetsClaimGate() {
        openMyPatents()
        waitFor("未认领任何专利")
        button("升级会员").performClick()
        waitFor("开通会员解锁更多功能")
        // The gate appears before anything is stored, so the backend holds no claims.
        assertEquals(0, claims.size)
        button("开通会员").assertExists()
    }

    @Test fun freeUserMeetsCompareGate() {
        // Claims kept from an earlier paid period; compare needs asset:compare now.
        stubs.server.backend.claims[signIn.userId] = CopyOnWriteArrayList(owned.map {
            // Rows are written straight into the backend's map with the fields a claim record has,
            // so no paid claim call is needed.
            JsonObject(item(it) + mapOf("claimBasis" to JsonPrimitive("patentee"), "id" to JsonPrimitive(it.pid), "createdAt" to JsonPrimitive("2026-01-01T00:00:00Z")))
        })
        openMyPatents()
        waitFor(owned[0].title)
        app.onNodeWithText(owned[0].title).performTouchInput { longClick() }
        app.onNodeWithText("加入专利池对比").performClick()
        // For a free user the compare entry must end at the gate, not at the compare screen.
        waitFor("开通会员解锁更多功能")
    }
}
