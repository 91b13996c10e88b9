package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextGeometricTransform
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

// Composite score card: the letter grade, its label and a D- to A+ bar.
@Composable
private fun GradeCard(score: Double, redact: Boolean) {
    val c = DsTheme.colors
    // The grade is computed once and reused for the letter, its brush and its label, so all three
    // always agree.
    val g = gradeOf(score)
    Column(
        Modifier
            .size(132.dp)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur2.copy(alpha = 0.5f))
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        Text("综合评分", style = MaterialTheme.typography.labelMedium, color = c.ink2)
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            modifier = Modifier.placeholder(redact, DsSkeleton.color, DsSkeleton.corner),
        ) {
            Text(
                g,
                style = DsText.hero.copy(
                    brush = gradeBrush(g),
                    fontStyle = FontStyle.Italic,
                    textGeometricTransform = TextGeometricTransform(skewX = -0.15f),
                ),
            )
            Text(
                "/ ${gradeLabel(g)}",
                style = MaterialTheme.typography.labelSmall,
                color = c.ink3,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.padding(bottom = 4.dp),
            )
        }
        // Takes the leftover height of the fixed 132dp card, pinning the scale and bar to its
        // bottom.
        Spacer(Modifier.weight(1f))
        Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row {
                Text(
                    "D-", style = MaterialTheme.typography.labelSmall,
                    color = c.ink3, modifier = Modifier,
                )
                // Pushes "A+" to the right edge so the two labels line up with the ends of the
                // bar.
                Spacer(Modifier.weight(1f))
                Text("A+", style = MaterialTheme.typography.labelSmall, color = c.ink3)
            }
            GradeBar()
        }
    }
}
