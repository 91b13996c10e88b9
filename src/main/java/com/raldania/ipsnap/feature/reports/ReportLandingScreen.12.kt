package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.raldania.ipsnap.R
import com.raldania.ipsnap.feature.reports.ReportLandingViewModel.Phase
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

// Call-to-action bar at the bottom of the report screen; its content depends on the current phase.
@Composable
private fun CtaBar(
    state: ReportLandingViewModel.State,
    tier: String,
    price: Double?,
    listPrice: Double?,
    svipPrice: Double?,
    onGenerate: () -> Unit,
    onOpenReady: () -> Unit,
    onOpenReports: () -> Unit,
    onUpgrade: (String) -> Unit,
) {
    val c = DsTheme.colors
    // The background is set before the insets, so the bar colour reaches behind the navigation
    // bar, while the content padding adds on top of that inset.
    val mod = Modifier
        .fillMaxWidth()
        .background(c.bgPlain)
        .navigationBarsPadding()
        .padding(start = DsSpace.margin, end = DsSpace.margin, top = DsSpace.row, bottom = DsSpace.tight)
    Column(mod, verticalArrangement = Arrangement.spacedBy(DsSpace.tight), horizontalAlignment = Alignment.CenterHorizontally) {
        when (val p = state.phase) {
            is Phase.Idle -> Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The weight lets the price block take the leftover width, while the
                // non-full-width button keeps its natural size.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    PriceBlock(tier, price, listPrice, svipPrice, onUpgrade)
                }
                // The button stays disabled until a selection exists and a price is known, so a
                // null price blocks generation from the idle phase.
                DsPrimaryButton(
                    text = "立即生成",
                    onClick = onGenerate,
                    enabled = state.hasSelection && price != null,
                    fullWidth = false,
                )
            }
            is Phase.Generating -> {
                DsPrimaryButton(text = "报告生成中 · 通常一分钟内", onClick = {}, enabled = false, loading = true)
                FootLink("去「我的报告」看进度 ›", onOpenReports)
            }
            is Phase.Ready -> {
                // The button is disabled while the PDF is fetched, so repeated taps cannot start a
                // second open.
                DsPrimaryButton(
                    text = if (state.fetchingPdf) "打开中…" else "报告已就绪 · 查看",
                    onClick = onOpenReady,
                    enabled = !state.fetchingPdf,
                    icon = R.drawable.ic_verified_filled,
                )
                FootLink("以后随时在「我的报告」找回 ›", onOpenReports)
            }
            is Phase.Failed -> {
                // Retry reuses onGenerate but checks only the selection, not the price.
                DsPrimaryButton(text = "重试生成", onClick = onGenerate, enabled = state.hasSelection)
                // With no message, only the retry button shows.
                p.message?.let {
                    Text(it, color = c.ink3, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center)
                }
            }
        }
    }
}
