package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Membership gate: a gold crown badge, a title and the upgrade button.
@Composable
private fun TechGateState(
    tier: String,
    onUpgrade: () -> Unit
) {
    val colors = DsTheme.colors
    // spacedBy with CenterVertically keeps DsSpace.block gaps between children while centring the
    // whole group in the full-size column.
    Column(
        modifier = Modifier.fillMaxSize().padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // clip must come before background so the gold fill is drawn inside the circle; in the
        // reverse order the background would paint the full square.
        Box(
            Modifier.size(72.dp).clip(CircleShape).background(colors.memberGold),
            contentAlignment = Alignment.Center
        ) {
            // The null content description marks the crown as decorative, so screen readers skip
            // it.
            Icon(
                painterResource(R.drawable.ic_crown_filled), null,
                Modifier.size(30.dp),
                tint = colors.onMemberGold
            )
        }
        Text("\u5f00\u901a\u4f1a\u5458\u89e3\u9501\u66f4\u591a\u529f\u80fd", color = colors.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // tier and onUpgrade are passed through unchanged from the caller.
        MemberUpgradeButton(tier = tier, onUpgrade = onUpgrade, compact = false)
    }
}
