/*
 * Shows one ranking board as a scrolling list and lets the user switch boards from the header. The
 * selected code decides which board is active, and that board decides which page the view model
 * loads. The screen then reads the cached page and the failed-board marker to show skeleton rows,
 * an error, an empty note or entry rows. destinationAction builds each row's click handler. While
 * a page exists, the share sheet reuses the same rows and page meta to draw a card.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.feature.share.RankingShareCard
import com.raldania.ipsnap.feature.share.ShareCardSheet
import com.raldania.ipsnap.generated.model.RankingEntry
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.placeholder

/**
 * 榜单全量列表，顶部可切换榜位；有榜行时顶栏可把榜单分享成卡片图。
 *
 * 空态优先显示接口返回的 **`note`**，没有时才用默认文案。
 */
@Composable
fun RankingBoardScreen(
  boardCode: String,
  onBack: () -> Unit,
  onOpenEnterprise: (name: String) -> Unit,
  onOpenNode: (axis: String, key: String, label: String) -> Unit,
  onLocateGeo: (code: String, label: String) -> Unit,
  modifier: Modifier = Modifier,
  viewModel: RankingBoardViewModel = hiltViewModel(),
) {
  val c = DsTheme.colors
  // The value comes from boardCode only on first composition. After that the saved value wins,
  // including across recreation, so a new boardCode argument does not replace a board the user
  // picked.
  var selectedCode by rememberSaveable { mutableStateOf(boardCode) }
  // An unknown code falls back to HIGH_IMPACT, so board.code can differ from selectedCode. Every
  // later lookup uses board.code, never selectedCode.
  val board = remember(selectedCode) {
    RankingBoard.entries.firstOrNull { it.code == selectedCode } ?: RankingBoard.HIGH_IMPACT
  }
  // Runs again each time the resolved board changes. The first load uses the default second
  // argument; only the retry button passes true.
  LaunchedEffect(board) { viewModel.load(board.code) }

  val page = viewModel.pages[board.code]
  val items = page?.items ?: emptyList()
  // failedBoard holds a single code, so a failure on another board does not show an error here.
  // loading is true only when nothing is cached and this board has not failed.
  val failed = viewModel.failedBoard == board.code
  val loading = page == null && !failed
  // This is plain remember, not rememberSaveable, so an open share sheet closes when the screen is
  // recreated.
  var sharing by remember { mutableStateOf(false) }

  Scaffold(
    modifier = modifier,
    topBar = {
      TopAppBar(
        title = { Text("活跃榜", style = MaterialTheme.typography.titleMedium) },
        navigationIcon = {
          IconButton(onClick = onBack) {
            Icon(painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = c.ink)
          }
        },
        actions = {
          if (items.isNotEmpty()) IconButton(onClick = { sharing = true }) {
            Icon(painterResource(R.drawable.ic_share), contentDescription = "分享", tint = c.ink2)
          }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
      )
    },
    containerColor = c.bg,
  ) { inner ->
    LazyColumn(modifier = Modifier.padding(inner).fillMaxSize(), contentPadding = PaddingValues(bottom = DsSpace.section)) {
      // The header is the first lazy item, so it scrolls away with the rows instead of staying
      // pinned.
      item { BoardHeader(board, onPick = { selectedCode = it.code }) }

      when {
        loading -> item {
          Column(modifier = Modifier.fillMaxWidth().padding(top = DsSpace.snug)) {
            // Draws eight placeholder rows with a divider between each pair. The check on 7 skips
            // the divider after the last row, leaving seven dividers.
            repeat(8) { i ->
              RankRowSkeleton(i)
              if (i != 7) {
                Box(Modifier.fillMaxWidth().padding(start = 52.dp).height(1.dp).background(DsTheme.colors.hair))
              }
            }
          }
        }
        // failed is checked before the empty test, so after a failed retry the error shows even if
        // an older page is still cached.
        failed -> item {
          StatusBlock(text = "榜单暂时取不到", onRetry = { viewModel.load(board.code, true) })
        }
        items.isEmpty() -> item {
          // Uses the page's own note when meta provides one, and the default text otherwise.
          StatusBlock(text = page?.meta?.note ?: "这个榜单还在准备中", onRetry = null)
        }
        else -> {
          // The key joins rank and key, for example rank 3 with key "abc" gives "3#abc". The same
          // key can then appear at different ranks without clashing.
          items(items, key = { "${it.rank}#${it.key}" }) { entry ->
            RankRow(
              board,
              entry,
              page?.meta?.unit.orEmpty(),
              onClick = destinationAction(board, entry, onOpenEnterprise, onOpenNode, onLocateGeo),
            )
          }
        }
      }
    }
  }
  // The page != null check smart-casts page, so page.meta can be read directly inside the card.
  if (sharing && page != null) {
    ShareCardSheet(board.title, onDismiss = { sharing = false }) { m ->
      RankingShareCard(
        boardTitle = board.title,
        question = board.question,
        rows = items.map { Triple(it.rank, board.rowLabel(it), CnNumber.compact(it.pubCount)) },
        calibration = listOfNotNull("数据截至 ${page.meta.asOf.take(10)}", page.meta.coverage, page.meta.note),
        modifier = m,
      )
    }
  }
}

/**
 * Shows the current board's title as a tappable row that opens BoardMenu, with the board's
 * question underneath. The menu's open state lives only here, and picking a board reports it
 * upward and closes the menu.
 */
@Composable
private fun BoardHeader(board: RankingBoard, onPick: (RankingBoard) -> Unit) {
  val c = DsTheme.colors
  var open by remember { mutableStateOf(false) }
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin),
    verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
  ) {
    // The Box wraps both the title row and the DropdownMenu, so the menu opens anchored to the
    // title.
    Box {
      Row(
        modifier = Modifier
          .clip(RoundedCornerShape(DsRadius.tag))
          .clickable(onClickLabel = "切换榜位") { open = true }
          .heightIn(min = 48.dp)
          .padding(vertical = DsSpace.snug),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
      ) {
        Text(
          text = board.title,
          style = MaterialTheme.typography.titleLarge,
          fontWeight = FontWeight.Bold,
          color = c.ink,
          maxLines = 1,
          softWrap = false,
          overflow = TextOverflow.Ellipsis,
        )
        // The chevron is turned 90 degrees to point down. It has no description because the row's
        // click label already names the action.
        Icon(painterResource(R.drawable.ic_chevron_right), contentDescription = null, tint = c.ink3, modifier = Modifier.size(16.dp).rotate(90f))
      }
      BoardMenu(
        current = board,
        expanded = open,
        onDismiss = { open = false },
        onPick = { onPick(it); open = false },
      )
    }
    Text(board.question, style = MaterialTheme.typography.bodySmall, color = c.ink2)
  }
}

/** 按时间范围分组列出全部榜位，当前榜位打勾。 */
@Composable
private fun BoardMenu(
  current: RankingBoard,
  expanded: Boolean,
  onDismiss: () -> Unit,
  onPick: (RankingBoard) -> Unit,
) {
  val c = DsTheme.colors
  // Because the loop runs over ranges in enum order, a heading is drawn even for a range with no
  // boards. Boards appear in enum order under their own range.
  DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
    RankingRange.entries.forEach { range ->
      Text(
        text = range.title,
        style = MaterialTheme.typography.labelMedium,
        color = c.ink3,
        modifier = Modifier.padding(horizontal = DsSpace.block, vertical = DsSpace.snug),
      )
      RankingBoard.entries.filter { it.range == range }.forEach { item ->
        DropdownMenuItem(
          text = { Text(item.title, color = c.ink) },
          leadingIcon = {
            if (item == current) Icon(painterResource(R.drawable.ic_check_circle), contentDescription = "当前榜位", tint = c.ph, modifier = Modifier.size(18.dp))
            else Icon(painterResource(item.icon), contentDescription = null, tint = c.ink3, modifier = Modifier.size(18.dp))
          },
          onClick = { onPick(item) },
        )
      }
    }
  }
}

/** 榜行 —— 名次徽标 + 标签 + 右对齐等宽指标。出口存在时整行可点。 */
@Composable
internal fun RankRow(board: RankingBoard, entry: RankingEntry, unit: String, onClick: (() -> Unit)?) {
  val c = DsTheme.colors
  // The row is clickable only when onClick is non-null. clearAndSetSemantics replaces the
  // children's semantics, so a screen reader announces only entry.reading(board, unit), which
  // includes the unit the row itself does not show.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .background(c.sur)
      .then(onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier)
      .heightIn(min = 48.dp)
      .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug)
      .clearAndSetSemantics { contentDescription = entry.reading(board, unit) },
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
  ) {
    RankBadge(entry.rank)
    // weight(1f) takes the remaining width, which pushes the number to the right edge and
    // ellipsizes long labels instead.
    Text(
      text = board.rowLabel(entry),
      style = MaterialTheme.typography.bodyLarge,
      color = c.ink,
      modifier = Modifier.weight(1f),
      maxLines = 1,
      softWrap = false,
      overflow = TextOverflow.Ellipsis,
    )
    // 单位只进读屏文案，行内只显示数字。
    Text(
      text = CnNumber.compact(entry.pubCount),
      style = DsText.number,
      color = c.ink,
    )
  }
}

/** 单行骨架屏。 */
@Composable
private fun RankRowSkeleton(index: Int) {
  val c = DsTheme.colors
  // Cycles through five label widths by index so the skeleton looks uneven. Index 7 gives 7 % 5 =
  // 2, which is 0.64.
  val widthFraction = listOf(0.72f, 0.55f, 0.64f, 0.48f, 0.60f)[index % 5]
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .background(c.sur)
      .heightIn(min = 48.dp)
      .padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
  ) {
    // The placeholder uses RANK_BADGE_SIDE so it takes the same size as the real badge.
    Box(modifier = Modifier.size(RANK_BADGE_SIDE).placeholder(true, DsSkeleton.color, DsSkeleton.corner))
    Box(modifier = Modifier.weight(1f)) { SkeletonLine(widthFraction) }
    SkeletonLine(modifier = Modifier.width(40.dp))
  }
}

@Composable
private fun StatusBlock(text: String, onRetry: (() -> Unit)?) {
  val c = DsTheme.colors
  Column(
    modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin, vertical = DsSpace.section),
    verticalArrangement = Arrangement.spacedBy(DsSpace.row),
  ) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = c.ink3)
    // The retry button appears only when onRetry is given. The empty state passes null, so it
    // shows only text.
    if (onRetry != null) TextButton(onClick = onRetry) { Text("重试", style = MaterialTheme.typography.bodySmall, color = c.ph, fontWeight = FontWeight.SemiBold) }
  }
}

/**
 * 该行的出口动作：国家布局榜定位地区，带节点轴的榜打开对应节点，其余榜打开企业页。
 */
internal fun destinationAction(
  board: RankingBoard,
  entry: RankingEntry,
  onOpenEnterprise: (String) -> Unit,
  onOpenNode: (String, String, String) -> Unit,
  onLocateGeo: (String, String) -> Unit,
): () -> Unit {
  // This check comes first, so a country-layout board locates a region even if it also had a
  // nodeAxis.
  if (board == RankingBoard.COUNTRY_LAYOUT) return { onLocateGeo(entry.key, entry.label) }
  // The return inside let leaves destinationAction itself. Boards with an axis therefore never
  // reach the enterprise fallback.
  board.nodeAxis?.let { axis -> return { onOpenNode(axis, entry.key, entry.label) } }
  // Opens the enterprise by entry.label, not by entry.key.
  return { onOpenEnterprise(entry.label) }
}
