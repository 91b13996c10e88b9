package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme

// Draws the icon or code tile, the title row with its scope chip, and an optional subtitle.
@Composable
private fun NodeHeader(
    code: String,
    codeIsClassification: Boolean,
    title: String,
    scopeKey: String,
    subtitle: String?,
) {
    val c = DsTheme.colors
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.block), verticalAlignment = Alignment.CenterVertically) {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier.size(46.dp).clip(RoundedCornerShape(DsRadius.icon))
                .background(Brush.linearGradient(listOf(c.ph.copy(alpha = 0.30f), c.sur2))),
        ) {
            if (codeIsClassification) {
                Text(
                    text = code,
                    style = DsText.identifier.copy(
                        // Codes longer than 4 characters get a smaller size to fit the fixed tile.
                        fontSize = if (code.length > 4) 11.sp else 13.sp,
                    ),
                    color = c.ph,
                    maxLines = 1,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(horizontal = DsSpace.tight),
                )
            } else {
                Icon(painter = painterResource(R.drawable.ic_hub_filled), contentDescription = null, tint = c.ph, modifier = Modifier.size(22.dp))
            }
        }
        // Weight 1f gives the text column all the width left after the fixed 46dp tile.
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.hair), modifier = Modifier.weight(1f)) {
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.CenterVertically) {
                // fill = false sizes the title to its text, up to the space left, so the chip sits
                // right after a short title and a long one wraps or ellipsizes before pushing the
                // chip off the row.
                Text(title, style = MaterialTheme.typography.titleLarge, color = c.ink, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(weight = 1f, fill = false))
                // An unknown scopeKey matches no DbScope entry, so the chip shows the raw key
                // instead of a title.
                val scope = DiscoveryViewModel.DbScope.entries.firstOrNull { it.key == scopeKey }
                // RoundedCornerShape(50) rounds the corners by 50 percent, which makes a
                // pill-shaped chip.
                Text((scope?.title) ?: scopeKey, style = DsText.identifier.copy(fontSize = 11.sp), color = c.ink3, maxLines = 1, modifier = Modifier.clip(RoundedCornerShape(50)).background(c.sur2).padding(horizontal = DsSpace.snug, vertical = DsSpace.hair))
            }
            // A null subtitle adds no line, but an empty string still adds an empty Text.
            subtitle?.let { Text(it, style = MaterialTheme.typography.bodyMedium, color = c.ink2) }
        }
    }
}
