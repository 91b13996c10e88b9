package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.generated.model.CompareDimension
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlin.math.roundToInt

/**
 * One row per dimension: letter badge, track and score. A null dimension or a null score shows the
 * no-data label instead.
 */
@Composable
private fun DimensionBar(
    index: Int,
    dimension: CompareDimension?,
    maxScore: Double?,
    tint: Color,
) {
    val colors = DsTheme.colors
    val score = dimension?.score
    // The bar whose score equals the highest score is drawn in the highlight colour.
    val isMatch = score != null && maxScore != null && score == maxScore
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LetterBadge(index = index, tint = tint, focused = false, small = true)
        if (score != null) {
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(6.dp)
                    .clip(CircleShape)
                    .background(colors.sur2),
            ) {
                // Fill width is score / 100 clamped to 0..1, so scores are read on a 0–100 scale:
                // 72.4 fills 72.4% of the track, 130 fills it fully and a negative score leaves it
                // empty.
                Box(
                    modifier = Modifier
                        .fillMaxWidth((score / 100.0).coerceIn(0.0, 1.0).toFloat())
                        .fillMaxHeight()
                        .clip(CircleShape)
                        .background(if (isMatch) colors.ph else colors.ink2),
                )
            }
            // Rounds to the nearest whole number (72.5 shows 73). The fixed 30.dp width keeps the
            // score column aligned across rows.
            Text(
                text = score.roundToInt().toString(),
                modifier = Modifier.width(30.dp),
                color = if (isMatch) colors.ph else colors.ink2,
                textAlign = TextAlign.End,
                style = DsText.numberSmall,
            )
        } else {
            // Takes the bar's weight so the label stays right-aligned like a score would be.
            Spacer(modifier = Modifier.weight(1f))
            Text(
                text = "无数据",
                modifier = Modifier.width(44.dp),
                color = colors.ink3,
                textAlign = TextAlign.End,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

@Composable
private fun LetterBadge(
    index: Int,
    tint: Color,
    focused: Boolean,
    small: Boolean = false,
) {
    val size = if (small) 20.dp else 26.dp
    Box(
        modifier = Modifier
            .size(size)
            .clip(CircleShape)
            .background(tint.copy(alpha = 0.14f))
            .then(
                if (focused) Modifier.border(1.5.dp, tint, CircleShape)
                else Modifier,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = letterOf(index),
            color = tint,
            fontWeight = FontWeight.Bold,
            style = if (small) MaterialTheme.typography.labelSmall
            else MaterialTheme.typography.labelMedium,
        )
    }
}
