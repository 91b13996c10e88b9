package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** ISO date/time 或 8 位数字 → YYYY-MM-DD，安全截取；不是这两种形态就返回 null（不抛）。 */
private fun ymd(raw: String?): String? {
    // Null and empty both give null, so callers get one "no date" value.
    if (raw.isNullOrEmpty()) return null
    // Compact form, e.g. "20240315" becomes "2024-03-15".
    if (raw.length == 8 && raw.all { it.isDigit() }) {
        return raw.substring(0, 4) + "-" + raw.substring(4, 6) + "-" + raw.substring(6, 8)
    }
    // Takes the first 10 characters without checking them, e.g. "2024-03-15T08:30:00Z" becomes
    // "2024-03-15".
    if (raw.length >= 10) return raw.substring(0, 10)
    return null
}

/** 最近查过 —— 每条一个圆角 pill 入口，整行横滑。 */
@Composable
private fun RecentsSection(
    recents: List<String>,
    onPick: (String) -> Unit,
) {
    val colors = DsTheme.colors
    // The label is shown even when recents is empty, leaving an empty row under it.
    SectionLabel("最近查过")
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.Top,
    ) {
        for (ip in recents) {
            // Clip comes before background and clickable so the fill and ripple stay circular.
            // Padding comes after clickable, so the padding area also takes taps.
            Box(
                modifier =
                    Modifier
                        .clip(CircleShape)
                        .background(colors.sur)
                        .border(0.5.dp, colors.line, CircleShape)
                        .clickable { onPick(ip) }
                        .padding(vertical = DsSpace.snug, horizontal = DsSpace.block),
            ) {
                Text(
                    ip,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.ink2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
