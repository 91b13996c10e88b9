/*
 * Builds the Profile tab as one scrolling list whose sections depend on the session state: an
 * identity or guest card, an upgrade prompt for logged-in non-members, account links, an
 * appearance picker, a haptics switch with About, and a logout button. Login and membership come
 * from the session's state flow, collected with lifecycle awareness, so the list recomposes
 * whenever they change. Appearance and haptics are mirrored in local Compose state, seeded once
 * from prefs and written back to prefs on each change. Navigation is handed to the callbacks, and
 * signing out goes through a confirmation dialog before the session's signOut runs in a coroutine.
 */
package com.raldania.ipsnap.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlinx.coroutines.launch

/**
 * 「我的」Tab。
 *
 * 登录后顶部为身份卡（脱敏手机号 + 会员徽章）；未登录为引导卡（→ 登录）。
 * 已登录非会员显示开通会员引导；再下方是会员权益（仅会员）、我的订单 / 我的报告（仅登录）、
 * 外观分段选择、触感反馈、关于，登录后底部为「退出登录」。
 *
 * [session] 驱动登录态与会员状态；外观写回 [prefs] 并经 [onAppearanceChange] 回传；
 * 各项跳转由回调交给导航层；触感为本地偏好，直接经由 [prefs] 写回。
 */
@Composable
fun ProfileScreen(
    session: Session,
    prefs: AppPrefs,
    onAppearanceChange: (String) -> Unit,
    onLogin: () -> Unit,
    onOrders: () -> Unit,
    onReports: () -> Unit,
    onMemberCenter: () -> Unit,
    onMemberPrivileges: () -> Unit,
    onNotificationSettings: () -> Unit,
    onAbout: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    // Collection stops while the lifecycle is below STARTED, so session changes made in the
    // background appear when the screen returns.
    val state by session.state.collectAsStateWithLifecycle()
    // This scope is tied to this composable, so a sign-out launched from the dialog is cancelled
    // if the screen leaves composition first.
    val scope = rememberCoroutineScope()

    var showLogout by remember { mutableStateOf(false) }
    // Seeded from prefs only on first composition; later writes to prefs from elsewhere do not
    // update this value, and only the switch below changes it.
    var haptics by remember { mutableStateOf(prefs.hapticsEnabled) }
    var appearance by remember { mutableStateOf(prefs.appearance) }

    // The snapshot can be null even while logged in, so every field read from it is null-safe.
    val loggedIn = state.isLoggedIn
    val snapshot = state.snapshot
    val tier = snapshot?.tier
    // Membership needs all three conditions: a null tier or the tier "free" both count as
    // non-member. A logged-out user is never a member, even if a stale snapshot still carries a
    // paid tier.
    val isMember = loggedIn && tier != null && tier != "free"

    // Haptic on logout — fired when the logged-in state transitions true → false.
    val haptic = LocalHapticFeedback.current
    // Starting from the current value means a screen first shown while logged out does not fire
    // the haptic.
    var previousLoggedIn by remember { mutableStateOf(loggedIn) }
    // Re-runs on each change of loggedIn, so it reacts to any sign-out reaching the session, not
    // only the one started from this screen's dialog.
    LaunchedEffect(loggedIn) {
        // Reads prefs rather than the local haptics state; the switch writes both, so they agree.
        if (previousLoggedIn && !loggedIn && prefs.hapticsEnabled) {
            haptic.performHapticFeedback(HapticFeedbackType.ToggleOff)
        }
        // Updated after the check so the next run compares against this value.
        previousLoggedIn = loggedIn
    }

    // statusBarsPadding keeps the first card below the status bar, and the bottom content padding
    // leaves room under the last item.
    LazyColumn(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bg)
            .statusBarsPadding(),
        contentPadding = PaddingValues(bottom = DsSpace.section),
    ) {
        // 身份卡 / 引导卡
        item {
            if (loggedIn) {
                // The phone is passed through even when null; maskPhone decides what to show for
                // it.
                IdentityCard(phone = state.snapshot?.phone, tier = tier)
            } else {
                GuestCard(onLogin = onLogin)
            }
        }

        // 已登录非会员 → 开通会员引导；已登录 → 会员专区菜单
        if (loggedIn && !isMember) {
            // Placed right after the identity card, before the spacer, so the prompt sits directly
            // under it.
            item { UpgradeCard(onClick = onMemberCenter) }
        }
        if (loggedIn) {
            item { Spacer(Modifier.height(DsSpace.block)) }
            item {
                GroupCard {
                    // Only members get the privileges row, and it shows the expiry as trailing
                    // text; orders, reports and notification settings are shown to every logged-in
                    // user.
                    if (isMember) {
                        SettingsRow(
                            title = "会员权益",
                            leadingIcon = R.drawable.ic_crown,
                            onClick = onMemberPrivileges,
                            trailingText = expiryText(state.snapshot?.expiresAt),
                            iconTint = colors.memberGold,
                        )
                    }
                    SettingsRow(
                        title = "我的订单",
                        leadingIcon = R.drawable.ic_bag,
                        onClick = onOrders,
                    )
                    SettingsRow(title = "我的报告", leadingIcon = R.drawable.ic_doc_text, onClick = onReports)
                    SettingsRow(title = "推送设置", leadingIcon = R.drawable.ic_notifications, onClick = onNotificationSettings)
                }
            }
        }

        item { Spacer(Modifier.height(DsSpace.block)) }

        // 外观（独立分段选择）
        item {
            Box(modifier = Modifier.padding(vertical = DsSpace.snug)) {
                // Local state is set first so the picker updates on this recomposition, then the
                // choice is saved and passed up so the caller can apply it app-wide.
                AppearancePicker(value = appearance) { choice ->
                    appearance = choice
                    prefs.appearance = choice
                    onAppearanceChange(choice)
                }
            }
        }

        item { Spacer(Modifier.height(DsSpace.block)) }

        // 设置分组：触感反馈开关（本地偏好）+ 关于
        item {
            GroupCard {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_hand_tap),
                        contentDescription = null,
                        modifier = Modifier.size(DsSize.settingsRowIcon),
                        tint = colors.ink3,
                    )
                    Text(
                        text = "触感反馈",
                        modifier = Modifier.weight(1f),
                        color = colors.ink,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Turning haptics off here does not itself play any feedback; it only updates
                    // local state and the saved preference.
                    Switch(
                        checked = haptics,
                        onCheckedChange = {
                            haptics = it
                            prefs.hapticsEnabled = it
                        },
                        colors = SwitchDefaults.colors(
                            checkedTrackColor = colors.ph,
                        ),
                    )
                }
                SettingsRow(title = "关于", leadingIcon = R.drawable.ic_info, onClick = onAbout)
            }
        }

        // 已登录态底部：危险「退出登录」
        if (loggedIn) {
            item {
                Box(
                    modifier = Modifier.padding(
                        start = DsSpace.margin,
                        end = DsSpace.margin,
                        top = DsSpace.section,
                    ),
                ) {
                    DsPrimaryButton(
                        text = "退出登录",
                        onClick = { showLogout = true },
                        containerColor = colors.sur,
                        contentColor = colors.coral,
                    )
                }
            }
        }
    }

    // The dialog sits outside the LazyColumn, so it shows over the list regardless of scroll
    // position.
    if (showLogout) {
        AlertDialog(
            onDismissRequest = { showLogout = false },
            title = { Text("退出登录") },
            text = { Text(ConfirmCopy.LOGOUT_CONFIRM, color = DsTheme.colors.ink2) },
            confirmButton = {
                TextButton(
                    onClick = {
                        showLogout = false
                        scope.launch { session.signOut() }
                    },
                ) { Text("退出登录", color = colors.coral) }
            },
            dismissButton = {
                TextButton(onClick = { showLogout = false }) { Text(ConfirmCopy.CANCEL, color = DsTheme.colors.ac) }
            },
        )
    }
}

/**
 * 已登录身份卡：头像 + 脱敏手机号（大字）+ 会员徽章。
 */
@Composable
private fun IdentityCard(phone: String?, tier: String?) {
    // Modifier order matters: the first padding is the outer margin, applied before clip and
    // background, so only the inner padding is inside the rounded card.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(DsTheme.colors.sur)
            .padding(DsSpace.section),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        ProfileAvatar()
        // The weight leaves the badge its natural width; a long value is cut to one line with an
        // ellipsis instead of wrapping.
        Text(
            text = maskPhone(phone),
            style = MaterialTheme.typography.titleMedium,
            fontSize = 20.sp,
            lineHeight = 26.sp,
            fontWeight = FontWeight.Bold,
            color = DsTheme.colors.ink,
            modifier = Modifier.weight(1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        MemberBadge(tier = tier)
    }
}

/** 未登录引导卡。点击进入登录。 */
@Composable
private fun GuestCard(onLogin: () -> Unit) {
    val colors = DsTheme.colors
    // Same layout as the identity card, but clickable comes after clip, so the touch area and
    // ripple stay inside the rounded card and the outer margin does not respond to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .clickable(onClick = onLogin)
            .padding(DsSpace.section),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        ProfileAvatar()
        Text(
            text = "登录 / 注册",
            style = MaterialTheme.typography.titleMedium,
            fontSize = 20.sp,
            lineHeight = 26.sp,
            fontWeight = FontWeight.Bold,
            color = colors.ink,
            modifier = Modifier.weight(1f),
        )
    }
}

/**
 * 开通会员引导区（已登录且非会员时显示，压在身份卡之下）。
 * 皇冠图标 + 标题 + 说明，soft 底。点击进入会员中心。
 */
@Composable
private fun UpgradeCard(onClick: () -> Unit) {
    val colors = DsTheme.colors
    // Only horizontal padding outside, so its top edge sits right at the identity card's bottom
    // margin with no extra gap.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.memberSoft)
            .clickable(onClick = onClick)
            .padding(DsSpace.margin),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_crown),
            contentDescription = null,
            modifier = Modifier.size(DsSize.settingsRowIcon),
            tint = colors.memberText,
        )
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
            Text(
                text = "开通会员",
                style = MaterialTheme.typography.bodyLarge,
                color = colors.memberText,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                text = "解锁全部功能与更多次数",
                style = MaterialTheme.typography.bodySmall,
                color = colors.memberText.copy(alpha = 0.75f),
            )
        }
    }
}
