package com.raldania.ipsnap.feature.discovery

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Dashboard for one node, identified by axis and code, with subscribe, login, info, note and
 * member-gate dialogs layered over the scaffold.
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
  // Reloads whenever axis, code or dbScope changes; a title change alone does not refetch.
  LaunchedEffect(axis, code, dbScope) {
    viewModel.load(axis, code, dbScope)
  }
  // Target can be null, which disables both the subscription lookup and the subscribe dialog.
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
  // Re-queries subscription status each time the target changes, and skips it when there is no
  // target.
  LaunchedEffect(target) {
    if(target != null) {
      viewModel.loadSubscribed(target.taxonomy, target.code)
    }
  }
  val blocked = state.value.blocked
  // Keyed on blocked, so tierGate is re-derived only when the block reason changes; a local reset
  // to null stays while blocked keeps the same value.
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
  // Needs a non-null target as well as the flag, so the dialog stays hidden without a target.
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
  val note = state.value.subscribeNote
  // Visible for as long as the view model holds a note; both dismiss paths clear it there.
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
  val gate = tierGate.value
  if(gate != null) {
    val slots = state.value.blockedMax
    val tier = session.tier
    MemberGateDialog(
      kind = gate,
      dimension = "\u884c\u4e1a\u76ef\u9632",
      slots = slots,
      tier = tier,
      onOpenMemberCenter = onMemberCenter,
      onDismiss = {
        dismissMemberGate(viewModel, tierGate)
      },
    )
  }
}
