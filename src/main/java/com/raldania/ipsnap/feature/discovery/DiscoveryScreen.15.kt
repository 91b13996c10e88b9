package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.DsType

// Codes that never get a regional-indicator flag (shown as the globe instead).
private val NON_FLAG_CODES = setOf("WO", "EP", "EA", "AP", "OA", "GC", "EM", "IB")

private fun geoMetrics(
    province: Boolean,
    focus: GeoFocus?,
    count: Int?,
    total: Int,
    layer: List<DiscoveryViewModel.Node>,
    bands: Map<String, Int>,
): List<Pair<String, String>> {
    // The top node is only needed for the unfocused summary; maxByOrNull gives null on an empty
    // layer.
    val top = if (focus == null) layer.maxByOrNull { it.count } else null
    val totalCells = layer.size
    if (focus == null) {
        // Province labels use the top node's name and fall back to its code; country labels always
        // use the code.
        val label = top?.let { if (province) it.name else null } ?: (top?.code ?: "—")
        // The share is "—" when the layer is empty or total is zero, so there is no division by
        // zero; 30 of 120 gives "25%".
        val share = top?.takeIf { total > 0 }?.let { String.format("%.0f%%", it.count.toDouble() / total * 100.0) } ?: "—"
        return listOf(
            (if (province) "省级区划" else "国/地区") to totalCells.toString(),
            ("首位 $label") to share,
        )
    }
    // A focused region with no count shows dashes for all three metrics.
    val c = count ?: return listOf("RANK" to "—", "SHARE" to "—", "BAND" to "—")
    // A zero total gives 0% rather than dividing by zero.
    val pct = if (total > 0) c.toDouble() / total * 100.0 else 0.0
    // Rank counts only strictly larger entries, so ties share a rank: with counts 9, 5, 5, 2 and c
    // = 5, both fives rank 02.
    val rank = layer.count { it.count > c } + 1
    // Band values are zero-based and shown out of five, so a stored 0 reads "1/5"; a code with no
    // band shows "—".
    val band = bands[focus.code]?.let { "${it + 1}/5" } ?: "—"
    // Shares of 10% or more drop the decimal: 12.4 shows as "12%", 3.456 as "3.5%".
    return listOf(
        "RANK" to "%02d".format(rank),
        "SHARE" to (if (pct >= 10) "%.0f%%".format(pct) else "%.1f%%".format(pct)),
        "BAND" to band,
    )
}

/** Treemap canvas height: 40% of screen height, or 320dp when the height is unknown. */
@Composable
private fun treemapCanvasHeight(): Dp {
    val h = LocalConfiguration.current.screenHeightDp
    // A height of 0 means unknown; on an 800dp screen the canvas is 320dp.
    return if (h > 0) (h * 0.40f).dp else 320.dp
}

/** The home framing for [scope]: China scopes frame HOME_REGION; other scopes fit their bounds from
 *  GEO_HOME_BOUNDS, or show the whole world when they have none. */
private fun geoHomeCamera(scope: DiscoveryViewModel.DbScope): GeoCamera = when {
    scope.isChina() -> GeoCamera.HOME_REGION
    else -> GEO_HOME_BOUNDS[scope]?.let { b ->
        GeoCamera.fitting(b[0], b[1], b[2], b[3], fill = 0.75)
    } ?: GeoCamera.WORLD
}

/** Display name for a geo region: the dict name if not blank, else the name of the shape with that code,
 *  else the raw code. Province names are shortened. */
private fun geoDisplayName(code: String, dictName: String?, shapes: List<GeoShape>, province: Boolean): String {
    // A blank dict name counts as missing and falls through to the shape name.
    val raw = dictName?.takeIf { it.isNotBlank() }
        ?: shapes.firstOrNull { it.code == code }?.name?.takeIf { it.isNotBlank() }
        ?: code
    return if (province) shortProvinceName(raw) else raw
}

/** Drops the first matching suffix from PROVINCE_SUFFIXES, as long as something remains. */
private fun shortProvinceName(name: String): String {
    // The first suffix in list order wins, and a name equal to a suffix is kept whole.
    for (s in PROVINCE_SUFFIXES) if (name.endsWith(s) && name.length > s.length) return name.dropLast(s.length)
    return name
}

/** Flag emoji for a country code: a regional-indicator pair for a two-letter A–Z code; codes in
 *  [NON_FLAG_CODES], other lengths and non-letters get the globe 🌐. TW maps to 🇨🇳. */
internal fun flagEmoji(code: String): String {
    // This check runs before uppercasing, so only the exact string "TW" is remapped; lowercase
    // "tw" goes on to get its own regional-indicator pair.
    if (code == "TW") return "🇨🇳"
    val cc = code.uppercase()
    if (cc.length != 2 || cc in NON_FLAG_CODES) return "🌐"
    // 国旗 emoji 的「两枚区域指示符字母」。A=U+1F1E6 … Z=U+1F1FF → base = 🇦(0x1F1E6) - 0x41.
    if (!cc.all { it in 'A'..'Z' }) return "🌐" // defensive: only A-Z get regional indicators
    val sb = StringBuilder()
    // Each A–Z letter is offset from 🇦 (U+1F1E6), so "CN" gives C=0x43 → U+1F1E8 and N=0x4E →
    // U+1F1F3, a pair that renders as one flag.
    for (ch in cc) sb.appendCodePoint(Character.codePointAt("🇦", 0) - 0x41 + ch.code)
    return sb.toString()
}

/** Pill-shaped map button with an icon and a label. */
@Composable
private fun MapChromeButton(text: String, icon: Int, onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(c.sur)
            .border(0.5.dp, c.line, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .heightIn(min = 36.dp)
            .padding(horizontal = DsSpace.block),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(painter = painterResource(icon), null, Modifier.size(14.dp), tint = c.ink)
        Text(text, color = c.ink, style = MaterialTheme.typography.labelLarge)
    }
}

/** Drill-down sheet listing province or country rows with a search field; tapping a row
 *  passes its code to [onPick]. */
@Composable
private fun GeoRegionListSheet(
    province: Boolean,
    rows: List<DiscoveryViewModel.Node>,
    onPick: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    val c = DsTheme.colors
    // 地区搜索 — filters the rows by name or code, ignoring case.
    val query = remember { mutableStateOf("") }
    val q = query.value.trim()
    // Keyed on the trimmed query, so a query of only spaces shows every row unfiltered.
    val shown = remember(rows, q) {
        if (q.isEmpty()) {
            rows
        } else {
            rows.filter { it.name?.contains(q, ignoreCase = true) == true || it.code.contains(q, ignoreCase = true) }
        }
    }
    DsSheet(onDismiss = onDismiss) {
        Text(
            if (province) "下钻至省一级" else "下钻至国家 / 地区",
            style = MaterialTheme.typography.labelMedium,
            color = c.ink3,
            modifier = Modifier.padding(bottom = DsSpace.nano),
        )

        androidx.compose.material3.OutlinedTextField(
            value = query.value,
            onValueChange = { query.value = it },
            placeholder = { Text("🔍 地区搜索", style = MaterialTheme.typography.bodySmall) },
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = c.bgAlt,
                unfocusedContainerColor = c.bgAlt,
                disabledContainerColor = c.bgAlt,
                focusedIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
                unfocusedIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
                disabledIndicatorColor = androidx.compose.ui.graphics.Color.Transparent,
                cursorColor = c.ink,
                focusedTextColor = c.ink,
                unfocusedTextColor = c.ink,
            ),
            shape = DsRadius.chip,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = DsSpace.related),
        )

        // Ranked region rows; they take the remaining height and scroll.
        androidx.compose.foundation.lazy.LazyColumn(
            Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        ) {
            // Rows are keyed by code, so codes must be unique within rows; LazyColumn rejects
            // duplicate keys. The index is the position in the filtered list, so numbering
            // restarts from 01 after a search.
            itemsIndexed(shown, key = { _, n -> n.code }) { i, n ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(DsRadius.sm)
                        .clickable {
                            onPick(n.code)
                        }
                        .padding(horizontal = DsSpace.related, vertical = DsSpace.tight)
                        .offset(y = (-2).dp),
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.related),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        "%02d".format(i + 1),
                        color = c.ink4,
                        style = DsType.mono,
                        modifier = Modifier.width(DsSize.iconTile),
                    )
                    // Province rows show the name first and the code second; country rows the reverse.
                    val (primary, sub2) = n.name?.let { nm -> if (province) nm to n.code else n.code to nm }
                        ?: (n.code to null)
                    Text(
                        primary,
                        color = c.ink,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.weight(1f),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    sub2?.let {
                        Text(
                            it,
                            color = c.ink4,
                            style = DsType.metaMono,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Text(
                        n.count.toString(),
                        color = c.ink,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        }
    }
}
