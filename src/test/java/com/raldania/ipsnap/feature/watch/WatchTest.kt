/*
 * Robolectric Compose tests that drive MainActivity's 关注 tab against the stub server. Each test
 * seeds subscriptions straight into the stub backend's watch store for the signed-in user, taps
 * through the UI, and then checks the screen texts and the stored subscriptions in [mine]. Every
 * wait polls the semantics tree for up to ten seconds.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The 关注 tab (and a watched patent opened from it) from MainActivity against the stubs server. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp")
class WatchTest {
    private val stubs = StubsRule()
    private val signIn = SignedIn(stubs, "13700002468")
    private val app = createAndroidComposeRule<MainActivity>()

    /**
     * The chain starts the stubs first, then the sign-in, then the activity, so the activity
     * launches against a running server with a signed-in user; teardown runs in reverse.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(signIn).around(app)

    private val huaxin = "深圳市华芯微电子有限公司"
    /** An entity with no patent in the data set, so it has no weekly digest. */
    private val plain = "南山示范科技有限公司"

    /**
     * This matches substrings, so `waitFor("主体 2")` also succeeds on a longer label that contains
     * that text.
     */
    private fun count(text: String) = app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().size
    private fun waitFor(text: String) = app.waitUntil(10_000) { count(text) > 0 }
    private fun waitGone(text: String) = app.waitUntil(10_000) { count(text) == 0 }
    /**
     * This needs the exact text plus a click action, which tells a button apart from a menu item
     * or label with the same words.
     */
    private fun button(text: String) = app.onNode(hasText(text) and hasClickAction())
    private val mine get() = stubs.server.backend.watch.subs[signIn.userId].orEmpty()

    /** Puts [name] on the roster under [dimension] through the stand-in, with [target]'s fields. */
    private fun watch(name: String, dimension: String, target: Pair<String, String>) =
        assertEquals(200, stubs.server.backend.watch.subscribe(signIn.userId, buildJsonObject {
            put("name", name)
            put("dimension", dimension)
            putJsonObject("target") { put(target.first, target.second) }
        }).status)

    private fun watchEntity(name: String) = watch(name, "entity", "name" to name)

    private fun openWatch() {
        // The home label appears only once the activity has loaded, so the tab click cannot come
        // too early.
        waitFor("首页")
        app.onNodeWithText("关注").performClick()
    }

    @Paid("svip") @Test fun listsRosterWithQuotaAndDigest() {
        watchEntity(huaxin)
        watchEntity(plain)
        openWatch()
        waitFor("主体 2")
        // With two entities seeded, the used count of the quota reads 2.
        waitFor("盯防位 2/10")
        // The digest of an entity with patents replaces its card body; the other waits for its first issue.
        waitFor("本周纪要，公开件数")
        app.onNodeWithText(huaxin).assertExists()
        app.onNodeWithText(plain).assertExists()
        waitFor("本期周报还没出")
    }

    @Paid("svip") @Test fun mutesThenRemovesASubscription() {
        watchEntity(plain)
        openWatch()
        waitFor(plain)
        app.onNodeWithText(plain).performTouchInput { longClick() }
        app.onNodeWithText("静音").performClick()
        waitFor("已静音")
        // This confirms that the mute reached the backend (alerts "off"), not just the label.
        app.waitUntil(10_000) { mine.single().alerts == "off" }

        app.onNodeWithText(plain).performTouchInput { longClick() }
        app.onNodeWithText("取消关注").performClick()
        // The first tap opened the menu item; this one presses the confirm button that has the
        // same text.
        button("取消关注").performClick()
        waitGone(plain)
        app.waitUntil(10_000) { mine.isEmpty() }
        waitFor("还没有盯防对象")
    }

    @Paid("svip") @Test fun addsRivalsFoundFromASearchPick() {
        openWatch()
        waitFor("还没有盯防对象")
        button("添加").performClick()
        app.onNode(hasSetTextAction()).performTextInput("华芯")
        waitFor(huaxin)
        app.onNodeWithText(huaxin).performClick()
        button("找对手").performClick()
        waitFor("同领域对手")
        button("全选").performClick()
        // The seed and every suggested rival are ticked.
        val rivals = count("同在 ")
        assertTrue(rivals > 0)
        waitFor("加入盯防（${rivals + 1}）")
        button("加入盯防（${rivals + 1}）").performClick()
        waitFor("已加入盯防 ${rivals + 1}")
        assertEquals(rivals + 1, mine.size)
        // The seed entity is stored ahead of the rivals.
        assertEquals(huaxin, mine.first().name)
        app.onNodeWithContentDescription("返回").performClick()
        waitFor("主体 ${rivals + 1}")
    }

    @Paid("vip") @Test fun watchedPatentOpensAsWatched() {
        val p = stubs.server.catalog.patents.first()
        watch(p.title, "patent", "pid" to p.pid)
        openWatch()
        waitFor("专利 1")
        app.onNodeWithText("专利 1").performClick()
        waitFor(p.title)
        app.onNodeWithText(p.title).performClick()
        // The 取消盯防 action appears only when the detail page treats the patent as already watched.
        app.waitUntil(10_000) { app.onAllNodes(hasContentDescription("取消盯防")).fetchSemanticsNodes().isNotEmpty() }
    }

    /**
     * With no paid tier, tapping add shows the member gate, and nothing is stored.
     */
    @Test fun freeUserMeetsTheMemberGate() {
        openWatch()
        waitFor("还没有盯防对象")
        button("添加主体").performClick()
        waitFor("开通会员解锁更多功能")
        assertEquals(0, mine.size)
    }
}
