/*
 * Renders a paywall alert whose title, body and buttons are picked from kind, max, tier, period
 * and whether onManage is given. Flags computed up front drive the when-branches in the title,
 * confirm and dismiss slots. Every button runs onDismiss before any follow-up callback. periodWord
 * and resetWord turn the period string into a title prefix and a body line, and a null or unknown
 * period gets an empty prefix and a generic reset line.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 付费门锁弹窗，跟随 DS tokens。
 * kind/max/tier 决定标题与按钮：
 *  - SLOTS_FULL: 槽位上限（含零上限计划，隐藏"去管理"按钮）
 *  - QUOTA_RESETS: 周期配额用完（给重置语）
 *  - NOT_ENTITLED: 功能本就不可用（tier 决定主操作是"升级/开通会员"）
 * onManage=null 时同样不渲染"去管理"。
 */
@Composable
fun MemberGateDialog(
    kind: MemberGateKind,
    feature: String,
    max: Int?,
    tier: String,
    onUpgrade: () -> Unit,
    onDismiss: () -> Unit,
    onManage: (() -> Unit)? = null,
    period: String? = null // quota_resets：配额周期
) {
    val c = DsTheme.colors

    // 零槽位：隐藏"去管理"，只留升级引导
    val zeroCap = kind == MemberGateKind.SLOTS_FULL && max != null && max == 0
    // Manage is offered only for SLOTS_FULL with a nonzero or null max and a non-null onManage;
    // for example, max = 0 sets zeroCap, so hasManage is false and the title falls to the "需要会员"
    // branch.
    val hasManage = kind == MemberGateKind.SLOTS_FULL && !zeroCap && onManage != null
    // 按本地 tier 定文案：无会员=开通；已付费=升级
    val isFree = tier == "free"
    val upgradeLabel = if (isFree) "开通会员" else "升级会员"
    val isSvip = tier == "svip"
    val showManage = hasManage && onManage != null

    // When manage is offered, confirm is manage and dismiss is upgrade, or nothing for SVIP.
    // Otherwise confirm is upgrade and dismiss is "知道了".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                when {
                    // QUOTA_RESETS wins over the other branches; period "daily" with feature X
                    // gives "今日X次数已用完".
                    kind == MemberGateKind.QUOTA_RESETS -> periodWord(period) + feature + "次数已用完"
                    // The cap is shown as both used and limit, so max = 3 gives "（3/3）".
                    hasManage && max != null -> "${feature}位已用完（$max/$max）"
                    hasManage -> "${feature}位已用完"
                    kind == MemberGateKind.SLOTS_FULL -> "${feature}需要会员"
                    // NOT_ENTITLED 给基础中性文案
                    else -> "开通会员解锁更多功能"
                }
            )
        },
        text = if (kind == MemberGateKind.QUOTA_RESETS) {
            { Text(resetWord(period), color = c.ink2) }
        } else null,
        confirmButton = {
            when {
                // The !! relies on showManage having already checked that onManage is non-null.
                showManage -> TextButton(onClick = { onDismiss(); onManage!!() }) { Text("去管理${feature}") }
                // hasManage 时 onManage 必非空，此分支仅作兜底
                hasManage && isSvip -> TextButton(onClick = onDismiss) { Text("知道了") }
                else -> TextButton(onClick = { onDismiss(); onUpgrade() }) { Text(upgradeLabel) }
            }
        },
        dismissButton = {
            when {
                // 可管理槽位且仍可升级 → 次按钮给"开通/升级会员"入口
                showManage && !isSvip -> TextButton(onClick = { onDismiss(); onUpgrade() }) { Text(upgradeLabel) }
                // SVIP 可管理槽位：不给次按钮
                hasManage && isSvip -> {}
                else -> TextButton(onClick = onDismiss) {
                    Text("知道了")
                }
            }
        }
    )
}

/** quota_resets 的周期词（标题前缀） */
private fun periodWord(period: String?): String = when (period) {
    "hourly" -> "本小时"
    "daily" -> "今日"
    "monthly" -> "本月"
    "yearly" -> "本年度"
    else -> ""
}

/** quota_resets 的恢复语义（正文） */
private fun resetWord(period: String?): String = when (period) {
    "hourly" -> "下个整点恢复"
    "daily" -> "明天 00:00 恢复"
    "monthly" -> "下月 1 日恢复"
    "yearly" -> "明年 1 月 1 日恢复"
    else -> "下个周期恢复"
}
