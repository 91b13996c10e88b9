package com.raldania.ipsnap.feature.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.raldania.ipsnap.core.IntelVerbCatalog
import com.raldania.ipsnap.feature.notifications.NotificationTarget
import com.raldania.ipsnap.feature.notifications.notificationTarget
import com.raldania.ipsnap.feature.notifications.relativeTime
import com.raldania.ipsnap.feature.notifications.NotificationsStore
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.shimmer

// 首页最多展示的动态组数。
private const val DYNAMICS_ROWS = 5

/**
 * 首页「监防动态」段：把动态组折成最近 [DYNAMICS_ROWS] 组展示，标题带未读数；「全部」交给 [onAll]。
 * 路由走 [notificationTarget]。
 */
@Composable
fun DynamicsSection(
    groups: List<IntelGroup>,
    isLoggedIn: Boolean,
    loaded: Boolean,
    failure: NotificationsStore.Failure?,
    onAll: () -> Unit,
    onRead: (IntelGroup) -> Unit,
    onTarget: (NotificationTarget) -> Unit,
    onRetry: () -> Unit,
) {
    // Counts unread across all groups, not just the five rendered. The header can therefore report
    // more unread than the visible rows show.
    val unread = groups.count { it.anyUnread }
    Column {
        SectionHeader(
            title = "监防动态",
            moreLabel = "全部",
            onMore = onAll,
            badge = if (unread > 0) ({ CountChip("$unread 条未读") }) else null,
        )
        Box(Modifier.height(DsSpace.block))

        // Branch order matters. Any groups already held are shown even if a later fetch failed or
        // is still loading. Signed-out comes before failure, so a failure seen while signed out
        // shows the sign-in prompt.
        when {
            groups.isNotEmpty() -> Column {
                // Groups past DYNAMICS_ROWS are reachable only through onAll.
                groups.take(DYNAMICS_ROWS).forEach { group ->
                    // 取组的 lead 判路由（作用对象 + 公司）。
                    // remember 让点击 lambda 在簇/回调不变时复用。
                    val open: () -> Unit = remember(group, onRead, onTarget) {
                        {
                            // Marking read runs first, so the tap still marks the group read when
                            // no route resolves below.
                            onRead(group)
                            // A null target means the row only marks read and does not navigate.
                            notificationTarget(group.lead.payload.route, group.lead.payload.orgname)
                                ?.let(onTarget)
                        }
                    }
                    HomeActivityRow(group, open)
                }
            }
            // 未登录：引导登录，避免和真空数据无法区分。
            !isLoggedIn -> EmptyDynamics(isLoggedIn = false)
            // 已登录但拉取失败：展示失败原因（可重试时给重试），不渲染「没有动态」伪阴性。
            failure != null -> FailureDynamics(failure, onRetry)
            // 首拉未回：骨架，不闪「无动态」。
            !loaded -> LoadingDynamics()
            // 已拉取完成且确实无信号。
            else -> EmptyDynamics(isLoggedIn = true)
        }
    }
}

/** 一条动态行：作用对象 + verb 档位标签、摘要正文与件数、时间与未读点。 */
@Composable
private fun HomeActivityRow(group: IntelGroup, onClick: () -> Unit) {
    val c = DsTheme.colors
    val n = group.lead
    // 按通知类型取档位标签，未登记的类型不显示标签。
    val verb = IntelVerbCatalog.spec(n.type)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            ) {
                // A null or empty entityName falls back to title. fill = false lets the text
                // shrink and ellipsize so the tag chip keeps its room.
                Text(
                    n.entityName?.takeIf { it.isNotEmpty() } ?: n.title,
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.titleSmall,
                    color = c.ink,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                verb?.let { TagChip(it.tag, it.tint(c)) }
            }
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            ) {
                // fill = false keeps the count chip visible by ellipsizing the body instead.
                Text(
                    n.body,
                    modifier = Modifier.weight(1f, fill = false),
                    style = MaterialTheme.typography.bodySmall,
                    color = c.ink2,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // 多条聚合时在行尾标出件数。
                if (group.count > 1) CountChip("${group.count} 件")
            }
        }
        // Unweighted, so this column takes its natural width and the weighted column gets the
        // rest.
        Column(
            horizontalAlignment = Alignment.End,
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // lead 的相对时间。
            Text(
                relativeTime(n.createdAt),
                style = MaterialTheme.typography.bodySmall,
                color = c.ink3,
            )
            // 未读点。
            if (group.anyUnread) Box(Modifier.size(7.dp).clip(CircleShape).background(c.ph))
        }
    }
}

/** 动词档位标签：着色小胶囊，底色为标签色 12% 透明度。 */
@Composable
private fun TagChip(text: String, tint: Color) {
    // Clip comes before background so the tint fills only the rounded shape.
    Text(
        text,
        modifier = Modifier
            .clip(RoundedCornerShape(DsRadius.tag))
            .background(tint.copy(alpha = 0.12f))
            .padding(horizontal = DsSpace.snug, vertical = 2.dp),
        style = MaterialTheme.typography.labelSmall,
        color = tint,
        maxLines = 1,
    )
}

/**
 * Skeleton shown while the first fetch has neither data nor failure.
 */
@Composable
private fun LoadingDynamics() {
    Column {
        // A literal five, equal to DYNAMICS_ROWS but not tied to it. Changing one does not change
        // the other.
        repeat(5) {
            Column(
                modifier = Modifier.fillMaxWidth().shimmer().padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
                verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
            ) {
                SkeletonLine(0.52f)
                SkeletonLine(0.78f)
            }
        }
    }
}

/**
 * Only the headline depends on sign-in state. The hint line is the same for both.
 */
@Composable
private fun EmptyDynamics(isLoggedIn: Boolean) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        Text(
            if (isLoggedIn) "还没有在盯的对象" else "登录后看你盯的动向",
            color = c.ink2,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            "在行业页或企业页点「盯防」，它一有动静就浮到这里。",
            color = c.ink3,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

/**
 * Title and text come from the failure as given. The retry action appears only when the failure is
 * marked retryable.
 */
@Composable
private fun FailureDynamics(failure: NotificationsStore.Failure, onRetry: () -> Unit) {
    val c = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.row),
    ) {
        Text(
            failure.title,
            color = c.ink2,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.SemiBold,
        )
        Text(
            failure.text,
            color = c.ink3,
            style = MaterialTheme.typography.bodyMedium,
        )
        if (failure.retryable) {
            // RoundedCornerShape(50) is percent-based, giving fully round ends. Clipping before
            // clickable keeps the ripple inside the pill.
            Text(
                "重试",
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onRetry)
                    .background(c.phDim)
                    .padding(horizontal = DsSpace.section, vertical = DsSpace.snug),
                style = MaterialTheme.typography.bodyMedium,
                color = c.ph,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
