/*
 * Renders one patent search result as a Compose row: an optional design thumbnail, then a column
 * with the title, registry lines, patentee, a country and value row, and tag chips. PatentRow
 * reads raw PatentSummary fields and passes them through small pure helpers that normalise them or
 * return null when a piece should be hidden. DictionaryStore turns status, type and country codes
 * into display labels. Each optional section is emitted only when at least one of its inputs is
 * non-null, so missing data collapses the layout instead of leaving empty slots.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.raldania.ipsnap.R
import com.raldania.ipsnap.data.DictionaryStore
import com.raldania.ipsnap.generated.model.HighlightRange
import com.raldania.ipsnap.generated.model.PatentSummary
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.PublicType
import com.raldania.ipsnap.ui.theme.StatusKind

/**
 * 专利行：标题、申请/公告或公开登记行、权利人、国家与价值星级、标签。设计专利（`publicType=3` /
 * `db_name=WGZL`）有图时显示缩略图；高价值标签只认 `=="1"`。
 */

private const val STAR_COUNT = 5

/** WIPO/区域组织代码——不是某国的国旗，不画。 */
private val ORG_CODES = setOf("WO", "EP", "EM", "EA", "AP", "OA", "GC", "IB")

// 设计专利判定：publicType=3 或 dbName=WGZL。
private fun PatentSummary.isDesign(): Boolean =
    publicType == "3" || dbName?.lowercase() == "wgzl"

/**
 * Reads DsTheme.colors once and reuses it for every child; the outer Row's spacedBy gap appears
 * only when the thumbnail is present.
 */
@Composable
fun PatentRow(patent: PatentSummary, dict: DictionaryStore, modifier: Modifier = Modifier) {
    val colors = DsTheme.colors

    Row(
        modifier = modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.Top,
    ) {
        // designDrawing yields a URL only for design patents with a non-empty draws value, so
        // other rows start directly with the text column.
        designDrawing(patent)?.let { DesignThumbnail(it) }

        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.tight)) {
            Text(
                text = highlightedTitle(patent),
                style = MaterialTheme.typography.titleSmall,
                color = colors.ink,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // 两行登记行（申请 / 公告或公开）：号码或日期有一项即显示。
            val appNo = patent.appNumber.firstOrNull()
            // Only the first number of each list is shown; an empty list gives null, which
            // RegistryLine then omits.
            val pubNo = patent.pubNumber.firstOrNull()
            // ymd turns "20230115" into "2023-01-15" and "2023-01-15T08:00" into "2023-01-15"; any
            // other shape becomes null and hides the date.
            val appDate = patent.appDate.ymd()
            val pubDate = patent.pubDate.ymd()
            if (appNo != null || appDate != null) {
                RegistryLine("申请", appNo, appDate)
            }
            if (pubNo != null || pubDate != null) {
                // Design patents and dbName "FMSQ" (any case) get the grant label; everything else
                // is labelled as a publication.
                val label = if (patent.showsGrant()) "公告" else "公开"
                RegistryLine(label, pubNo, pubDate)
            }

            // 权利人：非空才显示，纯文本单行。
            patent.primaryPatentee?.takeIf { it.isNotEmpty() }?.let {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.ink2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // 国家 · 价值星级：两者都缺时整行省略。
            val country = dict.countryName(patent.pubCountryCode)
            // Null when patentValue is missing, empty or not numeric; otherwise clamped, so "130"
            // shows as 100.
            val value = patent.valueScore()
            if (country != null || value != null) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The name comes from the dictionary but the flag comes from the raw code, so
                    // a known organisation code such as "EP" shows its name beside the globe icon.
                    if (country != null) {
                        flagEmoji(patent.pubCountryCode)?.let {
                            Text(it, style = MaterialTheme.typography.bodyMedium)
                        } ?: Icon(
                            painterResource(R.drawable.ic_globe),
                            contentDescription = null,
                            modifier = Modifier.size(14.dp),
                            tint = colors.ink2,
                        )
                        Text(
                            text = country,
                            style = MaterialTheme.typography.bodyMedium,
                            color = colors.ink2,
                            maxLines = 1,
                        )
                    }
                    // The weighted spacer pushes the stars to the end of the row, so they stay
                    // right-aligned whether or not a country is shown.
                    Box(modifier = Modifier.weight(1f))
                    if (value != null) ValueStars(value)
                }
            }

            // 标签行：状态、公开类型、高价值
            val statusLabel = dict.statusLabel(patent.statusCode)
            val typeLabel = dict.publicTypeLabel(patent.publicType)
            // Only the exact string "1" counts; values such as "true" or " 1" leave the tag off.
            val isHighValue = patent.highValueFlag == "1"
            if (statusLabel != null || typeLabel != null || isHighValue) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                    verticalAlignment = Alignment.Top,
                ) {
                    if (statusLabel != null) {
                        // The chip text comes from the dictionary, but its colour comes from
                        // StatusKind; a code the dictionary knows but StatusKind does not is drawn
                        // in the neutral text colour.
                        TagChip(statusLabel, StatusKind.of(patent.statusCode)?.color ?: colors.neutralText)
                    }
                    if (typeLabel != null) {
                        TagChip(typeLabel, PublicType.of(patent.publicType)?.color ?: colors.neutralText)
                    }
                    if (isHighValue) {
                        TagChip("高价值", colors.gold, leadingDot = true)
                    }
                }
            }
        }
    }
}

/** 登记行：标签 + 号码（加粗）+ 日期，缺项不显示。 */
@Composable
private fun RegistryLine(key: String, number: String?, date: String?) {
    val colors = DsTheme.colors
    // The key label is shown even when empty; the caller only invokes this when the number or the
    // date is non-null.
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.row), verticalAlignment = Alignment.Top) {
        Text(key, style = MaterialTheme.typography.bodySmall, color = colors.ink3)
        if (number != null) {
            Text(
                number,
                style = MaterialTheme.typography.bodySmall,
                color = colors.ink,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
        if (date != null) {
            Text(date, style = MaterialTheme.typography.bodySmall, color = colors.ink2, maxLines = 1)
        }
    }
}

@Composable
private fun DesignThumbnail(url: String) {
    val colors = DsTheme.colors
    Box(
        modifier = Modifier
            .size(64.dp)
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(colors.neutralFill),
    ) {
        // Fit keeps the whole drawing visible inside the 64dp square; the neutralFill background
        // shows around letterboxed images.
        AsyncImage(
            model = url,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}

/** 设计专利且有 draws 时返回缩略图地址，否则 null。 */
private fun designDrawing(p: PatentSummary): String? =
    p.draws?.takeIf { p.isDesign() && it.isNotEmpty() }

/** 「公告」vs「公开」：设计专利或 dbName==FMSQ 时为「公告」。 */
private fun PatentSummary.showsGrant(): Boolean = isDesign() || dbName?.lowercase() == "fmsq"

/** 价值分，截取到 0–100；缺失或无法解析时为 null（不显示星级）。 */
private fun PatentSummary.valueScore(): Double? =
    patentValue?.takeIf { it.isNotEmpty() }?.toDoubleOrNull()?.coerceIn(0.0, 100.0)

/** 2 位 ISO 国码 → 国旗 emoji（字母映射为成对的 regional indicator）；非 2 位字母或组织类代码
 *  返回 null，调用方降级为地球图标。 */
private fun flagEmoji(code: String?): String? {
    // Trimming and uppercasing first lets " cn " match as "CN".
    val c = code?.trim()?.uppercase() ?: return null
    if (c.length != 2 || !c.all { it in 'A'..'Z' }) return null
    if (c in ORG_CODES) return null
    // Adding 0x1F1A5 maps 'A' (0x41) to 0x1F1E6, the first regional indicator; toChars returns a
    // surrogate pair, and two adjacent indicators render as one flag.
    return String(Character.toChars(c[0].code + 0x1F1A5)) +
        String(Character.toChars(c[1].code + 0x1F1A5))
}

/** 标题高亮——按 UTF-16 偏移，可能多段，全部加粗；越界段丢弃，与前段重叠的段跳过。 */
private fun highlightedTitle(p: PatentSummary): AnnotatedString {
    val title = p.title?.takeIf { it.isNotEmpty() } ?: "(无标题)"
    // Ranges are checked against the string actually displayed, dropping a negative start, a
    // non-positive length or an end past the title, then sorted so the cursor walk below only
    // moves forward.
    val ranges = (p.titleHighlights ?: emptyList<HighlightRange>())
        .filter { it.start >= 0 && it.length > 0 && it.start + it.length <= title.length }
        .sortedBy { it.start }
    if (ranges.isEmpty()) return AnnotatedString(title)
    return buildAnnotatedString {
        // Example: title "ABCDEFG" with ranges (1,2) and (4,1) produces "A", bold "BC", "D", bold
        // "E", then the tail "FG".
        var cursor = 0
        for (r in ranges) {
            // With ranges (0,4) and (2,3), the second starts at 2, before the cursor at 4, and is
            // dropped whole rather than trimmed.
            if (r.start < cursor) continue // 重叠段跳过
            if (r.start > cursor) append(title.substring(cursor, r.start))
            // Black weight marks the matched text; the finally block pops exactly the style pushed
            // here, so the following plain text is not bolded.
            val index = pushStyle(SpanStyle(fontWeight = FontWeight.Black))
            try {
                append(title.substring(r.start, r.start + r.length))
            } finally {
                pop(index)
            }
            // The cursor moves to the end of the bold segment, which is the start of the next
            // plain gap or of the tail.
            cursor = r.start + r.length
        }
        if (cursor < title.length) append(title.substring(cursor))
    }
}

/** 日期归一化为 YYYY-MM-DD：8 位数字拆分，否则取前 10 位；空或过短返回 null。 */
private fun String?.ymd(): String? = when {
    this.isNullOrEmpty() -> null
    // Eight digits are treated as compact YYYYMMDD and split into dashed groups.
    length == 8 && all { it.isDigit() } -> "${substring(0, 4)}-${substring(4, 6)}-${substring(6, 8)}"
    // Longer strings are assumed to begin with a dashed date; a length of 9, or 1 to 7, or 8
    // characters that include a non-digit all fall through to null.
    length >= 10 -> substring(0, 10)
    else -> null
}

/** 价值星级 5 颗——填充比例按价值分折算。 */
@Composable
private fun ValueStars(value: Double) {
    val colors = DsTheme.colors
    // Maps 0–100 onto 0–5 stars; for example, a value of 73 gives 3.65, so stars 0–2 are full,
    // star 3 is 65% filled and star 4 is empty.
    val fill = value / 100.0 * STAR_COUNT
    Row(
        horizontalArrangement = Arrangement.spacedBy(1.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each star's share is the portion of fill that remains past its index, clamped to 0–1.
        repeat(STAR_COUNT) { i ->
            val share = (fill - i).coerceIn(0.0, 1.0)
            Star(share, colors.line, colors.ink)
        }
    }
}

/** 单颗星：空心底星 + 按 fill 比例横向裁剪的实心星。 */
@Composable
private fun Star(fill: Double, empty: Color, full: Color) {
    // The outline star is drawn in the line colour under the filled star, so the unfilled part
    // shows as an outline.
    Box(modifier = Modifier.size(12.dp)) {
        Icon(
            painterResource(R.drawable.ic_star),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            tint = empty,
        )
        // A zero share skips the filled icon entirely instead of drawing it with a zero-width
        // clip.
        if (fill > 0.0) {
            Icon(
                painterResource(R.drawable.ic_star_filled),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .drawWithContent {
                        // Clips from the left edge, so a 0.65 share on a 12dp star shows the
                        // filled icon across the left 65% of its width.
                        val w = size.width * fill.toFloat()
                        clipRect(0f, 0f, w, size.height) {
                            this@drawWithContent.drawContent()
                        }
                    },
                tint = full,
            )
        }
    }
}

/** 状态/类型色胶囊标签；leadingDot=带色点（高价值）。 */
@Composable
private fun TagChip(text: String, color: Color, leadingDot: Boolean = false) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        if (leadingDot) {
            // RoundedCornerShape(50) is in percent, so the 5dp box becomes a round dot.
            Box(modifier = Modifier.size(5.dp).clip(RoundedCornerShape(50)).background(color))
        }
        Text(text, style = MaterialTheme.typography.labelSmall, color = color, maxLines = 1)
    }
}
