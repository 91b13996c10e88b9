package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Shows a tier's price. The SVIP tier gets a badge and the struck-through list price;
// other tiers get a clickable hint offering the SVIP price.
@Composable
private fun PriceBlock(tier: String, price: Double?, listPrice: Double?, svipPrice: Double?, onUpgrade: (String) -> Unit) {
    // A missing price renders nothing at all, even when a list or SVIP price is given, so the
    // caller gets no placeholder.
    if (price == null) return
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
        // Exact, case-sensitive match; any other spelling of the tier falls into the regular
        // branch.
        if (tier == "svip") {
            Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.snug), verticalAlignment = Alignment.Bottom) {
                Text("SVIP", style = MaterialTheme.typography.labelSmall, color = DsTheme.colors.onPh,
                    modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(DsTheme.colors.ph).padding(horizontal = DsSpace.snug, vertical = 2.dp), fontWeight = FontWeight.Bold)
                Amount(price, DsTheme.colors.ph)
                // The struck-through list price is optional; when it is null only the badge and
                // amount appear.
                if (listPrice != null) Text(yuan(listPrice), style = MaterialTheme.typography.bodySmall.copy(textDecoration = TextDecoration.LineThrough), color = DsTheme.colors.ink3, maxLines = 1)
            }
        } else {
            Amount(price, DsTheme.colors.ink)
            // The upgrade hint appears only when an SVIP price exists, and tapping it always
            // passes the literal "svip" to onUpgrade, whatever the current tier.
            if (svipPrice != null) Row(
                    modifier = Modifier.clickable { onUpgrade("svip") }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.hair),
                ) {
                    Text("SVIP 仅需", style = MaterialTheme.typography.bodySmall, color = DsTheme.colors.ink3)
                    Text(yuan(svipPrice), style = MaterialTheme.typography.bodySmall, color = DsTheme.colors.ph, fontWeight = FontWeight.Bold)
                    Text("→", style = MaterialTheme.typography.labelSmall, color = DsTheme.colors.ph)
                }
        }
    }
}
