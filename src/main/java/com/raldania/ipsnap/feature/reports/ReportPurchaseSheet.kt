/*
 * Shows a bottom sheet for confirming a report purchase and drives the payment through the
 * injected PaymentViewModel. The sheet reads the view model's state flow for the current phase and
 * selected channel. The channel rows, the confirm button and dismissal are all gated on that
 * phase. A LaunchedEffect turns terminal phases into host callbacks. The host supplies the price
 * and reacts to onPaid, onNotice and onDismiss. PurchaseTerms and the row helpers below are
 * stateless pieces that only render their arguments and forward clicks.
 */
package com.raldania.ipsnap.feature.reports

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.feature.payment.PaymentChannel
import com.raldania.ipsnap.feature.payment.PaymentViewModel
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 报告购买确认弹层（支付走 `PaymentViewModel.payReport`）。
 *  - [price]：售价（null → 按钮置灰不下单）；[listPrice]=划线市场价。
 *  - 微信/支付宝 选一 → DsPrimaryButton「确认支付 ¥<price>」→ [PaymentViewModel.payReport] 下单拉支付；成功 [onPaid]；失败 [onNotice] 可读错误。
 *  - 使用 [PaymentViewModel]（默认经 hiltViewModel 获取）。
 */
@Composable
fun ReportPurchaseSheet(
    kind: String,                      // reportKind：entity / 其他按专利
    subject: String,
    tier: String,
    price: Double?,                    // 售价；null=加载中→支付按钮置灰
    listPrice: Double?,                // 划线市场价（不高于 price 不显示）
    onDismiss: () -> Unit,
    onPaid: () -> Unit,                // 支付成功回调
    onNotice: (String) -> Unit,
    onAgreement: ((AgreementKind) -> Unit)? = null,   // 打开协议正文；未给则回退系统浏览器
    payment: PaymentViewModel = hiltViewModel(),
    ) {
    val colors = DsTheme.colors
    // LocalActivity can be null when the composition is not hosted by an activity; the pay button
    // then stays disabled because payReport needs one.
    val activity = LocalActivity.current
    val pay by payment.state.collectAsStateWithLifecycle()
    val phase = pay.phase
    // busy is true for every phase except Idle and Failed, such as Confirming, Paying or Polling,
    // so Failed leaves the sheet interactive for another attempt.
    val busy = phase != PaymentViewModel.Phase.Idle && phase !is PaymentViewModel.Phase.Failed

    // 收口 Phase：Succeeded → reset + onPaid；Pending → reset + notice + 关闭，不假成功；
    // Failed → reset + 可读错误（宿主显示）。
    LaunchedEffect(phase) {
        // The effect is keyed on phase but reads pay.phase again to smart-cast it. Each handled
        // branch calls retry before notifying the host. Failed keeps the sheet open, while Pending
        // closes it without calling onPaid.
        when (val p = pay.phase) {
            is PaymentViewModel.Phase.Succeeded -> { payment.retry(); onPaid() }
            is PaymentViewModel.Phase.Pending -> { payment.retry(); onNotice("支付结果确认中，稍后可在「我的报告」查看"); onDismiss() }
            is PaymentViewModel.Phase.Failed -> { payment.retry(); onNotice(p.message) }
            else -> Unit
        }
    }

    // Dismiss requests are swallowed while busy, so a swipe or scrim tap cannot close the sheet
    // mid-payment; the lambda is rebuilt whenever busy flips.
    val dismiss = remember(busy, onDismiss) { { if (!busy) onDismiss() } }

    DsSheet(onDismiss = dismiss, containerColor = colors.bgPlain) {
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = DsSpace.margin),
        ) {
            // 标题
            Text(
                "确认订单",
                modifier = Modifier.fillMaxWidth(),
                color = colors.ink,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(DsSpace.section))

            // 价格
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.Bottom) {
                // The bottom padding nudges the small currency sign to sit on the baseline of the
                // larger price digits in the bottom-aligned row.
                Text("¥", color = colors.ink, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(bottom = 3.dp))
                Text(price?.let { fmtPrice(it) } ?: "—", color = colors.ink,
                    fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)   // 售价；null 显示「—」
            }
            // 省差价：市场价 > 售价 才显示
            if (price != null && listPrice != null && listPrice > price) {
                // Example: listPrice 199.0 and price 99.0 give a struck-through "¥199" and a
                // savings label of "¥100". An equal or lower listPrice hides the whole row.
                Spacer(Modifier.height(DsSpace.tight))
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                    Text("¥${fmtPrice(listPrice)}", color = colors.ink3, style = MaterialTheme.typography.bodyMedium,
                        textDecoration = TextDecoration.LineThrough)
                    Spacer(Modifier.width(DsSpace.snug))
                    Text("SVIP 已省 ¥${fmtPrice(listPrice - price)}", color = colors.ph, fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelMedium)
                }
            }

            // 订单信息：品种/标的
            Spacer(Modifier.height(DsSpace.section))
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DsRadius.card))
                    .background(colors.sur)
                    .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
            ) {
                // Only the exact string "entity" selects the capability report title; any other
                // kind, including an empty one, is labelled as a patent report.
                DetailRow("商品", if (kind == "entity") "科创能力评估报告" else "专利评估报告")
                // A blank subject drops the row instead of showing an empty value.
                if (subject.isNotBlank()) DetailRow("标的", subject)
            }

            // 支付方式（支付进行中不可切换）
            Spacer(Modifier.height(DsSpace.row))
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(DsRadius.card))
                    .background(colors.sur),
            ) {
                // The divider is drawn only between channels, not above the first. A row is marked
                // selected by comparing it with the channel held in the view model's state.
                PaymentChannel.entries.forEachIndexed { i, ch ->
                    if (i > 0) HorizontalDivider(color = colors.line, thickness = 0.5.dp)
                    val on = pay.channel == ch
                    ChannelRow(ch, on, enabled = !busy) { payment.selectChannel(ch) }
                }
            }

            // 协议：会员服务协议可点开阅读；虚拟商品不可退
            Spacer(Modifier.height(DsSpace.section))
            PurchaseTerms(onAgreement)

            // 确认支付：下单拉起支付（结果分流见上 LaunchedEffect）
            Spacer(Modifier.height(DsSpace.row))
            // All three conditions must hold: a known price, no payment in flight, and an activity
            // to launch the payment from.
            val canPay = price != null && !busy && activity != null
            // Phase labels are checked before price, so in-flight phases override the price text.
            // Idle, Failed and any unlisted phase fall back to the price or loading label.
            val payLabel = when {
                pay.phase == PaymentViewModel.Phase.Confirming -> "正在创建订单…"
                pay.phase == PaymentViewModel.Phase.Paying -> "正在支付…"
                pay.phase == PaymentViewModel.Phase.Polling -> "确认到账中…"
                price != null -> "确认支付 ¥${fmtPrice(price)}"
                else -> "价格加载中…"
            }
            // The lambda captures kind, so it is re-remembered when kind, activity or the view
            // model changes. The null check repeats canPay's guard because activity is captured as
            // nullable.
            val pay1 = remember(payment, activity, kind) {
                { if (activity != null) payment.payReport(activity, kind) }
            }
            DsPrimaryButton(
                text = payLabel,
                enabled = canPay,
                onClick = pay1,
            )
            Spacer(Modifier.height(DsSpace.section))
        }
    }
}

/** 价格展示：整数不带 .0，其余保留小数。 */
private fun fmtPrice(v: Double): String =
    if (v % 1.0 == 0.0) v.toInt().toString() else v.toString()

@Composable
private fun DetailRow(label: String, value: String) {
    val c = DsTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = DsSpace.snug),
        verticalAlignment = Alignment.Top,
    ) {
        Text(label, color = c.ink3, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.width(DsSpace.margin))
        // weight(1f) gives the value all remaining width, so long subjects wrap right-aligned
        // instead of pushing the label aside.
        Text(value, color = c.ink, style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.End, modifier = Modifier.weight(1f))
    }
}

@Composable
private fun ChannelRow(channel: PaymentChannel, selected: Boolean, enabled: Boolean, onClick: () -> Unit) {
    val c = DsTheme.colors
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the channel label beside it already names
        // the option.
        Image(painterResource(channel.icon), contentDescription = null, modifier = Modifier.size(24.dp))
        Spacer(Modifier.width(DsSpace.row))
        Text(channel.label, color = if (enabled) c.ink else c.ink3, style = MaterialTheme.typography.bodyLarge, modifier = Modifier.weight(1f))
        RadioButton(selected = selected, onClick = null, enabled = enabled)
    }
}

/**
 * 购买条款一行：「购买即同意」+ 可点开的《会员服务协议》+ 虚拟商品不可退说明。
 * 「会员服务协议」可点：onAgreement 给 → 交给宿主打开；未给 → 回退系统浏览器。
 */
@Composable
private fun PurchaseTerms(onAgreement: ((AgreementKind) -> Unit)?) {
    // Builds the terms line, whose middle agreement title is a tappable link.
    val c = DsTheme.colors
    val ctx = LocalContext.current
    val text = buildAnnotatedString {
        append("购买即同意")
        val link = AgreementKind.SUBSCRIPTION
        withLink(
            LinkAnnotation.Url(
                url = link.url,
                styles = TextLinkStyles(SpanStyle(color = c.ph)),
                linkInteractionListener = object : LinkInteractionListener {
                    // Supplying a listener means Compose does not open the URL itself; this
                    // handler decides where the link goes.
                    override fun onClick(link: LinkAnnotation) {
                        // The parameter shadows the outer link value; a non-Url annotation is
                        // ignored.
                        val url = (link as? LinkAnnotation.Url)?.url ?: return
                        // The clicked URL is mapped back to its AgreementKind by URL. With no
                        // match the tap does nothing, and with duplicate URLs the first declared
                        // kind wins.
                        val kind = AgreementKind.entries.firstOrNull { it.url == url } ?: return
                        // Without a host handler it falls back to an ACTION_VIEW intent;
                        // runCatching swallows any exception thrown while starting it.
                        if (onAgreement != null) onAgreement(kind)
                        else runCatching { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                    }
                },
            ),
        ) { append("《会员服务协议》") }
        // The non-refundable notice is plain text appended after the link, so it is not clickable.
        append("，报告为虚拟商品，生成后不支持退款")
    }
    Text(
        text = text,
        modifier = Modifier.fillMaxWidth(),
        color = c.ink3,
        style = MaterialTheme.typography.labelSmall,
        textAlign = TextAlign.Center,
    )
}
