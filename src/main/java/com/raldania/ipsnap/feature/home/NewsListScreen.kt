/*
 * Shows the news list screen. It collects the home view model's state and calls ensureNews once
 * when the screen enters composition. From news.items, news.loading and news.error it picks one of
 * four bodies: skeleton rows, an error state with a retry button, an empty state, or a list
 * grouped by date. Pull-to-refresh and the retry button both call reloadNews. CenterState draws
 * the centred icon-and-text layout used by both the error and the empty cases.
 */
package com.raldania.ipsnap.feature.home

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * 知产快讯列表页：进入时确保快讯已加载，支持下拉刷新、空/错/加载骨架态；
 * 按日期分组，每项通过 [NewsRow] 渲染。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewsListScreen(
    onBack: () -> Unit,
    viewModel: HomeViewModel = hiltViewModel(),
) {
    // Collection follows the lifecycle, so state updates are not collected while the screen is
    // below the STARTED state.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val c = DsTheme.colors
    // The Unit key never changes, so this runs once each time the screen enters composition and
    // not on recomposition.
    LaunchedEffect(Unit) { viewModel.ensureNews() }

    Scaffold(
        containerColor = c.bgPlain,
        topBar = {
            TopAppBar(
                title = { Text("知产快讯", color = c.ink, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = c.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bgPlain),
            )
        },
    ) { padding ->
        // 仅在 news.items 变化时重算分组。
        val groups = remember(uiState.news.items) { newsGroups(uiState.news.items) }
        // The refresh indicator shows only when a reload happens while items are already on
        // screen. For example, loading=true with an empty list gives false here, and the skeleton
        // branch shows the first load instead.
        PullToRefreshBox(
            isRefreshing = uiState.news.loading && uiState.news.items.isNotEmpty(),
            onRefresh = { viewModel.reloadNews() },
            modifier = Modifier.padding(top = padding.calculateTopPadding()),
        ) {
            // Branches are checked from top to bottom, so their order sets priority. Loading with
            // no items beats an error, so skeletons show even if an old error is still set. An
            // error is shown only when there are no items; with items present, the list stays and
            // the error is not shown.
            when {
                uiState.news.items.isEmpty() && uiState.news.loading -> {
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = padding.calculateBottomPadding()),
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // A fixed count of three placeholder rows stands in for the first load.
                        items(3) { NewsRowSkeleton() }
                    }
                }

                // This branch can only be reached when loading is false. The non-null check in
                // this condition is what the error!! below relies on.
                uiState.news.error != null && uiState.news.items.isEmpty() -> {
                    CenterState(
                        icon = R.drawable.ic_warning,
                        text = uiState.news.error!!,
                        actionText = "重试",
                        onAction = { viewModel.reloadNews() },
                    )
                }

                // Reached only when loading has finished with no error and no items.
                uiState.news.items.isEmpty() -> {
                    // No actionText or onAction is passed, so this state has no button.
                    CenterState(icon = R.drawable.ic_doc_text, text = "暂无资讯")
                }

                else -> {
                    LazyColumn(
                        contentPadding = PaddingValues(bottom = padding.calculateBottomPadding()),
                        modifier = Modifier.fillMaxSize(),
                    ) {
                        // Each group adds one header item and then one item per news entry. The
                        // lazy items have no keys, so their identity follows position.
                        groups.forEach { group ->
                            item {
                                // Keeping the date text and the rule in one Column makes them a
                                // single lazy item, so they scroll and recycle together.
                                Column {
                                    Text(
                                        text = group.date,
                                        style = MaterialTheme.typography.titleSmall,
                                        color = c.ink2,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(horizontal = DsSpace.margin)
                                            .padding(top = DsSpace.section, bottom = DsSpace.snug),
                                    )
                                    SectionRule()
                                }
                            }
                            // Rows are looked up by index inside the group, so the count and the
                            // indices come from the same list.
                            items(group.items.size) { idx -> NewsRow(group.items[idx]) }
                        }
                    }
                }
            }
        }
    }
}

/** 居中空/错态，可带一个操作按钮。 */
@Composable
private fun CenterState(
    @DrawableRes icon: Int,
    text: String,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
) {
    val c = DsTheme.colors
    // spacedBy with CenterVertically keeps the gap between children and centres the whole block
    // vertically.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(painterResource(icon), contentDescription = null, modifier = Modifier.size(44.dp), tint = c.ink3)
        Text(
            text = text,
            color = c.ink2,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The button appears only when both the label and the callback are given; if either is
        // null, nothing is drawn.
        if (actionText != null && onAction != null) {
            // Modifier order matters here. The clip comes first, so the click ripple and the
            // background both stay inside the pill. RoundedCornerShape(50) means 50 percent, which
            // rounds the ends fully. The padding comes last, so it sits inside the background.
            Text(
                actionText,
                color = c.ph,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .clickable(onClick = onAction)
                    .background(c.phDim)
                    .padding(horizontal = DsSpace.section, vertical = DsSpace.snug),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
