package com.raldania.ipsnap.feature.enterprise

import android.os.Build
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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

@Composable
private fun TechVeilBox(
    tier: String,
    onUpgrade: () -> Unit,
    content: @Composable (fallback: Boolean) -> Unit,
) {
    val colors = DsTheme.colors
    // Modifier.blur has an effect only from Android 12 (API S) onward; on older versions nothing
    // is blurred.
    val hasBlur = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    Box(Modifier.fillMaxWidth()) {
        Box(if (hasBlur) Modifier
            .fillMaxWidth()
            .blur(4.dp) else Modifier.fillMaxWidth()) {
            // fallback is true exactly when no blur is applied, so content can hide or replace
            // what would otherwise stay readable.
            content(!hasBlur)
        }
        // The empty pointerInput covers the content, so taps land on this layer rather than
        // reaching the veiled controls.
        Box(
            Modifier
                .matchParentSize()
                .pointerInput(Unit) {}
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colors.bg.copy(alpha = 0.25f),
                            colors.bg.copy(alpha = 0.65f),
                        ),
                    ),
                ),
        )
        // Declared last so the prompt draws above both the content and the scrim.
        Column(
            Modifier
                .align(Alignment.TopCenter)
                .padding(DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Box(
                Modifier
                    .size(72.dp)
                    .clip(CircleShape)
                    .background(colors.memberGold),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(R.drawable.ic_crown_filled),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = colors.onMemberGold,
                )
            }
            Text(
                "开通会员解锁更多功能",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = colors.ink,
            )
            MemberUpgradeButton(tier, onUpgrade)
        }
    }
}
