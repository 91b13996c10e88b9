/*
 * Draws the member screen's top bar: a 48dp row holding a tappable back arrow and the "IPsnap VIP"
 * label, with a 1dp divider drawn beneath it. Colors come from the passed DsColors, and tapping
 * the arrow invokes onBack.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.Tilt
import compose.icons.PhosphorIcons
import compose.icons.phosphoricons.ArrowLeft

@Composable
private fun memberTopBar(colors: DsColors, onBack: () -> Unit) {
    // Stacks the bar row above the divider, so the whole header is 49dp tall (48 + 1).
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Clip comes before clickable so the press ripple stays inside the 12dp rounded
            // corners of the 36dp touch target.
            Box(
                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                // The null content description leaves the arrow unlabeled for accessibility
                // services, and the 14dp glyph sits centered in the 36dp box.
                Icon(PhosphorIcons.ArrowLeft, null, tint = colors.inkPrimary, modifier = Modifier.size(14.dp))
            }
            Spacer(Modifier.width(10.dp))
            Text(
                text = "IPsnap VIP",
                style = TextStyle(
                    fontFamily = Tilt.fontFamily,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = colors.inkSecondary,
                    letterSpacing = (-0.2).sp,
                ),
            )
            // Takes whatever width is left after the label.
            Spacer(Modifier.weight(1f))
        }
        // Full-width divider in colors.line, sitting directly under the 48dp row.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colors.line))
    }
}
