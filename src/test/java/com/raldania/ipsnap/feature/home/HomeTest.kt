/*
 * Launches MainActivity against the stub server and checks Home, the full news list, the export
 * guide and tab switching. Expected news titles come straight from stubs/data/news.json, sorted
 * newest first by comparing pubdate as strings, so the tests compare the screen with that file's
 * contents.
 */
package com.raldania.ipsnap.feature.home

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.raldania.ipsnap.MainActivity
import com.raldania.ipsnap.StubsRule
import com.raldania.ipsnap.data.GoTrueAuth
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The app from MainActivity against the stubs server: Home, news list, export guide. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "h1600dp") // tall enough that Home composes its news section
class HomeTest {
    private val stubs = StubsRule()
    private val app = createAndroidComposeRule<MainActivity>()

    /**
     * The stubs rule wraps the activity rule, so the server is running before the activity
     * launches.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(stubs).around(app)

    /** The briefs of stubs/data/news.json, newest first. */
    private val briefs = Json.parseToJsonElement(File("stubs/data/news.json").readText()).jsonObject
        .getValue("items").jsonArray.map { it.jsonObject }
        .sortedByDescending { it.getValue("pubdate").jsonPrimitive.content }

    /**
     * Gives the title of the i-th newest brief, where index 0 is the latest.
     */
    private fun title(i: Int) = briefs[i].getValue("title").jsonPrimitive.content

    /**
     * Waits up to 10 s for any node whose text contains the given text.
     */
    private fun waitFor(text: String) =
        app.waitUntil(10_000) { app.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test fun startsOnHomeWithTabsNewsAndGuestIdentity() {
        waitFor(title(0))
        listOf("首页", "行业", "关注", "我的", "搜专利名称、申请号、公开号、专利权人").forEach {
            app.onNodeWithText(it).assertExists()
        }
        app.onNodeWithText(title(3)).assertDoesNotExist() // Home shows the 3 latest only
        // Reads the token the app stored through a fresh GoTrueAuth on the activity, then asks the
        // stub who owns it; an anonymous user means the app signed in as a guest at launch.
        val token = runBlocking { GoTrueAuth(app.activity, OkHttpClient()).currentToken() }
        assertEquals(true, stubs.server.signIn.userOf(token)?.anonymous)
    }

    @Test fun newsListGroupsBriefsByDate() {
        waitFor(title(0))
        // Taps the last of the nodes labelled "全部", after which the fourth brief must show on the
        // full list.
        app.onAllNodesWithText("全部").onLast().performScrollTo().performClick()
        waitFor(title(3))
        // A day is the first 10 characters of pubdate, and days are kept in newest-first order
        // without repeats. toInt drops leading zeros, so a month of "05" shows as 5 in the header.
        val days = briefs.map { it.getValue("pubdate").jsonPrimitive.content.take(10) }.distinct()
        days.take(2).forEach { day ->
            val (y, m, d) = day.split('-').map { it.toInt() }
            app.onNodeWithText("${y}年${m}月${d}日").assertExists()
        }
    }

    @Test fun exportTileOpensGuide() {
        app.onNodeWithText("报表导出").performClick()
        waitFor("每次导出上限为前 100 条数据。")
    }

    @Test fun tabTapSwitchesTab() {
        app.onNodeWithText("行业").performClick()
        waitFor("国民经济")
        app.onNodeWithText("首页").performClick()
        waitFor("搜专利名称、申请号、公开号、专利权人")
        // After switching back to Home, the industry tab's content is no longer shown.
        app.onNodeWithText("国民经济").assertDoesNotExist()
    }
}
