/*
 * Renders a one-line label in the accent's color over a tag-radius fill of that same color at 12%
 * alpha. The modifier chain clips before filling so the background takes the rounded corners, and
 * padding comes last so the text sits inside the fill.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace

/** 单行小徽章：强调色文字叠 12% 同色圆角底。 */
@Composable
fun DsBadge(text: String, accent: DsAccent, modifier: Modifier = Modifier) {
    val color = accent.color
    Text(
        text = text,
        modifier = modifier.clip(RoundedCornerShape(DsRadius.tag)).background(color.copy(alpha = 0.12f)).padding(horizontal = DsSpace.snug, vertical = 2.dp),
        color = color,
        maxLines = 1,
        style = MaterialTheme.typography.labelSmall,
    )
}
