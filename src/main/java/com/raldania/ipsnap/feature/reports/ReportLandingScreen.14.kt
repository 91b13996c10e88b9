package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

/** Single-line yuan amount in the stat style, ellipsized when it does not fit. */
@Composable
private fun Amount(value: Double, color: Color) {
    // yuan drops the fraction before display, so 12.99 shows as ¥12 and -0.5 as ¥0.
    Text(
        yuan(value),
        style = DsText.stat,
        color = color,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}

// Drops the fractional part (truncates toward zero).
private fun yuan(v: Double): String = "¥" + v.toInt()

@Composable
private fun FootLink(text: String, onClick: () -> Unit) {
    // Because clickable comes before padding, the vertical padding lies inside the tap area,
    // giving a larger touch target than the text alone.
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        color = DsTheme.colors.ink3,
        modifier = Modifier
            .clickable(onClick = onClick)
            .padding(vertical = DsSpace.tight),
    )
}
