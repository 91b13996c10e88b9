/*
 * Renders a small Markdown subset as Compose text. The input is first split on lines that start
 * with triple backticks into alternating prose and code segments, and the split is remembered per
 * text. Code segments are drawn as one monospace, unwrapped, horizontally scrollable box. Prose
 * goes through parseAgreementBlocks, and each block goes to MarkdownBlock. Every block's text then
 * passes through inlineMarkdown for bold and inline-code spans, with inline code using the same
 * neutral fill as the code boxes.
 */
package com.raldania.ipsnap.feature.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import com.raldania.ipsnap.feature.profile.AgreementBlock
import com.raldania.ipsnap.feature.profile.parseAgreementBlocks
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.DsType

/**
 * AI 回答 / 查新结论的轻量 Markdown：标题、列表、段落沿用协议页的块解析 [parseAgreementBlocks]，
 * 另识别 ``` 围起的代码块与行内 **粗体**、`代码`。流式中未闭合的代码块按代码块显示到末尾。
 */
@Composable
fun MarkdownText(text: String, modifier: Modifier = Modifier) {
    val c = DsTheme.colors
    // The split is recomputed only when text changes, so recompositions that keep the same text do
    // not re-split.
    val segments = remember(text) { splitFences(text) }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(DsSpace.row)) {
        for ((code, body) in segments) {
            if (code) {
                // softWrap off plus horizontalScroll keeps long code lines intact. Clip and
                // background come before the scroll, so the fill stays put while the padded
                // content scrolls inside it.
                Text(
                    body,
                    color = c.ink,
                    style = DsType.mono,
                    softWrap = false,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(DsRadius.tag))
                        .background(c.neutralFill)
                        .horizontalScroll(rememberScrollState())
                        .padding(DsSpace.row),
                )
            } else {
                // A prose segment can hold several blocks, and each becomes its own child of the
                // column, spaced like the code boxes.
                for (block in parseAgreementBlocks(body)) MarkdownBlock(block, c.neutralFill)
            }
        }
    }
}

/** 按 ``` 行切分：(是否代码, 内容)；空的文本段不返回。 */
private fun splitFences(text: String): List<Pair<Boolean, String>> {
    val out = mutableListOf<Pair<Boolean, String>>()
    val buf = StringBuilder()
    var inCode = false
    for (line in text.lines()) {
        // A fence line only toggles the mode; any text after the backticks on that line, such as a
        // language tag, is dropped.
        if (line.trim().startsWith("```")) {
            // A closing fence always emits its segment, even an empty code block, while prose
            // before a fence is emitted only if it is not blank. Example: "a\n```\nx\n```" gives
            // [(false, "a"), (true, "x")].
            if (inCode || buf.isNotBlank()) out += inCode to buf.toString().trimEnd('\n')
            buf.clear()
            inCode = !inCode
        } else {
            // Lines are rejoined with '\n', and the trailing newline is trimmed when the segment
            // is emitted.
            buf.append(line).append('\n')
        }
    }
    // Flushes the tail. If a fence is still open, the rest is emitted as code even when it is
    // empty: "```\n" gives a single (true, "") segment.
    if (inCode || buf.isNotBlank()) out += inCode to buf.toString().trimEnd('\n')
    return out
}

@Composable
private fun MarkdownBlock(block: AgreementBlock, codeFill: Color) {
    val c = DsTheme.colors
    val body = MaterialTheme.typography.bodyMedium
    // Headings of level 1 and 2 use titleMedium; deeper levels use titleSmall.
    when (block) {
        is AgreementBlock.Heading -> Text(
            inlineMarkdown(block.text, codeFill),
            color = c.ink,
            style = if (block.level <= 2) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        is AgreementBlock.ListItem -> Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            // The bullet is a separate top-aligned Text, so wrapped item text stays indented past
            // it.
            Text("•", color = c.ink3, style = body)
            Text(inlineMarkdown(block.text, codeFill), color = c.ink, style = body)
        }
        is AgreementBlock.Paragraph -> Text(inlineMarkdown(block.text, codeFill), color = c.ink, style = body)
    }
}

/** `**` 粗体与 `code` 行内代码；其余原样。 */
private val INLINE_MD = Regex("""\*\*(.+?)\*\*|`([^`]+)`""")

/**
 * Copies the gaps between regex matches unchanged and appends each match's inner text with a
 * style, dropping the markers. Example: "a **b** `c`" gives "a " plain, "b" bold, " " plain and
 * "c" monospace on the code fill.
 */
private fun inlineMarkdown(src: String, codeFill: Color): AnnotatedString = buildAnnotatedString {
    var i = 0
    for (m in INLINE_MD.findAll(src)) {
        append(src.substring(i, m.range.first))
        // Group 1 is non-empty only for a bold match, since (.+?) needs at least one character;
        // otherwise the match came from the backtick alternative, group 2.
        if (m.groupValues[1].isNotEmpty()) {
            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(m.groupValues[1]) }
        } else {
            withStyle(SpanStyle(fontFamily = FontFamily.Monospace, background = codeFill)) { append(m.groupValues[2]) }
        }
        // range.last is inclusive, hence the +1 to resume right after the match.
        i = m.range.last + 1
    }
    // Appends the text after the last match, or the whole string when nothing matched.
    append(src.substring(i))
}
