package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.feature.payment.PaymentViewModel
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun NoticeSection(tint: Color) {
    val c = DsTheme.colors
    Column(
        Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        MemberSectionHeader("购买须知", tint)
        Column(verticalArrangement = Arrangement.spacedBy(DsSpace.snug)) {
            // An empty NOTICES list leaves only the header.
            NOTICES.forEach { n ->
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
                ) {
                    // Row aligns to Top, so the 7dp offset lines the dot up with the first line of
                    // text.
                    Box(
                        Modifier.padding(top = 7.dp).size(3.dp)
                            .clip(CircleShape).background(c.ink3)
                    )
                    Text(
                        n,
                        style = MaterialTheme.typography.bodySmall,
                        color = c.ink2,
                    )
                }
            }
        }
    }
}

/** 底部支付区。 */
@Composable
private fun BottomPayBar(
    ui: MemberViewModel.State,
    phase: PaymentViewModel.Phase,
    tint: Color,
    priceText: String,
    onPay: () -> Unit,
    onAgreement: (AgreementKind) -> Unit,
) {
    val c = DsTheme.colors
    // The background is applied before navigationBarsPadding, so the surface colour extends under
    // the navigation bar while the content stays above it.
    Column(
        Modifier.fillMaxWidth().background(c.sur).navigationBarsPadding()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        PhaseLine(phase)

        // Paying needs loaded prices with no error, whatever the phase; otherwise the button shows
        // its label but stays disabled.
        val priceOk = !ui.loadingPrices && ui.priceError == null
        // Only Idle and Failed accept a tap, and Failed retries through the same onPay. Pending
        // and Succeeded read "submitted" and stay disabled, so a second payment cannot start. Any
        // other phase counts as in progress.
        DsPrimaryButton(
            text = when {
                phase is PaymentViewModel.Phase.Failed -> "重试"
                phase == PaymentViewModel.Phase.Idle -> "订阅 · $priceText / 年"
                phase == PaymentViewModel.Phase.Pending ||
                    phase == PaymentViewModel.Phase.Succeeded -> "已提交"
                else -> "处理中…"
            },
            onClick = onPay,
            enabled = priceOk && (phase == PaymentViewModel.Phase.Idle ||
                phase is PaymentViewModel.Phase.Failed),
            containerColor = tint,
        )

        AgreementNote(onAgreement)
    }
}
