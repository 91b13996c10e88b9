/*
 * Shows a dashboard for one classification node. The screen collects the view model's state and
 * starts a load whenever axis, code or dbScope changes. It also derives a subscribe target from
 * the axis and code, and that target drives the subscribed-status lookup and the subscribe dialog.
 * Remembered flags (showSubscribe, showInfo, showLoginDialog, tierGate) go to the top bar, which
 * sets them, and each flag opens its own dialog. The helpers below map a code's shape to a
 * hierarchy depth and level label, build deterministic placeholder data, and lay out the total row
 * above the trend chart.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.generated.model.NodeTechMixLevel
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSkeleton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.placeholder

/**
 * Hosts the top bar and content in a Scaffold, then shows at most the dialogs whose flags or state
 * are set, each drawn in the order below.
 */
@Composable
public fun NodeDashboardScreen(
  axis: String,
  code: String,
  title: String,
  dbScope: String,
  legacy: Boolean = false,
  session: Session,
  onBack: () -> Unit,
  onMemberCenter: () -> Unit,
  onLogin: () -> Unit,
  onSubscribed: () -> Unit,
  modifier: Modifier = Modifier,
  viewModel: NodeDashboardViewModel = hiltViewModel<NodeDashboardViewModel>(),
) {
  val colors = DsTheme.colors
  val state = viewModel.state.collectAsStateWithLifecycle()
  // Only axis, code and dbScope are keys, so a change to title or legacy alone does not reload.
  LaunchedEffect(axis, code, dbScope) {
    viewModel.load(axis, code, dbScope)
  }
  // Null when the code is blank or the axis is unsupported, which turns off the subscribed lookup
  // and the subscribe dialog for this node.
  val target = remember(
    axis,
    code,
    title
  ) {
    techSubscribeTarget(axis, code, title)
  }
  val showSubscribe = remember {
    mutableStateOf(false)
  }
  val showInfo = remember {
    mutableStateOf(false)
  }
  val tierGate = remember {
    mutableStateOf<MemberGateKind?>(null)
  }
  val showLoginDialog = remember {
    mutableStateOf(false)
  }
  // Runs again when the target changes, and does nothing for a null target.
  LaunchedEffect(target) {
    if(target != null) {
      viewModel.loadSubscribed(target.taxonomy, target.code)
    }
  }
  val blocked = state.value.blocked
  // Keyed on blocked, so the gate opens again only when the block reason changes; dismissing it
  // clears the local flag but not blocked itself.
  LaunchedEffect(blocked) {
    // Map the view model's block reason onto the member gate dialog kind.
    tierGate.value =
      when(state.value.blocked) {
            null -> null
            NodeDashboardViewModel.Blocked.NOT_ENTITLED -> MemberGateKind.NOT_ENTITLED
            NodeDashboardViewModel.Blocked.SLOTS_FULL -> MemberGateKind.SLOTS_FULL
          }
  }
  val bg = colors.bg
  Scaffold(
    modifier = modifier,
    topBar = @Composable() {
      NodeDashboardTopBar(
        colors,
        title,
        code,
        onBack,
        target,
        session,
        state,
        showInfo,
        showLoginDialog,
        tierGate,
        showSubscribe
      )
    },
    containerColor = bg,
  ) { padding ->
      NodeDashboardContent(
        axis,
        code,
        title,
        dbScope,
        legacy,
        state,
        session,
        onMemberCenter,
        viewModel,
        padding
      )
    }
  // The flag alone is not enough; without a target there is nothing to confirm.
  if(showSubscribe.value && target != null) {
    AlertDialog(
      onDismissRequest = {
        showSubscribe.value = false
      },
      confirmButton = @Composable() {
        SubscribeConfirmButton(viewModel, target, onSubscribed, showSubscribe)
      },
      dismissButton = @Composable() {
        SubscribeDismissButton(showSubscribe)
      },
      title = @Composable() {
        SubscribeDialogTitle(target)
      },
      text = @Composable() {
        SubscribeDialogText(target)
      },
    )
  }
  if(showLoginDialog.value) {
    AlertDialog(
      onDismissRequest = {
        showLoginDialog.value = false
      },
      confirmButton = @Composable() {
        LoginConfirmButton(onLogin, showLoginDialog)
      },
      dismissButton = @Composable() {
        LoginDismissButton(showLoginDialog)
      },
      title = @Composable() {
        LoginDialogTitle()
      },
      text = @Composable() {
        LoginDialogText()
      },
    )
  }
  if(showInfo.value) {
    AlertDialog(
      onDismissRequest = {
        showInfo.value = false
      },
      confirmButton = @Composable() {
        InfoConfirmButton(showInfo)
      },
      title = @Composable() {
        InfoDialogTitle()
      },
      text = @Composable() {
        InfoDialogText()
      },
    )
  }
  // Visibility comes from view model state rather than a local flag, so both dismissing and
  // confirming clear the note there.
  val note = state.value.subscribeNote
  if(note != null) {
    AlertDialog(
      onDismissRequest = viewModel::clearSubscribeNote,
      confirmButton = @Composable() {
        TextButton(onClick = viewModel::clearSubscribeNote) {
          SubscribeNoteDismissLabel()
        }
      },
      text = @Composable() {
        Text(note)
      },
    )
  }
  // The slot limit shown comes from blockedMax; on dismiss the local gate is reset before the view
  // model's note is cleared.
  val gate = tierGate.value
  if(gate != null) {
    val slots = state.value.blockedMax
    val tier = session.tier
    MemberGateDialog(
      kind = gate,
      feature = "\u884c\u4e1a\u76ef\u9632",
      max = slots,
      tier = tier,
      onUpgrade = onMemberCenter,
      onDismiss = {
        onSubscribeNoteDismissed(viewModel, tierGate)
      },
    )
  }
}

// Buttons and texts of the login, already-subscribed and note dialogs.
@Composable
private fun LoginConfirmButton(onLogin: () -> Unit, visible: MutableState<Boolean>) {
  // Hides the dialog before handing control to the login callback.
  TextButton(onClick = {
    visible.value = false
    onLogin()
  }, content = ComposableSingletonsNodeDashboardScreen.loginLabel)
}

@Composable
private fun LoginDismissButton(visible: MutableState<Boolean>) {
  DismissTextButton(visible, ComposableSingletonsNodeDashboardScreen.laterLabel)
}

@Composable
private fun LoginDialogTitle() = ComposableSingletonsNodeDashboardScreen.subscribeAfterLoginTitle()

@Composable
private fun LoginDialogText() = ComposableSingletonsNodeDashboardScreen.subscribeAfterLoginHint()

@Composable
private fun InfoConfirmButton(visible: MutableState<Boolean>) {
  DismissTextButton(visible, ComposableSingletonsNodeDashboardScreen.gotItLabel)
}

@Composable
private fun InfoDialogTitle() = ComposableSingletonsNodeDashboardScreen.subscribedLabel()

@Composable
private fun InfoDialogText() = ComposableSingletonsNodeDashboardScreen.alreadySubscribedHint()

@Composable
private fun RowScope.SubscribeNoteDismissLabel() = ComposableSingletonsNodeDashboardScreen.okLabel(this)

// Text button that hides the dialog driven by the given flag.
@Composable
private fun DismissTextButton(visible: MutableState<Boolean>, content: @Composable RowScope.() -> Unit) {
    // The click lambda is remembered once and captures the first state object passed in; callers
    // pass remembered state, so it stays the same object.
    TextButton(onClick = remember { { visible.value = false } }, content = content)
}

/**
 * Resets the gate first, so the dialog leaves on the next recomposition even if the view model
 * emits nothing new.
 */
private fun onSubscribeNoteDismissed(model: NodeDashboardViewModel, rail: MutableState<MemberGateKind?>) {
    rail.value = null
    model.clearSubscribeNote()
}

/**
 * Only nec, cpc, tech and strnew are accepted, with tech mapped to the ipc taxonomy. A blank label
 * falls back to the code. For strnew the hint wording depends on whether depth is at least 2;
 * other taxonomies use techLevelLabel. For example, axis tech with code H01M gives taxonomy ipc
 * and depth 3.
 */
private fun techSubscribeTarget(axis: String, code: String, label: String): TechSubscribeTarget? {
    if (code.isBlank()) return null
    val tax = when (axis) { "nec" -> "nec"; "cpc" -> "cpc"; "tech" -> "ipc"; "strnew" -> "strnew"; else -> return null }
    val depth = techDepth(tax, code)
    val name = label.ifBlank { code }
    val hint = if (tax == "strnew") "赛道 · 战新${if (depth >= 2) "大类" else "门类"} $code；📏 战新分类仅中国库有" else "技术 · ${techLevelLabel(tax, depth)} $code 及其下级；范围为中国专利"
    return TechSubscribeTarget(name, tax, code, depth, hint)
}

// Hierarchy level of a classification code, derived from its shape.
internal fun techDepth(tax: String, code: String): Int = when (tax) {
    "cpc", "ipc" -> if (code.contains("/")) 4 else when (code.length) {
        // For cpc and ipc a slash means depth 4; otherwise length 1 gives 1, 2 to 3 gives 2, and
        // longer gives 3, so H, H01, H01M and H01M 10/05 give 1, 2, 3 and 4. For nec, lengths 1, 3
        // and 4 give 1, 2 and 3, and any other length, including 2, gives 4. Other taxonomies give
        // 2 if the code has a dot, else 1.
        1 -> 1
        in 2..3 -> 2
        else -> 3
    }
    "nec" -> when (code.length) { 1 -> 1; 3 -> 2; 4 -> 3; else -> 4 }
    else -> if ("." in code) 2 else 1
}

/**
 * Any taxonomy other than ipc or cpc gets the third prefix. nec and the rest use separate
 * level-name sets, and any depth above 3 falls to the last name in its set.
 */
internal fun techLevelLabel(tax: String, depth: Int): String {
    val pre = when (tax) { "ipc" -> "IPC "; "cpc" -> "CPC "; else -> "国民经济" }
    val lvl = if (tax == "nec") when (depth) { 1 -> "门类"; 2 -> "大类"; 3 -> "中类"; else -> "主分类" }
    else when (depth) { 1 -> "部"; 2 -> "大类"; 3 -> "小类"; else -> "组" }
    return "$pre$lvl"
}

// Placeholder node data, scaled deterministically by a hash of the seed.
internal fun sampleNode(seed: String): NodeUi {
    // The hash stays within 16 bits, so grow = (h % 120) / 80.0 + 0.5 lies between 0.5 and about
    // 1.99. For seed A, h = 17 * 31 + 65 = 592, h % 120 = 112 and grow = 1.9, so base is about
    // 6,764,000.
    var h = 17
    for (c in seed) h = (h * 31 + c.code) and 0xFFFF
    val grow = (h % 120) / 80.0 + 0.5
    // base becomes the total, and mix gives each slice its share of base truncated to Int.
    val base = (356 * grow * 10000).toInt()
    fun mix(items: List<Pair<String, Double>>) = items.map { (l, s) -> NodeSlice(l, s, (base * s).toInt()) }
    val yearly = listOf("2018" to 24.1, "2019" to 27.9, "2020" to 33.6, "2021" to 42.8,
        "2022" to 51.4, "2023" to 49.2, "2024" to 56.7, "2025" to 63.5)
        .map { (y, n) -> y to (n * grow * 10000).toLong() }
    return NodeUi(
        total = base,
        trend = yearly,
        techMix = mix(listOf("电极 H01M 4" to 0.34, "二次电池 H01M 10" to 0.31,
            "燃料电池 H01M 8" to 0.14, "隔膜与封装 H01M 50" to 0.12, "其他" to 0.09)),
        geoMix = mix(listOf("广东" to 0.26, "江苏" to 0.17, "北京" to 0.12, "浙江" to 0.10, "其他" to 0.35)),
        subjectMix = mix(listOf("企业" to 0.71, "院校" to 0.16, "科研单位" to 0.08, "个人" to 0.05)),
        legalMix = mix(listOf("有效" to 0.58, "在审" to 0.24, "失效" to 0.18)),
        topApplicants = listOf(
            NodeSlice("华为技术", 1.00, (46800 * grow).toInt()), NodeSlice("宁德时代", 0.69, (32400 * grow).toInt()),
            NodeSlice("比亚迪", 0.56, (26100 * grow).toInt()), NodeSlice("京东方", 0.42, (19700 * grow).toInt()),
            NodeSlice("中兴通讯", 0.33, (15300 * grow).toInt()),
        ),
        strnewMix = mix(listOf("新能源" to 0.41, "新材料" to 0.22, "高端装备" to 0.14,
            "节能环保" to 0.11, "其他" to 0.12)),
        techMixLevel = NodeTechMixLevel.group,
        null,
        null,
        null,
    )
}

// 节点区块内容:总数行(总数、单位、占位、同比 chip)+ 趋势图
@Composable
internal fun nodeSectionsContent(ui: NodeUi, z: Boolean, colors: DsColors) {
    // The total row sits above the trend chart with block spacing between them.
    Column(verticalArrangement = Arrangement.spacedBy(DsSpace.block)) {
        // 主数字 + placeholder
        Row(
            horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
            verticalAlignment = Alignment.Top,
        ) {
            // z turns on the skeleton placeholder over the number and is passed on to the chip and
            // the chart.
            Text(
                text = CnNumber.compact(ui.total),
                style = DsText.hero,
                color = colors.ink,
                modifier = Modifier
                    .alignByBaseline()
                    .placeholder(z, DsSkeleton.color),
            )
            Text("件",
                style = MaterialTheme.typography.bodyMedium,
                color = colors.ink2,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.alignByBaseline(),
            )
            // The weighted spacer takes the leftover width and pushes the chip to the row's right
            // edge.
            Box(Modifier.weight(1f))
            // 同比 chip — yoy 返 null 时整块不渲染
            val yoy = yoy(ui.trend)
            if (yoy != null) {
                // Baseline alignment keeps the chip level with the number and unit text.
                YoyChip(yoy, z, Modifier.alignByBaseline())
            }
        }
        // 趋势图
        TrendChart(ui.trend, z)
    }
}
