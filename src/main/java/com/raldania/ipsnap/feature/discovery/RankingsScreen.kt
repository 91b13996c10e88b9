/*
 * Builds the rankings gallery: one section per RankingRange, each holding a horizontal row of
 * cards for the RankingBoard entries in that range. RankingsScreen asks the view model to load,
 * then looks up each board's card state by its code and hands it to BoardCard. BoardCard turns
 * that state into skeleton rows, a note, or up to RANKING_PREVIEW_COUNT PreviewRow entries,
 * followed by a footer. PreviewRow draws a RankBadge and merges the whole row into one spoken
 * description built by reading. Tapping a card passes the board code to onOpenBoard, and a retry
 * button appears when the view model reports allFailed.
 */
package com.raldania.ipsnap.feature.discovery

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.RankingEntry
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.placeholder
import com.raldania.ipsnap.ui.theme.shimmer

/** 每张榜单卡预览的行数（骨架行数相同） */
const val RANKING_PREVIEW_COUNT = 10

/** 排名徽章边长：以 sp 计，按当前字号缩放后换成 dp */
val RANK_BADGE_SIDE_SP = 22.sp
/**
 * Fixed size for the skeleton's badge square in PreviewRowSkeleton. Unlike RankBadge, which
 * converts RANK_BADGE_SIDE_SP, this value does not change with the font scale.
 */
val RANK_BADGE_SIDE = 22.dp

/**
 * 排行榜画廊：按范围分组的横向卡片
 *
 * @param onOpenBoard 点卡片打开该榜完整榜单
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun RankingsScreen(
    onBack: () -> Unit,
    onOpenBoard: (board: String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: RankingsViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // Keyed on Unit, so load() runs once each time the screen enters composition, not on every
    // recomposition. The retry button is the only caller here that passes force = true.
    LaunchedEffect(Unit) { viewModel.load() }
    // 卡宽取屏宽的 86%
    val cardWidth = (LocalConfiguration.current.screenWidthDp * 0.86f).dp

    // The top bar has an empty title and only a back button. Its container colour is set to
    // colors.bg so it matches the Scaffold body.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { inner ->
        LazyColumn(
            modifier = Modifier.padding(inner).fillMaxSize(),
            contentPadding = PaddingValues(vertical = DsSpace.block),
            verticalArrangement = Arrangement.spacedBy(DsSpace.section),
        ) {
            // 分组顺序即 enum 声明序
            RankingRange.entries.forEach { range ->
                item {
                    // Each range is one LazyColumn item holding its heading and its own LazyRow,
                    // so the page scrolls vertically while each range scrolls horizontally.
                    Column(
                        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = range.title,
                            style = MaterialTheme.typography.titleMedium,
                            color = colors.ink,
                            fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.padding(horizontal = DsSpace.margin),
                        )
                        // The content padding lets the first and last cards line up with the
                        // heading's margin. Every card has the same cardWidth: on a 360dp-wide
                        // screen that is 309.6dp.
                        LazyRow(
                            horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                            contentPadding = PaddingValues(horizontal = DsSpace.margin),
                        ) {
                            // Boards keep their enum declaration order within each range. The
                            // board's code is the value passed to onOpenBoard, the same key that
                            // RankingBoardScreen matches.
                            items(
                                RankingBoard.entries.filter { it.range == range },
                            ) { board ->
                                BoardCard(
                                    board = board,
                                    card = viewModel.cards[board.code],
                                    width = cardWidth,
                                    onOpen = { onOpenBoard(board.code) },
                                )
                            }
                        }
                    }
                }
            }
            // 所有榜单都取失败时给出重试
            if (viewModel.allFailed) {
                // This item is added after every range section, so the retry button sits at the
                // bottom of the list.
                item {
                    // Passes force = true, which the first load in LaunchedEffect does not.
                    TextButton(
                        onClick = { viewModel.load(force = true) },
                        modifier = Modifier.padding(horizontal = DsSpace.margin),
                    ) {
                        Text(
                            text = "重试",
                            style = MaterialTheme.typography.bodySmall,
                            color = colors.ph,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
            }
        }
    }
}

/**
 * 单张榜单卡：标题行、预览行、分隔线与页脚
 *
 * @param card 该榜当前状态；null 与 Loading 都显示骨架
 */
@Composable
private fun BoardCard(
    board: RankingBoard,
    card: RankingsViewModel.Card?,
    width: Dp,
    onOpen: () -> Unit,
) {
    val colors = DsTheme.colors
    // Non-null only when the card is Ready. For a null, Loading or Failed card it is null, so
    // items is empty and the footer falls back to its default text.
    val page = (card as? RankingsViewModel.Card.Ready)?.page
    // 只取前几条做预览
    val items = page?.items.orEmpty().take(RANKING_PREVIEW_COUNT)

    // The whole card is one click target. The clip comes before background so the surface colour
    // takes the rounded shape, and padding comes last so the tap area covers the padded edge.
    Column(
        modifier = Modifier
            .width(width)
            .clip(RoundedCornerShape(DsRadius.card))
            .background(colors.sur)
            .clickable(onClickLabel = "查看完整榜单") { onOpen() }
            .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.block),
        horizontalAlignment = Alignment.Start,
    ) {
        // 标题行：图标、标题、说明按钮
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(board.icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = colors.ink3,
            )
            // Weight without fill lets a long title shrink and ellipsize while the info button
            // stays visible. A short title keeps its natural width.
            Text(
                text = board.title,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                color = colors.ink,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.weight(1f, fill = false),
            )
            // Sits inside the clickable card, and its own IconButton takes its taps, so opening
            // the description does not also open the board.
            BoardInfoButton(board = board)
        }

        // A missing card and a Loading card both fall to the skeleton branch. Every other state is
        // handled here.
        if (card != null && card !is RankingsViewModel.Card.Loading) {
            if (card is RankingsViewModel.Card.Failed) {
                CardNote(text = "榜单暂时取不到")
            } else if (items.isEmpty()) {
                // Covers a Ready card with no entries, and any other non-Failed state. The board's
                // meta note is preferred over the generic fallback text.
                CardNote(text = page?.meta?.note ?: "这个榜单还在准备中")
            } else {
                Column(horizontalAlignment = Alignment.Start) {
                    // Draws at most RANKING_PREVIEW_COUNT rows, since items was cut with take. The
                    // unit is passed through only for the spoken text.
                    items.forEach { item ->
                        PreviewRow(board = board, item = item, unit = page?.meta?.unit)
                    }
                }
            }
        } else {
            // 加载中：骨架行
            Column(
                modifier = Modifier.shimmer(),
                horizontalAlignment = Alignment.Start,
            ) {
                // The skeleton always draws the full preview count, whatever the eventual number
                // of entries, with shimmer applied once to the whole column.
                repeat(RANKING_PREVIEW_COUNT) { PreviewRowSkeleton(index = it) }
            }
        }

        // 分隔线
        Box(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(colors.line))

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Shows the page's total count once a page exists. Until then it shows a generic
            // label.
            Text(
                text = page?.let { "全部 ${it.total} 名" } ?: "全部名次",
                style = MaterialTheme.typography.bodySmall,
                color = colors.ph,
            )
            // The spacer pushes the date to the right edge. The date shows only when there are
            // preview rows and the first ten characters of asOf are exactly ten long; a shorter
            // value hides it, and a longer one is trimmed before its last five characters are
            // shown.
            Spacer(Modifier.weight(1f))
            // 有预览且日期完整（10 位）时显示更新日期的末 5 位
            page?.meta?.asOf.orEmpty().take(10).takeIf { !items.isEmpty() && it.length == 10 }?.let { asOf ->
                Text(
                    text = "周更 · ${asOf.takeLast(5)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = colors.ink3,
                )
            }
        }
    }
}

/** 榜单说明按钮：点开下拉菜单，显示标题与说明 */
@Composable
private fun BoardInfoButton(board: RankingBoard) {
    val colors = DsTheme.colors
    // Remembered per button, so each board's menu opens on its own. onDismissRequest resets it
    // when the user taps outside.
    var show by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the icon button, so the menu opens next to it.
    Box(contentAlignment = Alignment.TopStart) {
        IconButton(onClick = { show = true }) {
            Icon(
                painter = painterResource(R.drawable.ic_info),
                contentDescription = "${board.title}的说明",
                modifier = Modifier.size(18.dp),
                tint = colors.ink3,
            )
        }
        DropdownMenu(expanded = show, onDismissRequest = { show = false }) {
            // A fixed 240dp width keeps longer questions wrapping inside the menu instead of
            // widening it.
            Column(
                modifier = Modifier.width(240.dp).padding(DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.row),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = board.title,
                    style = MaterialTheme.typography.titleSmall,
                    color = colors.ink,
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    text = board.question,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.ink2,
                )
            }
        }
    }
}

/** 卡内说明文字：ink3，最多 3 行省略 */
@Composable
private fun CardNote(text: String) {
    // Fills the width so the note's vertical padding gives the card body some height even when the
    // note is short.
    Text(
        text = text,
        style = MaterialTheme.typography.bodySmall,
        color = DsTheme.colors.ink3,
        maxLines = 3,
        overflow = TextOverflow.Ellipsis,
        modifier = Modifier.fillMaxWidth().padding(vertical = DsSpace.block),
    )
}

/**
 * 预览行：排名徽章 + 名称 + 件数
 *
 * 整行合并为一个语义节点，朗读 [reading] 的文案
 */
@Composable
private fun PreviewRow(board: RankingBoard, item: RankingEntry, unit: String?) {
    val colors = DsTheme.colors
    // clearAndSetSemantics drops the badge and text nodes, so a screen reader hears only the
    // sentence built by reading, not the separate numbers.
    Row(
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DsSpace.snug)
            .clearAndSetSemantics { contentDescription = item.reading(board, unit) },
    ) {
        RankBadge(rank = item.rank)
        // Takes the remaining width between the badge and the count, so long labels are ellipsized
        // and the count is never pushed out.
        Text(
            text = board.rowLabel(item),
            style = MaterialTheme.typography.bodyLarge,
            color = colors.ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // Shows the compact form of the count. The spoken text in reading uses CnNumber.exact
        // instead.
        Text(
            text = CnNumber.compact(item.pubCount),
            style = DsText.number,
            color = colors.ink,
        )
    }
}

/** 预览行骨架：徽章方块 + 不等宽文字条 + 件数短条（40dp） */
@Composable
private fun PreviewRowSkeleton(index: Int) {
    // 文字条宽度比例按 index 循环取，避免骨架整齐划一
    val widthFrac = listOf(0.72f, 0.55f, 0.64f, 0.48f, 0.60f)
    Row(
        horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.fillMaxWidth().padding(vertical = DsSpace.snug),
    ) {
        // The badge square uses the fixed RANK_BADGE_SIDE, while the real badge converts from sp,
        // so at a font scale above 1 the two can differ.
        Box(modifier = Modifier.size(RANK_BADGE_SIDE).placeholder(true, DsSkeleton.color, DsSkeleton.corner))
        Box(modifier = Modifier.weight(1f)) {
            // The fraction cycles through the five values by index: row 7 uses 7 % 5 = 2, which is
            // 0.64. Across ten rows the pattern therefore repeats twice.
            SkeletonLine(widthFrac[index % widthFrac.size])
        }
        SkeletonLine(modifier = Modifier.width(40.dp))
    }
}

/**
 * 排名徽章：前三名彩色底、白字、居中；其余透明底、ink2 字、靠右
 */
@Composable
fun RankBadge(rank: Int) {
    val colors = DsTheme.colors
    // Only ranks 1, 2 and 3 count as podium. Zero, negative and larger ranks all get a transparent
    // fill, ink2 text and right alignment.
    val isPodium = rank in 1..3
    val fill = when (rank) {
        1 -> colors.coral
        // Second place is the halfway blend of coral and amber, between the first-place and
        // third-place colours.
        2 -> lerp(colors.coral, colors.amber, 0.5f)
        3 -> colors.amber
        else -> Color.Transparent
    }
    // 边长随字号缩放
    val side = with(LocalDensity.current) { RANK_BADGE_SIDE_SP.toDp() }
    // The side is RANK_BADGE_SIDE_SP converted with the current density, so it is 22dp at font
    // scale 1.0 and grows as the user enlarges text.
    Box(
        modifier = Modifier
            .size(side)
            .clip(RoundedCornerShape(7.dp))
            .background(fill),
        contentAlignment = if (isPodium) Alignment.Center else Alignment.CenterEnd,
    ) {
        // Podium numbers keep the numberSmall size in black weight. All other ranks use a 15sp
        // semibold variant, and softWrap off keeps multi-digit ranks on one line.
        Text(
            text = rank.toString(),
            style = if (isPodium) DsText.numberSmall.copy(fontWeight = FontWeight.Black)
                else DsText.numberSmall.copy(fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
            color = if (isPodium) Color.White else colors.ink2,
            maxLines = 1,
            softWrap = false,
        )
    }
}

/** 读屏朗读文案：名次、名称、件数，有占比时再接占比 */
fun RankingEntry.reading(board: RankingBoard, unit: String?): String = buildString {
    // Builds, for example for rank 3 with no unit: "第 3 名 <row label>，<exact count> 公开件数". A
    // non-null unit replaces the default count word.
    append("第 $rank 名 ${board.rowLabel(this@reading)}，${CnNumber.exact(pubCount)} ${unit ?: "公开件数"}")
    // Appended only when share is non-null, so entries without a share end at the count.
    share?.let { append("，占比 ${CnNumber.percentCompact(it)}") }
}
