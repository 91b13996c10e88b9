/*
 * Draws the member header as a full-width rounded card. Its background colour comes from
 * tierInk(tier), and every piece of content uses the single ink colour from onTierInk, changed
 * only by alpha. The left side holds a circular avatar slot with the profile icon. The right side
 * shows the masked phone number, followed either by a badge-and-expiry row or by a plain
 * non-member label. The composable holds no state and draws only from its parameters.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.feature.profile.MemberBadge
import com.raldania.ipsnap.feature.profile.expiryText
import com.raldania.ipsnap.feature.profile.maskPhone
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace

@Composable
fun MemberHeaderBanner(
    phone: String?,
    tier: String,
    expiresAt: String?,
    modifier: Modifier = Modifier,
) {
    // The ink is read once so the circle (alpha 0.16), the icon (0.9) and the secondary text (0.7)
    // all share one base colour.
    val ink = onTierInk()
    // The modifier order matters. The first padding sets the outside margin, and clip runs before
    // background so the tier colour follows the rounded corners. The last padding insets the
    // content inside the card.
    Row(
        modifier = modifier.fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(tierInk(tier))
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 56dp circle around a 32dp icon leaves a 12dp ring on each side.
        Box(
            modifier = Modifier.size(56.dp).clip(CircleShape)
                .background(ink.copy(alpha = 0.16f)),
            contentAlignment = Alignment.Center,
        ) {
            // The icon is decorative, so it has no content description; the phone text beside it
            // carries the information.
            Icon(
                painter = painterResource(R.drawable.ic_tab_profile_filled),
                contentDescription = null,
                modifier = Modifier.size(32.dp),
                tint = ink.copy(alpha = 0.9f),
            )
        }
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
            Text(maskPhone(phone), style = MaterialTheme.typography.titleMedium, color = ink, fontWeight = FontWeight.SemiBold)
            // Only the exact string "free" takes the else branch. Any other tier value, including
            // one this code does not know, shows the badge row.
            if (tier != "free") {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.row)) {
                    MemberBadge(tier)
                    // When expiryText gives null, the row shows only the badge.
                    expiryText(expiresAt)?.let {
                        Text(it, style = MaterialTheme.typography.labelMedium, color = ink.copy(alpha = 0.7f))
                    }
                }
            } else {
                Text("未开通会员", style = MaterialTheme.typography.bodySmall, color = ink.copy(alpha = 0.7f))
            }
        }
    }
}
