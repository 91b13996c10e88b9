package com.raldania.ipsnap.feature.discovery

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// ---------------------------------------------------------------------------
// MEMBER-FEATURE GATE — BLUR VEIL
// ---------------------------------------------------------------------------

/**
 * Renders [content] under a veil plus an upgrade gate: a gold crown, the gate
 * title, an upgrade button and an optional reset hint. The content is blurred
 * on API 31+; [content] receives `true` when it is drawn un-blurred (older
 * APIs, where blur is unsupported).
 */
@Composable
private fun MemberVeilBox(
    gate: NodeDashboardViewModel.LoadGate,
    tier: String?,
    onUpgrade: () -> Unit,
    content: @Composable (unblurred: Boolean) -> Unit,
) {
    val colors = DsTheme.colors
    // Modifier.blur takes effect only on Android 12 (API 31, S) and above and does nothing on
    // older versions, so this flag also decides what the content is told about its own visibility.
    val blurSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    // The outer Box takes its size from the content. The scrim uses matchParentSize, so the veil
    // covers exactly the content's area and never enlarges it.
    Box(Modifier.fillMaxWidth()) {
        // The gated content, blurred on API 31+; older APIs render it un-blurred.
        Box(
            modifier = if (blurSupported) Modifier.fillMaxWidth().blur(4.dp) else Modifier.fillMaxWidth(),
        ) {
            // This passes true below API 31, where nothing hides the content, so the caller can
            // show placeholder data instead.
            content(!blurSupported)
        }
        // Veil scrim + upgrade gate on top.
        Box(
            Modifier
                .matchParentSize()
                // Swallow pointer input on the veil so taps don't reach the
                // content underneath. The upgrade button is a SIBLING of this
                // box (below), so it's NOT inside this modifier and stays
                // tappable.
                .pointerInput(Unit) { awaitPointerEventScope { } }
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colors.bg.copy(alpha = 0.25f),
                            colors.bg.copy(alpha = 0.65f),
                        ),
                    ),
                ),
        )
        // Box draws children in declaration order, so this column must come after the scrim to sit
        // on top of it and receive taps first.
        Column(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .padding(DsSpace.section),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        ) {
            // Gold disc holding the crown icon.
            Box(
                modifier = Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(50))
                    .background(colors.memberGold),
                contentAlignment = Alignment.Center,
            ) {
                // The icon is decorative, and the title below carries the meaning for
                // accessibility services.
                Icon(
                    painter = painterResource(R.drawable.ic_crown_filled),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = colors.onMemberGold,
                )
            }
            Text(
                gateTitle(gate),
                color = colors.ink,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            // The member gate shows exactly one action: the upgrade.
            MemberUpgradeButton(tier, onUpgrade, Modifier, false)
            // Optional reset hint for the gate.
            gateResetHint(gate)?.let { hint ->
                Text(
                    hint,
                    color = colors.ink3,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}
