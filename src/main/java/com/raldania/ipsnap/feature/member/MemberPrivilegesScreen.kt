/*
 * Shows the user's membership benefits from the Session state flow. The snapshot supplies phone,
 * tier and expiry for the header banner. Its policy keys, sorted, become usage rows wherever
 * session.rate reports a limit. The tier picks the section colours, the perk grid and the bottom
 * button label. With no snapshot the tier falls back to "free", so the screen has no usage section
 * and no perk grid, and it shows the 开通会员 button. Navigation is left entirely to the three
 * callbacks.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.profile.tierLabel
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/** 计量权益的中文名（同权益对比表的行名）；未列出的按权限码原样显示。 */
private val QUOTA_LABELS = mapOf(
    "patent:search" to "专利查询", "ai:chat" to "AI 智能体", "asset:claim" to "我的专利",
    "watch:patent" to "专利盯防", "watch:entity" to "主体盯防", "watch:domain" to "行业盯防",
)

/** 额度周期的说法。 */
private fun periodLabel(period: String): String = when (period) {
    "hourly" -> "每小时"
    "daily" -> "每天"
    "monthly" -> "每月"
    "yearly" -> "每年"
    "total" -> "共"
    else -> period
}

/**
 * 我的会员权益：会员头卡（手机号 / 档位 / 到期）、有上限的权益用量、当前档权益网格，
 * 底部续费 / 升级入口。数据全部来自 [Session] 的授权快照。
 */
@Composable
fun MemberPrivilegesScreen(
    session: Session,
    onBack: () -> Unit,
    onMemberCenter: () -> Unit,
    onPrivilegeCompare: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    // Recomposes on every session state change; collection pauses while the lifecycle is below
    // STARTED.
    val state by session.state.collectAsStateWithLifecycle()
    val snap = state.snapshot
    // A missing snapshot counts as the free tier, which then drives the button text, the accent
    // colours and the hidden perk grid below.
    val tier = snap?.tier ?: "free"
    // The button lives in the bottom bar, outside the scrolling column, so it stays visible while
    // content scrolls; the inner padding keeps content clear of both bars.
    Scaffold(
        modifier = modifier,
        containerColor = colors.bg,
        topBar = {
            TopAppBar(
                title = { Text("会员权益") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        bottomBar = {
            Box(Modifier.fillMaxWidth().background(colors.sur).padding(DsSpace.margin)) {
                // Both labels lead to the same onMemberCenter action, tinted with the tier colour.
                DsPrimaryButton(
                    text = if (tier == "free") "开通会员" else "续费 / 升级会员",
                    onClick = onMemberCenter,
                    containerColor = tierInk(tier),
                )
            }
        },
    ) { inner ->
        Column(
            Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState())
                .padding(vertical = DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.section),
        ) {
            // Phone and expiry are passed as null when there is no snapshot.
            MemberHeaderBanner(phone = snap?.phone, tier = tier, expiresAt = snap?.expiresAt)

            // 只列出有次数 / 位置上限的权益；不限量的权益见下方网格。
            val quotas = snap?.policies?.keys.orEmpty().sorted().mapNotNull { p -> session.rate(p)?.let { p to it } }
            // Rows follow permission-code order because the keys are sorted, and keys for which
            // session.rate returns null are dropped; the whole section is omitted when none
            // remain.
            if (quotas.isNotEmpty()) {
                Column(
                    Modifier.padding(horizontal = DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    MemberSectionHeader("权益用量", tierInk(tier))
                    // Rows share one rounded surface, clipped before the background so the fill
                    // follows the corners.
                    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.field)).background(colors.sur)) {
                        quotas.forEach { (permission, rate) ->
                            Row(
                                Modifier.fillMaxWidth().heightIn(min = 48.dp).padding(horizontal = DsSpace.margin),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Text(
                                    QUOTA_LABELS[permission] ?: permission,
                                    Modifier.weight(1f),
                                    color = colors.ink,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                                // Example: used 3, period "daily" and max 10 read "已用 3 · 每天 10".
                                Text(
                                    "已用 ${rate.used} · ${periodLabel(rate.period)} ${rate.max}",
                                    color = colors.ink2,
                                    style = MaterialTheme.typography.bodyMedium,
                                )
                            }
                        }
                    }
                }
            }

            // Unlike the usage section, this one is always rendered, even without a snapshot; its
            // title and colour follow the tier.
            Column(
                Modifier.padding(horizontal = DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                // The compare action hands the current tier, "free" included, to the caller's
                // callback.
                MemberSectionHeader(
                    "${tierLabel(tier)} 权益",
                    tierInk(tier),
                    actionLabel = "权益对比",
                    onAction = { onPrivilegeCompare(tier) },
                )
                // 免费档没有专属权益，只留对比入口。
                if (tier != "free") TierPerkGrid(tier = tier)
            }
        }
    }
}
