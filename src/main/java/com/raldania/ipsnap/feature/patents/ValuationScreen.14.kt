package com.raldania.ipsnap.feature.patents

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

// Overlays gated content with a gradient veil and an upgrade prompt.
@Composable
private fun MemberVeilBox(
    tier: String,
    onUpgrade: () -> Unit,
    content: @Composable (Boolean) -> Unit,
) {
    val colors = DsTheme.colors
    // Blur is only available from Android 12 (API 31) on.
    val canBlur = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    Box(Modifier.fillMaxWidth()) {
        Box(
            if (canBlur) Modifier.fillMaxWidth().blur(4.dp) else Modifier.fillMaxWidth(),
        ) {
            // Without blur the content is told to hide its details itself.
            content(!canBlur)
        }

        // This is declared after the content box, so it draws and receives input above it.
        // matchParentSize adds nothing to the outer box's size, so the veil covers exactly what
        // the content and prompt occupy.
        Box(
            Modifier
                .matchParentSize()
                // Swallow all pointer events so the veiled content can't be used.
                .pointerInput(Unit) {
                    awaitPointerEventScope {
                        while (true) {
                            // Every change is consumed, including moves and releases, so nothing
                            // under the veil sees a tap or scroll. The loop never ends by itself.
                            // It stops only when the coroutine is cancelled as the box leaves
                            // composition. The Unit key means the handler is never restarted on
                            // recomposition.
                            awaitPointerEvent().changes.forEach { it.consume() }
                        }
                    }
                }
                .background(
                    Brush.verticalGradient(
                        listOf(
                            colors.bg.copy(alpha = 0.25f),
                            colors.bg.copy(alpha = 0.65f),
                        ),
                    ),
                ),
        )

        // Declared last so the prompt sits above the veil and stays usable.
        Column(
            modifier = Modifier.align(Alignment.TopCenter).padding(DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // RoundedCornerShape(50) is 50 percent, making the 72dp box a circle.
            Box(
                Modifier
                    .size(72.dp)
                    .clip(RoundedCornerShape(50))
                    .background(colors.memberGold),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_crown_filled),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    tint = colors.onMemberGold,
                )
            }
            Text(
                "开通会员解锁更多功能",
                color = colors.ink,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            MemberUpgradeButton(tier, onUpgrade, Modifier, false)
        }
    }
}
