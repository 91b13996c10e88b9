/*
 * Shows a ranked list of enterprises to follow, fed by RecommendFollowViewModel.
 * RecommendFollowSection collects the view model's state, asks it to load on first composition,
 * and builds one lazy list: a header, an optional subtitle naming where the ranking came from,
 * then either shimmer skeleton rows or one RecommendRow per name. Tapping a row passes that
 * enterprise name to onEnterprise. No follow action happens in this file. RecommendRowSkeleton
 * copies RecommendRow's card, padding and spacing so the list keeps its shape when loading ends.
 */
package com.raldania.ipsnap.feature.notifications

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer
import com.raldania.ipsnap.ui.theme.skeletonRows

/**
 * The caller decides what to do with a tapped name through onEnterprise. The view model comes from
 * Hilt unless one is passed in, which lets a caller supply its own instance.
 */
@Composable
fun RecommendFollowSection(
    onEnterprise: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: RecommendFollowViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED. This
    // composable reads three fields from the state: loading, items and source.
    val ui by viewModel.state.collectAsStateWithLifecycle()
    // The Unit key makes load run once each time this section enters composition, not on every
    // recomposition. Leaving and returning to the section calls load again.
    LaunchedEffect(Unit) { viewModel.load() }

    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        item {
            Column(verticalArrangement = Arrangement.spacedBy(DsSpace.row)) {
                Text(
                    text = "关注企业，掌握专利动态",
                    color = c.ink,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge,
                )
                // The extra sentence pointing to the ranking below appears only when items is
                // non-empty, so an empty result never refers to a list that isn't there.
                Text(
                    text = if (ui.items.isEmpty()) {
                        "关注后，企业的专利授权、失效、转让等更新会第一时间通知你。"
                    } else {
                        "关注后，企业的专利授权、失效、转让等更新会第一时间通知你。下面是专利资产榜，点选感兴趣的企业开始关注。"
                    },
                    color = c.ink2,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // 子标题：标明当前榜单来源（高影响力主体 / 专利资产榜兜底）。
        ui.source?.let { source ->
            item {
                // The when is used as a value, so it must cover every Source constant. Adding a
                // new Source value will fail to compile until a label is added here.
                Text(
                    text = when (source) {
                        RecommendFollowViewModel.Source.HIGH_IMPACT -> "高影响力主体 · 推荐关注"
                        RecommendFollowViewModel.Source.ASSETS_FALLBACK -> "专利资产榜 · 推荐关注"
                    },
                    color = c.ink2,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }

        // Loading takes precedence: while it is true, skeleton rows are shown and items are not
        // drawn, even if items already has entries.
        if (ui.loading) {
            items(skeletonRows(72.dp).toList()) { RecommendRowSkeleton() }
        } else {
            // Rank is the zero-based position plus one, so the first name is shown as 1. Rows
            // carry no key, so the list tracks them by position only.
            itemsIndexed(ui.items) { index, name ->
                RecommendRow(
                    rank = index + 1,
                    orgName = name,
                    onClick = { onEnterprise(name) },
                )
            }
        }
    }
}

@Composable
private fun RecommendRow(rank: Int, orgName: String, onClick: () -> Unit) {
    val c = DsTheme.colors
    // Only ranks 1 to 3 get the gold badge. For example, rank 3 is highlighted and rank 4 falls
    // back to neutralFill and ink2.
    val highlight = rank <= 3
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .clickable(onClick = onClick)
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // RoundedCornerShape(50) means 50 percent corners, which turns the 28.dp box into a
        // circle.
        Box(
            modifier = Modifier
                .size(28.dp)
                .clip(RoundedCornerShape(50))
                .background(if (highlight) c.memberGold.copy(alpha = 0.18f) else c.neutralFill),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = rank.toString(),
                color = if (highlight) c.memberText else c.ink2,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // weight(1f) gives the text column all leftover width, which keeps the chevron at the
        // row's end. Long names are cut to two lines with an ellipsis.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
        ) {
            Text(
                text = orgName,
                color = c.ink,
                fontWeight = FontWeight.Medium,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = "查看科创分析并关注",
                color = c.ph,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The chevron is decorative, so its content description is null. The whole row is the
        // click target.
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = c.ink3,
        )
    }
}

@Composable
private fun RecommendRowSkeleton() {
    val c = DsTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsRadius.card))
            .background(c.sur)
            .shimmer()
            .padding(DsSpace.margin),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The 28.dp box matches RecommendRow's rank badge. 14.dp is half of that size.
        Box(modifier = Modifier.size(28.dp).placeholder(true, DsSkeleton.color, 14.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // The two skeleton lines match the name line and the hint line in RecommendRow.
            SkeletonLine(0.62f)
            SkeletonLine(0.38f)
        }
    }
}
