/*
 * Turns an Order's raw status, payment and item codes, amounts and ISO timestamps into Chinese
 * display text, theme colors and drawable icons. Status text, color and icon all depend on
 * pendingRemainingSeconds, so a pending order whose expiresAt is missing, unparseable or already
 * passed shows as cancelled rather than awaiting payment. Timestamps go through parseInstant
 * before the shared formatter renders them in the requested zone.
 */
package com.raldania.ipsnap.feature.member

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.raldania.ipsnap.R
import com.raldania.ipsnap.feature.profile.tierLabel
import com.raldania.ipsnap.generated.model.Order
import com.raldania.ipsnap.ui.theme.DsTheme
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.max

/** 订单展示格式化。 */
internal object OrderFormat {
    private val display = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.CHINA)

    /**
     * A null or blank orderNo falls back to the id.
     */
    fun orderNo(o: Order): String = o.orderNo?.takeIf { it.isNotBlank() } ?: o.id
    /** 标题：会员订阅=等级+周期名；单份报告=报告名。 */
    fun title(o: Order): String =
        if ((o.orderType ?: "subscription") == "report") reportName(o.itemCode)
        else "${tierName(o.tierCode)}${billingCycleName(o.billingCycle)}会员"

    /** 类型：单份报告 / 会员自动续期 / 会员到期不续费。 */
    fun typeName(o: Order): String =
        when {
            (o.orderType ?: "subscription") == "report" -> "单份报告（一次性）"
            o.paymentMethod == null -> "会员订阅"
            o.paymentMethod == "appleiap" -> "会员订阅（自动续期）"
            o.paymentMethod == "wechatpay" || o.paymentMethod == "alipay" -> "会员订阅（到期不续费）"
            o.paymentMethod == "applepay" -> "会员订阅（自动续期）"
            else -> "会员订阅"
        }

    fun reportName(itemCode: String?): String = when (itemCode) {
        "patent" -> "专利评估报告"
        "entity" -> "科创分析报告"
        else -> "报告"
    }

    /**
     * Null or blank codes give an empty string, so title may start directly with the cycle name.
     */
    fun tierName(code: String?): String =
        code?.takeIf { it.isNotBlank() }?.let { tierLabel(it) }.orEmpty()

    fun billingCycleName(cycle: String?): String = when (cycle) {
        "monthly" -> "月度"; "quarterly" -> "季度"; "yearly" -> "年度"; else -> ""
    }

    /**
     * An expiresAt equal to now counts as expired, because the remaining seconds are clamped at
     * zero.
     */
    fun isPending(o: Order): Boolean =
        o.status == "pending" && pendingRemainingSeconds(o) > 0

    fun statusName(o: Order): String = when {
        // This case must come before the plain pending case so that expired pending orders read as
        // cancelled.
        o.status == "pending" && pendingRemainingSeconds(o) <= 0 -> "已取消"
        o.status == "pending" -> "待支付"
        o.status == "paid" -> "已完成"
        o.status == "refunded" -> "已退款"
        o.status == "failed" -> "已失败"
        o.status == "cancelled" -> "已取消"
        else -> o.status
    }

    /**
     * Any status other than active pending, paid or refunded, including expired pending, falls to
     * coral.
     */
    @Composable fun statusColor(o: Order): Color {
        val c = DsTheme.colors
        return when {
            isPending(o) -> c.amber
            o.status == "paid" -> c.jade
            o.status == "refunded" -> c.cyan
            else -> c.coral
        }
    }

    @DrawableRes fun statusIcon(o: Order): Int = when {
        isPending(o) -> R.drawable.ic_alarm_filled
        o.status == "paid" -> R.drawable.ic_verified_filled
        o.status == "refunded" -> R.drawable.ic_undo_filled
        else -> R.drawable.ic_cancel_filled
    }

    fun paymentMethod(method: String?): String = when (method) {
        "appleiap" -> "苹果内购"
        "applepay" -> "苹果内购"
        "alipay" -> "支付宝"
        "wechatpay" -> "微信支付"
        null -> "-"
        else -> method
    }

    /** 付款金额（折后）；未折扣时回落原价。单位 ￥。 */
    fun amount(o: Order): String =
        "￥" + "%.2f".format(Locale.CHINA, o.finalAmount ?: o.amount ?: 0.0)

    /** 时间戳可带时区（`...Z`），按设备本地时区显示 yyyy-MM-dd HH:mm。 */
    fun dateTime(iso: String?, zone: ZoneId = ZoneId.systemDefault()): String? {
        // Null, blank or unparseable input yields null instead of throwing.
        val instant = parseInstant(iso) ?: return null
        return display.format(instant.atZone(zone))
    }

    /** 兜底：解析失败原样返回。 */
    fun dateTimeOrRaw(iso: String, zone: ZoneId = ZoneId.systemDefault()): String =
        dateTime(iso, zone) ?: iso

    private fun parseInstant(iso: String?): Instant? {
        val s = iso?.takeIf { it.isNotBlank() } ?: return null
        // Strings that Instant.parse rejects are retried as OffsetDateTime, and if both fail the
        // result is null.
        return runCatching { Instant.parse(s) }.getOrNull()
            ?: runCatching { OffsetDateTime.parse(s).toInstant() }.getOrNull()
    }

    // 待支付倒计时：expiresAt 与"现在"的剩余秒数
    fun pendingRemainingSeconds(o: Order, now: Instant = Instant.now()): Long {
        val expire = parseInstant(o.expiresAt) ?: return 0
        // Example: an expiry at epoch second 1000 with now at 880 gives 120, and a past expiry
        // clamps to 0.
        return max(0L, expire.epochSecond - now.epochSecond)
    }

    /**
     * Example: 125 seconds gives 02:05; minutes are not capped, so 3600 gives 60:00.
     */
    fun mmss(seconds: Long): String = "%02d:%02d".format(Locale.CHINA, seconds / 60, seconds % 60)
}
