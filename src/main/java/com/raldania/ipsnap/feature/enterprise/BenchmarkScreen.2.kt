package com.raldania.ipsnap.feature.enterprise

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.ui.theme.DeltaTone
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.PaperCream

// This part of the benchmark screen draws the roster block: the count of chosen
// entrants, the chip list of each entrant with its colour dot and match note,
// and the note shown when the selection has changed since the last run.
@Composable
private fun RosterSection(
    selected: List<String>,
    unmatched: List<String>,
    isStale: Boolean,
    colorOf: (String) -> Color,
    onPick: () -> Unit,
) {
    val c = DsTheme.colors
    Column(
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.Start,
    ) {
        // Header row: "参赛主体 N  2–5 家" on the left, "选主体/改选" on the right.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "参赛主体",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = c.ink,
            )
            Text(
                selected.size.toString(),
                style = DsText.numberSmall,
                color = c.ink,
                modifier = Modifier.padding(start = DsSpace.snug),
            )
            // weight(1f) makes this label take the leftover width, which pushes the pick action to
            // the right edge. The "2–5" range is only text and isn't checked here.
            Text(
                "2–5 家",
                style = MaterialTheme.typography.labelSmall,
                color = c.ink3,
                modifier = Modifier.padding(start = DsSpace.tight).weight(1f),
            )
            // clickable is applied before padding, so the padded area around the word is also
            // tappable.
            Text(
                if (selected.isEmpty()) "选主体" else "改选",
                style = MaterialTheme.typography.bodyMedium,
                color = c.ph,
                modifier = Modifier.clickable { onPick() }.padding(DsSpace.tight),
            )
        }

        // An empty selection shows a placeholder line instead of an empty FlowRow.
        if (selected.isEmpty()) {
            Text(
                "还没有选主体。",
                style = MaterialTheme.typography.bodySmall,
                color = c.ink2,
            )
        } else {
            // Chips wrap to a second line when the entrants don't fit in one row.
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
                verticalArrangement = Arrangement.spacedBy(DsSpace.row),
            ) {
                // A name in unmatched but not in selected gets no chip, since only selected is
                // iterated. Each chip does a linear scan of unmatched.
                selected.forEach { name ->
                    val unmatchedThis = name in unmatched
                    // Clip comes before background so the fill takes the pill shape. The 36dp
                    // minimum keeps chips with short names the same height as the rest.
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(c.neutralFill)
                            .heightIn(min = 36.dp)
                            .padding(horizontal = DsSpace.block),
                        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Box(
                            Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(colorOf(name)),
                        )
                        // Long names are cut to one line with an ellipsis so a single entrant
                        // can't stretch its chip across several lines.
                        Text(
                            name,
                            style = MaterialTheme.typography.bodyMedium,
                            color = c.ink,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The note appears only for entrants listed in unmatched. Matched entrants
                        // show just the dot and the name.
                        if (unmatchedThis) {
                            Text(
                                "无评估数据",
                                style = MaterialTheme.typography.labelSmall,
                                color = c.ink3,
                            )
                        }
                    }
                }
            }
        }

        // Stale notice: entrants changed since the last run, so results below are from before.
        if (isStale) {
            // This depends only on isStale, so it still shows when the selection has been cleared.
            Text(
                "选手已改动，下方仍是上一次的结果 —— 重新对标以更新。",
                style = MaterialTheme.typography.bodySmall,
                color = DeltaTone.NEGATIVE.color,
            )
        }
    }
}

/** Closed dropdown row: shows the current letterLabel and a chevron that rotates when open. */
@Composable
private fun LetterFilterRow(
    letterLabel: String,
    expanded: Boolean,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    // Clip comes before background and clickable, so both the fill and the press ripple follow the
    // rounded corners. Padding comes after clickable, so the whole padded row takes taps.
    Row(
        modifier = modifier
            .clip(RoundedCornerShape(DsRadius.metric))
            .background(c.neutralFill)
            .clickable { onToggle() }
            .padding(DsSpace.topSurface),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            letterLabel,
            style = MaterialTheme.typography.labelMedium,
            color = c.ink3,
            fontWeight = FontWeight.SemiBold,
        )
        // Animate the chevron rotation: 0° (collapsed, pointing right) → 90° (open, pointing down)
        val rotation by animateFloatAsState(
            targetValue = if (expanded) 90f else 0f,
            animationSpec = tween(durationMillis = 180),
            label = "letterFilterChevron",
        )
        // The rotation is applied in graphicsLayer, so it changes only drawing and never the row's
        // layout size.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = c.ink3,
            modifier = Modifier
                .size(18.dp)
                .graphicsLayer { rotationZ = rotation },
        )
    }
}

/** Dropdown option row: hairline top divider, primary letterWell + label, check circle on selected. */
@Composable
private fun LetterOptionRow(
    letter: Char,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = DsTheme.colors
    Column(modifier = modifier.fillMaxWidth()) {
        // The rule sits above every option, including the first, which separates it from whatever
        // is drawn above.
        HairlineRule()
        // The click target covers the full-width padded row, not just the label.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() }
                .padding(vertical = DsSpace.row, horizontal = DsSpace.tight),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .size(26.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(c.primary),
            ) {
                Text(
                    letter.toString(),
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    color = PaperCream,
                )
            }
            // The label takes the remaining width, so the check icon sits at the end of the row
            // and the label still fills that space when the option isn't selected.
            Text(
                label,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ink,
                modifier = Modifier.weight(1f),
            )
            // Only the selected option draws the check. The others keep a blank space at the end.
            if (selected) {
                Icon(
                    Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = c.ink,
                    modifier = Modifier.size(20.dp),
                )
            }
        }
    }
}
