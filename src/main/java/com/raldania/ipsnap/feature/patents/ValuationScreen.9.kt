/*
 * Renders the transfer tab of the valuation screen as one lazy list built from the view model's
 * state. When canTransfer is false, it shows only a gated block with the tier chip and an upgrade
 * button. Otherwise it shows a contact block with a QR code built from ui.agentUrl, then a list of
 * transfer agents that follows the transfer loading, error and empty flags. Retry, upgrade and
 * agent taps all go up through callbacks, so the composable keeps no state of its own.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import java.util.Locale

/**
 * Stateless: each visible element is read from ui, canTransfer or tier, and each user action calls
 * one of the three lambdas.
 */
@Composable
internal fun TransferTab(
    ui: ValuationViewModel.State,
    canTransfer: Boolean,
    tier: String,
    onRetry: () -> Unit,
    onUpgrade: () -> Unit,
    onEnterprise: (String) -> Unit,
) {
    val colors = DsTheme.colors
    // The error is read once so that the same value is passed to AsyncBody below.
    val transferError = ui.transferError
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // Gate for users who may not transfer: one block with a login prompt and an upgrade
        // button, with tier shown in the header chip.
        if (!canTransfer) {
            item {
                EvalBlock(content = {
                    EvalBlockHeader("专利转让中介", content = { ScoreChip(tier) })
                    LoginPromptCard(text = "登录后可查看专利转让中介")
                    OutlinedButton(onClick = onUpgrade) {
                        Text("升级")
                    }
                })
            }
            // Leaves the LazyColumn builder lambda, so no further items are added and the gated
            // block is the only item in the list.
            return@LazyColumn
        }
        item {
            EvalBlock(content = {
                EvalBlockHeader("联系 IP SNAP 中介", content = {
                    Text(
                        "可使用 IP SNAP 联系人或其他微信群",
                        fontSize = 12.sp,
                        color = colors.textTertiary,
                    )
                })
                if (ui.agentUrl.isBlank()) {
                    // A blank agentUrl (empty or whitespace only) shows a placeholder whose reload
                    // action uses the same onRetry as the agent list.
                    EmptyDataCard(
                        text = "未配置 IP SNAP 联系人二维码",
                        actionText = "重新加载",
                        onAction = onRetry,
                    )
                } else {
                    // The QR code encodes agentUrl unchanged, drawn at 200dp in a centred column
                    // with 12dp padding.
                    Column(
                        modifier = Modifier.fillMaxWidth().padding(12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        content = {
                            QrImage(
                                payload = ui.agentUrl,
                                size = 200.dp,
                                contentDescription = "转让服务 IP SNAP 联系人二维码",
                            )
                        }
                    )
                }
            })
        }
        item {
            // The header count is ui.transfers.size whatever the loading or error state, so with 3
            // entries it reads "… B端 3 家".
            EvalBlock(content = {
                EvalBlockHeader("专利转让中介 · B端 ${ui.transfers.size} 家", content = {})
                AsyncBody(
                    loading = ui.transferLoading,
                    error = transferError,
                    empty = ui.transfers.isEmpty(),
                    onRetry = onRetry,
                    emptyContent = { EmptyDataCard(text = "暂无转让中介数据") },
                    content = {
                        for (t in ui.transfers) {
                            // Modifier order matters. The outer 8dp vertical padding sits outside
                            // clickable and background, so the gap between rows is neither
                            // tappable nor tinted. The 12dp/10dp inner padding sits inside the
                            // tinted area. A tap passes t.name to onEnterprise.
                            val modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable(onClick = {
                                onEnterprise(t.name)
                            }).background(colors.surfaceContainer).padding(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 10.dp)
                            val spaceBetween = Arrangement.SpaceBetween
                            val centerVertically = Alignment.CenterVertically
                            // SpaceBetween places the name and reason column at the start and the
                            // chevron at the end, both centred vertically.
                            Row(modifier = modifier, horizontalArrangement = spaceBetween, verticalAlignment = centerVertically) {
                                Column(
                                    modifier = Modifier,
                                    horizontalAlignment = Alignment.Start,
                                    content = {
                                        Text(
                                            text = t.name,
                                            fontSize = 13.sp,
                                            color = colors.textPrimary,
                                            fontWeight = FontWeight.SemiBold,
                                        )
                                        Text(
                                            text = t.reason,
                                            fontSize = 11.sp,
                                            color = colors.textTertiary,
                                            lineHeight = 15.sp,
                                        )
                                    }
                                )
                                // The contentDescription is null, so accessibility services skip
                                // the chevron and the whole row's click carries the action.
                                Icon(Icons.Default.ChevronRight, null, tint = colors.textCaption, modifier = Modifier.size(20.dp))
                            }
                        }
                    }
                )
            })
        }
    }
}
