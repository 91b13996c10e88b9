/*
 * Shows one agreement full screen. The body is fetched from kind.url on the IO dispatcher and
 * tested for HTML markers. HTML goes to a WebView; anything else is parsed line by line into
 * AgreementBlock items and shown in a selectable LazyColumn. The phase state starts as Loading, is
 * replaced by the result of loadAgreement, and is driven by a LaunchedEffect keyed on kind and
 * retry. The error view's retry action increments retry, which restarts that effect. Markdown text
 * flows from parseAgreementBlocks to AgreementBlockRow to inlineAgreementText, which adds bold,
 * italic and link spans.
 */
package com.raldania.ipsnap.feature.profile

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 协议全屏详情，正文从 [AgreementKind.url] 远程加载，标题同样取自 [AgreementKind]。
 *
 * - HTML 正文交给 WebView 渲染。
 * - markdown 正文解析为**可选中**的轻量文档（标题 / 列表 / 段落 + 行内强调）。
 */
@Composable
fun AgreementScreen(kind: AgreementKind, onBack: () -> Unit, modifier: Modifier = Modifier) {
    val s = DsTheme.colors
    // Both states are keyed on kind, so opening a different agreement starts again at Loading with
    // a retry count of 0.
    var phase by remember(kind) { mutableStateOf<AgreementPhase>(AgreementPhase.Loading) }
    var retry by remember(kind) { mutableIntStateOf(0) }

    LaunchedEffect(kind, retry) {
        // On a retry the phase is set back to Loading first, so the spinner replaces the error
        // view while the new request runs. Compose cancels the running effect when kind or retry
        // changes, so an older load cannot overwrite the newer phase.
        phase = AgreementPhase.Loading
        phase = loadAgreement(kind)
    }

    Scaffold(
        modifier = modifier,
        containerColor = s.bg,
        topBar = {
            TopAppBar(
                title = { Text(kind.title, style = MaterialTheme.typography.titleMedium) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = s.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = s.bg),
            )
        },
    ) { inner ->
        Box(Modifier.padding(inner).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Binding phase to p lets each branch smart-cast to its subtype and read message, html
            // or text.
            when (val p = phase) {
                AgreementPhase.Loading -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = s.ph,
                )
                is AgreementPhase.Failed ->
                    AgreementError(message = p.message, onRetry = { retry++ })
                is AgreementPhase.Html -> AgreementWebView(p.html)

                is AgreementPhase.Markdown -> {
                    // Parsing is cached on the text, so recomposition does not split the document
                    // again.
                    val blocks = remember(p.text) { parseAgreementBlocks(p.text) }
                    SelectionContainer {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(DsSpace.margin),
                            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
                        ) { items(blocks.size) { AgreementBlockRow(blocks[it]) } }
                    }
                }
            }
        }
    }
}

@Composable
private fun AgreementError(message: String, onRetry: () -> Unit) {
    val s = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.page),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            message,
            color = s.ink2,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The retry label acts as the button. The clip comes before clickable, so the press ripple
        // stays inside the rounded shape.
        Text(
            "重试",
            modifier = Modifier
                .clip(RoundedCornerShape(DsRadius.field))
                .clickable(onClick = onRetry)
                .padding(horizontal = DsSpace.section, vertical = DsSpace.block),
            color = s.ph,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

@Composable
private fun AgreementWebView(html: String) {
    val s = DsTheme.colors
    // Keyed on html, so new content shows the overlay again until the WebView reports that the
    // page has finished.
    var rendered by remember(html) { mutableStateOf(false) }

    Box(Modifier.fillMaxSize()) {
        // The factory builds the WebView once. The update block loads the html string with a null
        // base URL, and it runs after the factory and again when recomposition supplies new html.
        AndroidView(
            factory = { ctx ->
                WebView(ctx).apply {
                    // 透明底，透出下层背景色。
                    setBackgroundColor(0)
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            // Setting this flag removes the loading overlay drawn above the
                            // WebView.
                            rendered = true
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { web ->
                web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
            },
            onRelease = { it.destroy() },
        )
        // The WebView has a transparent background, so until the first page finishes, an opaque
        // box in the screen colour with a spinner covers it.
        if (!rendered) {
            Box(
                Modifier.fillMaxSize().background(s.bg),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator(color = s.ph)
            }
        }
    }
}

/**
 * Every outcome is returned as a phase rather than thrown. Non-200 responses and any Throwable
 * raised during the request both become Failed; the Throwable's message comes from ErrorText.of.
 */
private suspend fun loadAgreement(kind: AgreementKind): AgreementPhase =
    withContext(Dispatchers.IO) {
        try {
            val connection = (URL(kind.url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                // Allows 10 seconds to connect and 15 seconds between reads.
                connectTimeout = 10_000
                readTimeout = 15_000
            }
            try {
                val code = connection.responseCode
                // Any status other than 200 fails, including other 2xx codes. For example, a 404
                // gives a message containing "HTTP 404".
                if (code != HttpURLConnection.HTTP_OK) {
                    AgreementPhase.Failed("加载失败 (HTTP $code)\n请检查网络并重试")
                } else {
                    val bytes = connection.inputStream.use { it.readBytes() }
                    // The bytes are always decoded as UTF-8, whatever charset the response
                    // declares.
                    val body = String(bytes, Charsets.UTF_8)
                    if (isAgreementHtml(body)) AgreementPhase.Html(body)
                    else AgreementPhase.Markdown(body)
                }
            } finally {
                // The connection is disconnected on both the error and success paths, and also
                // when reading the body throws.
                connection.disconnect()
            }
        } catch (e: Throwable) {
            AgreementPhase.Failed(ErrorText.of(e))
        }
    }

/**
 * Tests for tags with a plain substring search on the lowercased text, so a tag anywhere counts. A
 * markdown file that mentions "<div" inside its prose would be sent to the WebView.
 */
fun isAgreementHtml(content: String): Boolean {
    val t = content.trim().lowercase()
    return t.contains("<html") || t.contains("<!doctype") || t.contains("<body") ||
        t.contains("<div") || t.contains("<style")
}

/**
 * Each non-blank line becomes exactly one block. Consecutive lines are never joined into one
 * paragraph, and blank lines only separate blocks.
 */
fun parseAgreementBlocks(markdown: String): List<AgreementBlock> = markdown.lineSequence()
    .mapNotNull { raw ->
        val line = raw.trim()
        when {
            line.isEmpty() -> null
            line.startsWith("#") -> {
                // The level counts the leading '#' characters, and no space is required after
                // them. For "#### Terms" the level is 4, it is clamped to 3, and the text is
                // "Terms". A line of only "##" gives a heading with empty text.
                val level = line.takeWhile { it == '#' }.length
                AgreementBlock.Heading(min(level, 3), line.drop(level).trim())
            }
            // Only "- " or "* " marks a list item once the line is trimmed. "-item" without a
            // space becomes a paragraph, and numbered lines are also paragraphs.
            line.startsWith("- ") || line.startsWith("* ") ->
                AgreementBlock.ListItem(line.drop(2))
            else -> AgreementBlock.Paragraph(line)
        }
    }.toList()

@Composable
private fun AgreementBlockRow(block: AgreementBlock) {
    val s = DsTheme.colors
    when (block) {
        is AgreementBlock.Heading -> {
            // Level 1 uses 22sp text on a 28sp line, level 2 uses 20 on 26, and level 3 uses 17 on
            // 24. Levels 1 and 2 are bold, while level 3 is semibold.
            val (size, lineHeight) = when (block.level) {
                1 -> 22.sp to 28.sp
                2 -> 20.sp to 26.sp
                else -> 17.sp to 24.sp
            }
            Text(
                inlineAgreementText(block.text, s.ph),
                color = s.ink,
                fontSize = size,
                lineHeight = lineHeight,
                fontWeight = if (block.level <= 2) FontWeight.Bold else FontWeight.SemiBold,
            )
        }
        is AgreementBlock.ListItem -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            // The bullet is its own Text in the row, so wrapped lines of the item align under the
            // item text, not under the bullet.
            Text("•", color = s.ink3, style = MaterialTheme.typography.bodyLarge)
            Text(inlineAgreementText(block.text, s.ph), color = s.ink, style = MaterialTheme.typography.bodyLarge)
        }
        is AgreementBlock.Paragraph -> Text(
            inlineAgreementText(block.text, s.ph),
            color = s.ink,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * There are three alternatives: group 1 is bold, group 2 is italic, and groups 3 and 4 are a
 * link's label and target. The target stops at ')' or whitespace, and the lazy quantifiers end
 * each span at the nearest closing marker.
 */
private val INLINE_RE = Regex("""\*\*(.+?)\*\*|\*(.+?)\*|\[([^\]]*)]\(([^)\s]+)\)""")

/** 解析粗体、斜体与链接。匹配顺序 `**` 先于 `*`，故 `**x**` 不会误判为 `*x*`。 */
private fun inlineAgreementText(src: String, linkColor: Color): AnnotatedString = buildAnnotatedString {
    var i = 0
    for (m in INLINE_RE.findAll(src)) {
        // Plain text between the previous match and this one is copied unchanged.
        append(src.substring(i, m.range.first))
        when {
            // Groups 1 and 2 need at least one character, so a match with both empty must be the
            // link alternative. A link whose label is empty adds a link with no visible text.
            m.groupValues[1].isNotEmpty() -> withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(m.groupValues[1]) }
            m.groupValues[2].isNotEmpty() -> withStyle(SpanStyle(fontStyle = FontStyle.Italic)) { append(m.groupValues[2]) }
            else -> withLink(
                LinkAnnotation.Url(
                    m.groupValues[4],
                    styles = TextLinkStyles(SpanStyle(color = linkColor)),
                ),
            ) { append(m.groupValues[3]) }
        }
        // Skip past the whole match. For "a **b** c", "a " is appended, then "b" in bold, and the
        // loop ends with i at the space. An unpaired '*' never matches, so it stays as literal
        // text.
        i = m.range.last + 1
    }
    // Appends the text after the last match, or the whole string when nothing matched.
    append(src.substring(i))
}
