/*
 * Draws a one-line tappable pill label whose fill, outline and text color follow the selected
 * flag.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
fun DsFilterPill(title: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val colors = DsTheme.colors
    // A fifty percent corner radius turns each short side into a half circle, whatever the text
    // width.
    val shape = RoundedCornerShape(50)
    // Clipping before background and clickable keeps the fill and ripple inside the pill. The
    // outline shows only when unselected. Padding inside clickable makes the padded area tappable.
    Text(text = title, modifier = modifier.clip(shape).background(if (selected) colors.ph else colors.sur).then(if (selected) Modifier else Modifier.border(1.dp, colors.line, shape)).clickable(onClick = onClick).padding(horizontal = DsSpace.block, vertical = DsSpace.snug), color = if (selected) colors.onPh else colors.ink2, fontWeight = FontWeight.Medium, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
}
