package com.raldania.ipsnap.feature.member

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.feature.payment.PaymentViewModel
import com.raldania.ipsnap.ui.theme.DsTheme

/** 把支付阶段映射为一行状态提示（Idle 时不渲染）。 */
@Composable
private fun PhaseLine(phase: PaymentViewModel.Phase) {
    val extra = DsTheme.colors
    val (text, color) = when (phase) {
        // Returning here leaves the composable empty while idle.
        PaymentViewModel.Phase.Idle -> return
        PaymentViewModel.Phase.Confirming -> "正在创建订单…" to extra.ink2
        PaymentViewModel.Phase.Paying -> "等待支付结果…" to extra.ink2
        PaymentViewModel.Phase.Polling -> "支付已提交，正在确认到账…" to extra.ink2
        PaymentViewModel.Phase.Succeeded -> "支付成功，权益已开通" to extra.ink2
        PaymentViewModel.Phase.Pending -> "支付已提交，权益正在到账。稍后可在「我的订单」查看结果。" to extra.ink2
        is PaymentViewModel.Phase.Failed -> phase.message to extra.coral
    }
    Text(
        text = text, style = MaterialTheme.typography.bodySmall, color = color,
        textAlign = TextAlign.Center,
    )
}

/** 订阅协议说明：《会员服务协议》与《隐私政策》可点击；未提供回调时用系统浏览器打开。 */
@Composable
private fun AgreementNote(onAgreement: ((AgreementKind) -> Unit)?) {
    val extra = DsTheme.colors
    val context = LocalContext.current
    // 协议链接使用 ph 色。
    val linkColor = extra.ph
    // Because this listener is attached to each link, clicks run here rather than through the
    // default URL handler.
    val open = object : LinkInteractionListener {
        override fun onClick(link: LinkAnnotation) {
            val url = (link as? LinkAnnotation.Url)?.url ?: return
            // The clicked URL is matched back to an AgreementKind, so each kind needs a distinct
            // url; with duplicates the first entry wins, and an unmatched URL does nothing.
            val kind = AgreementKind.entries.firstOrNull { it.url == url } ?: return
            // Without a callback, the browser intent runs inside runCatching, so a missing handler
            // activity is ignored instead of crashing.
            if (onAgreement != null) onAgreement(kind)
            else runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
        }
    }
    val text = buildAnnotatedString {
        append("订阅即同意")
        withLink(LinkAnnotation.Url(AgreementKind.SUBSCRIPTION.url, TextLinkStyles(SpanStyle(color = linkColor)), open)) { append("《会员服务协议》") }
        append("和")
        withLink(LinkAnnotation.Url(AgreementKind.PRIVACY.url, TextLinkStyles(SpanStyle(color = linkColor)), open)) { append("《隐私政策》") }
    }
    Text(text = text, style = MaterialTheme.typography.labelSmall, color = extra.ink3, textAlign = TextAlign.Center)
}
