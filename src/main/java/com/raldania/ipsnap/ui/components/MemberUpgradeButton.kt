/*
 * Delegates to DsPrimaryButton with the crown icon and gold colors. A null tier counts as free, so
 * null and "free" both read 开通会员 and any other value reads 升级会员; compact turns fullWidth off.
 */
package com.raldania.ipsnap.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 会员门锁里的升级按钮：金底皇冠，按本地 tier 定文案（无会员或未知=开通；已付费=升级）。
 * compact 时按内容宽度，否则撑满宽度。
 */
@Composable
fun MemberUpgradeButton(
    tier: String?,
    onUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
    compact: Boolean = false,
) {
    val c = DsTheme.colors
    DsPrimaryButton(
        text = if ((tier ?: "free") == "free") "开通会员" else "升级会员",
        onClick = onUpgrade,
        modifier = modifier,
        icon = R.drawable.ic_crown_filled,
        containerColor = c.memberGold,
        contentColor = c.onMemberGold,
        fullWidth = !compact,
    )
}
