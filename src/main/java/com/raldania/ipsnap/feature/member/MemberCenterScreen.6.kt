package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing
import java.util.Locale

/** Sheet 空间：member / why / review 三层分屏；tier / banner / select 常驻上方。 */
private enum class Sheet { MEMBER, WHY, REVIEW }

/** 价格副文：标签价（¥/天缩写）+ 划线原价。 */
private fun displayPitch(c: TierCode): TierPitch = when (c) {
    // The when is exhaustive, so a new TierCode fails to compile until it gets a pitch here.
    TierCode.MONTHLY -> TierPitch("约 ¥0.3 / 天", listPrice = "原价 ¥9 / 月", badge = "入门")
    TierCode.YEARLY -> TierPitch("约 ¥0.2 / 天", listPrice = "原价 ¥99 / 年", badge = "7 折")
    TierCode.ESSENTIAL -> TierPitch("约 ¥0.8 / 天", listPrice = "原价 ¥298 / 年", badge = "5 折")
    TierCode.PRO -> TierPitch("约 ¥1.3 / 天", listPrice = "原价 ¥498 / 年", badge = "5 折")
    TierCode.LIFETIME -> TierPitch(
        "至尊主宰 · 享所有特权",
        listPrice = "原价 ¥1498 / 终身",
        badge = "败家值 · 限定",
    )
}

data class TierPitch(
    val sub: String,
    val listPrice: String,
    val badge: String?,
)

/**
 * An explicit badge always wins. Otherwise a non-positive price gives an empty string, and any
 * other price gives a per-day figure to one decimal. For example, 99 / 365 ≈ 0.27 shows as "每天仅需
 * ¥0.3". Locale.CHINA keeps "." as the decimal separator.
 */
private fun badgeText(pitch: TierPitch, price: Double): String = when {
    pitch.badge != null -> pitch.badge
    price <= 0 -> ""
    else -> "每天仅需 ¥${"%.1f".format(Locale.CHINA, price / 365.0)}"
}

@Composable
private fun InviteCodeSection(
    state: MemberViewModel.State,
    tint: Color,
    onCodeChange: (String) -> Unit,
    onAction: () -> Unit,
) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        MemberSectionHeader("邀请码", tint = tint)
        // 输入框 + 右侧操作按钮（已生效 → 解绑；否则 → 使用）。
        // 圆角一律 = DsRadius.field（= 输入框容器），整块同形。
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
        ) {
            // The field is locked once a code is valid, so the only change left is to unbind it.
            TextField(
                value = state.inviteCode,
                onValueChange = onCodeChange,
                modifier = Modifier.weight(1f).dsFocusRing(),
                singleLine = true,
                enabled = !state.inviteValid,
                placeholder = { Text("输入邀请码", color = colors.ink3) },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                shape = RoundedCornerShape(DsRadius.field),
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = colors.sur2,
                    unfocusedContainerColor = colors.sur2,
                    disabledContainerColor = colors.sur2,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent,
                ),
            )
            val action = if (state.inviteValid) "解绑" else "使用"
            // Unbinding needs no typed text, but using a code needs a non-blank one. Both are
            // blocked while a verification is running.
            val actionEnabled = !state.verifyingCode && (state.inviteValid || state.inviteCode.isNotBlank())
            // A minimum height of 56dp matches the Material3 TextField minimum, so the button
            // lines up with the field. The fixed width fits either label.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(DsRadius.field))
                    .background(when {
                        // While verifying, the button gets the same neutral fill as when disabled.
                        state.verifyingCode -> colors.neutralFill
                        // Coral marks unbind and tint marks use. Both are at 12% alpha, so the
                        // label in the same colour stays readable.
                        actionEnabled -> (if (state.inviteValid) colors.coral else tint).copy(alpha = 0.12f)
                        else -> colors.neutralFill
                    })
                    .clickable(enabled = actionEnabled, onClick = onAction)
                    .heightIn(min = 56.dp)
                    .width(76.dp),
                contentAlignment = Alignment.Center,
            ) {
                // A spinner replaces the label while verifying. Its colour matches the pending
                // action.
                if (state.verifyingCode) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = if (state.inviteValid) colors.coral else tint,
                    )
                } else {
                    Text(
                        action,
                        color = when {
                            actionEnabled -> if (state.inviteValid) colors.coral else tint
                            else -> colors.ink3
                        },
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
