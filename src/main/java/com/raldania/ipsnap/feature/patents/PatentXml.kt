/*
 * Turns patent XML fragments into plain text and structured lists, using regular expressions
 * rather than an XML parser. parseClaims and parseDescription find their blocks, read attributes
 * from the opening tag, and pass each inner fragment through toText. toText flattens markup, maps
 * sub/superscripts to Unicode and decodes entities, and blocks whose text comes out empty are
 * dropped. figureLabels pairs image file names with figure labels.
 */
package com.raldania.ipsnap.feature.patents

object PatentXml {

    /** 一条权利要求：归一后的序号、分段文本、是否独立、（从属时）所引用的号。 */
    data class Claim(
        val number: String,
        val paragraphs: List<String>,
        val isIndependent: Boolean,
        val dependsOn: String?,
    )

    /** 说明书一节：中文节标题 + 该节分段文本。 */
    data class DescSection(val title: String, val paragraphs: List<String>)

    // 轻量 XML → 纯文本
    private val BR = Regex("<br\\s*/?>", RegexOption.IGNORE_CASE)
    private val BLOCK_END = Regex("</(p|div|li|tr|h[1-6])>", RegexOption.IGNORE_CASE)
    private val ANY_TAG = Regex("<[^>]+>")
    private val NUMERIC_ENTITY = Regex("&#(x?)([0-9A-Fa-f]+);")

    // 权利要求：<Claim …> 块
    private val CLAIM_BLOCK = Regex("<Claim\\b[^>]*>(.*?)</Claim>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    /**
     * The \b after the tag name keeps "<Claim" from also matching "<ClaimText", and the lazy (.*?)
     * ends each block at the first closing tag.
     */
    private val CLAIM_TEXT = Regex("<ClaimText\\b[^>]*>(.*?)</ClaimText>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
    /**
     * These attribute patterns are only run against a claim's opening tag, so attributes on inner
     * elements are never read.
     */
    private val CLAIM_NUM = Regex("number\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)
    private val ID_REF = Regex("idRef\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)
    private val SUBORDINATION = Regex("subordination\\s*=\\s*\"([^\"]*)\"", RegexOption.IGNORE_CASE)

    // 附图：<Figure figureLabels="N" …> 选首张 <Image … file="…"> 的 file
    private val FIGURE = Regex(
        """<Figure\s+[^>]*figureLabels="([^"]+)"[^>]*>([\s\S]*?)</Figure>""",
    )
    /**
     * Only the first <Image> inside a figure is matched; unlike the claim patterns, FIGURE and
     * this one are case-sensitive and need double-quoted attributes.
     */
    private val FIGURE_FILE = Regex("""<Image\s+[^>]*file="([^"]+)"""")

    // 说明书各节块（TechnicalField / BackgroundArt / Disclosure / DrawingsDescription / InventionMode）
    private val DESC_SECTION_TITLES: LinkedHashMap<String, String> = linkedMapOf(
        "TechnicalField" to "技术领域",
        "BackgroundArt" to "背景技术",
        "Disclosure" to "发明内容",
        "DrawingsDescription" to "附图说明",
        "InventionMode" to "具体实施方式",
    )
    /**
     * The \1 back-reference makes a block end at the closing tag of the same section name, so one
     * section does not run into the next differently named one.
     */
    private val DESC_SECTION_BLOCK = Regex(
        "<(" + DESC_SECTION_TITLES.keys.joinToString("|") + """)\b[^>]*>(.*?)</\1>""",
        setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL),
    )
    private val PARAGRAPH = Regex("<Paragraph\\b[^>]*>(.*?)</Paragraph>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))

    /** XML 片段 → 纯文本；空/无正文 → null。 */
    fun toText(raw: String?): String? {
        if (raw.isNullOrEmpty()) return null
        // Breaks and block ends become newlines before ANY_TAG strips every tag, so paragraph
        // boundaries survive; sub/sup are mapped before stripping too, e.g. "H<sub>2</sub>O" gives
        // "H₂O".
        var s = BR.replace(raw, "\n")
        s = BLOCK_END.replace(s, "\n")
        s = mapScript(s, "sub", SUBSCRIPT)
        s = mapScript(s, "sup", SUPERSCRIPT)
        s = ANY_TAG.replace(s, "")
        // Entities are decoded after tag stripping, so "&lt;b&gt;" survives as the literal text
        // "<b>".
        s = decodeEntities(s)
        val trimmed = s.trim()
        return trimmed.ifEmpty { null }
    }

    private fun mapScript(text: String, tag: String, map: Map<Char, Char>): String {
        val re = Regex("<$tag[^>]*>(.*?)</$tag>", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL))
        // Characters with no entry in the map stay as written, so "<sup>2b</sup>" gives "²b".
        return re.replace(text) { m ->
            m.groupValues[1].map { map[it] ?: it }.joinToString("")
        }
    }

    private fun decodeEntities(s: String): String {
        var r = s
        listOf(
            "&lt;" to "<",
            "&gt;" to ">",
            "&quot;" to "\"",
            "&apos;" to "'",
            "&#39;" to "'",
            "&nbsp;" to " ",
        ).forEach { (from, to) -> r = r.replace(from, to) }
        // Numeric entities are decoded before "&amp;", so "&amp;#65;" ends as "&#65;" and not "A".
        // Values outside 1..0x10FFFF, or digits too long for an Int, are left as written. Example:
        // "&#x41;" gives "A".
        r = NUMERIC_ENTITY.replace(r) { m ->
            val isHex = m.groupValues[1].isNotEmpty()
            // Only a lowercase "x" marks hex; "&#1A;" matches the pattern but fails base-10
            // parsing and stays as written.
            val v = m.groupValues[2].toIntOrNull(if (isHex) 16 else 10)
            if (v != null && v in 1..0x10FFFF) String(Character.toChars(v)) else m.value
        }
        // `&amp;` 最后处理，避免 `&amp;lt;` 被连锁解码
        return r.replace("&amp;", "&")
    }

    /** 解析权利要求 XML → 全部权利要求（序号经 normalizeNumber 归一）；无则空列表。 */
    fun parseClaims(raw: String?): List<Claim> {
        if (raw.isNullOrEmpty()) return emptyList()
        val out = mutableListOf<Claim>()
        CLAIM_BLOCK.findAll(raw).forEach { block ->
            val body = block.groupValues[1]
            val paragraphs = CLAIM_TEXT.findAll(body).mapNotNull { toText(it.groupValues[1]) }.toList()
            if (paragraphs.isEmpty()) return@forEach
            val openTag = block.value.substringBefore('>')
            // Any subordination value other than "independent" (in any case), or none at all,
            // marks the claim dependent.
            val isIndependent =
                SUBORDINATION.find(openTag)?.groupValues?.get(1)?.lowercase() == "independent"
            val number = normalizeNumber(CLAIM_NUM.find(openTag)?.groupValues?.get(1))
            val depends =
                if (!isIndependent) ID_REF.find(openTag)?.groupValues?.get(1)?.let { normalizeNumber(it) } else null
            out.add(Claim(number = number, paragraphs = paragraphs, isIndependent = isIndependent, dependsOn = depends))
        }
        return out
    }

    /**
     * 生成与 fileList 并行的 figureLabels 数组；找不到的文件对应空串。
     */
    fun figureLabels(instrTif: String?, fileList: List<String>): List<String> {
        // On empty input the result is an empty list, not one blank per file.
        if (instrTif.isNullOrEmpty() || fileList.isEmpty()) return emptyList()
        val map = hashMapOf<String, String>() // file → figureLabels
        FIGURE.findAll(instrTif).forEach { f ->
            val labels = f.groupValues[1]
            // Figures without an image are skipped; if two figures name the same file, the later
            // one's labels win.
            val file = FIGURE_FILE.find(f.groupValues[2])?.groupValues?.get(1) ?: return@forEach
            map[file] = labels
        }
        // Lookup is by exact file name, giving one entry per fileList item in its order.
        return fileList.map { map[it] ?: "" }
    }

    /** 说明书各节（仅 TechnicalField/BackgroundArt/Disclosure/DrawingsDescription/InventionMode）。 */
    fun parseDescription(raw: String?): List<DescSection> {
        if (raw.isNullOrEmpty()) return emptyList()
        val out = mutableListOf<DescSection>()
        // Sections come out in document order, not in the map's order.
        DESC_SECTION_BLOCK.findAll(raw).forEach { block ->
            val title = DESC_SECTION_TITLES.entries
                .firstOrNull { it.key.equals(block.groupValues[1], ignoreCase = true) }?.value
                ?: return@forEach
            val paragraphs = PARAGRAPH.findAll(block.groupValues[2])
                .mapNotNull { toText(it.groupValues[1]) }
                .filter { it != title } // 去掉与章节标题重复的段（如首段「技术领域」）
                .toList()
            // A section whose paragraphs are all empty or equal to the title is dropped.
            if (paragraphs.isEmpty()) return@forEach
            out.add(DescSection(title, paragraphs))
        }
        return out
    }

    /** 序号归一：去掉非数字字符，按整数去前导零；无数字则原样（trim）。 */
    private fun normalizeNumber(s: String?): String {
        // Examples: "0003" gives "3", "claim 12" gives "12", "1-2" gives "12", null gives "".
        // Digits too long for an Int fall back to the whole trimmed string.
        val clean = (s ?: "").trim()
        val digits = StringBuilder()
        for (c in clean) if (c.isDigit()) digits.append(c)
        return digits.toString().toIntOrNull()?.toString() ?: clean
    }

    private val SUBSCRIPT: Map<Char, Char> = mapOf(
        '0' to '₀', '1' to '₁', '2' to '₂', '3' to '₃', '4' to '₄',
        '5' to '₅', '6' to '₆', '7' to '₇', '8' to '₈', '9' to '₉',
        '+' to '₊', '-' to '₋', '=' to '₌', '(' to '₍', ')' to '₎',
        'a' to 'ₐ', 'e' to 'ₑ', 'o' to 'ₒ', 'x' to 'ₓ', 'h' to 'ₕ',
        'k' to 'ₖ', 'l' to 'ₗ', 'm' to 'ₘ', 'n' to 'ₙ', 'p' to 'ₚ',
        's' to 'ₛ', 't' to 'ₜ',
    )
    private val SUPERSCRIPT: Map<Char, Char> = mapOf(
        '0' to '⁰', '1' to '¹', '2' to '²', '3' to '³', '4' to '⁴',
        '5' to '⁵', '6' to '⁶', '7' to '⁷', '8' to '⁸', '9' to '⁹',
        '+' to '⁺', '-' to '⁻', '=' to '⁼', '(' to '⁽', ')' to '⁾',
        'n' to 'ⁿ', 'i' to 'ⁱ',
    )
}
