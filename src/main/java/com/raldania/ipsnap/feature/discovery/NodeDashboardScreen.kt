package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.generated.model.DiscoveryNodeResponse
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.shimmer

// Item content for the dashboard's loading, load-gate, response and failure states,
// plus the subscribe dialog's title, text and buttons and the sheet's confirm button.
// Used here, declared in other parts:
//   private fun setDialogVisible(state: MutableState<Boolean>, z: Boolean)
//   private fun setSheetVisible(state: MutableState<Boolean>, z: Boolean)
//   private fun setDetailVisible(state: MutableState<Boolean>, z: Boolean)
//   private fun sampleNode(seed: String): NodeUi
//   private fun NodeSections(ui: NodeUi, redact: Boolean)
//   private fun MethodLink(onRead: () -> Unit)
//   private fun MemberVeilBox(gate: NodeDashboardViewModel.LoadGate, tier: String, onAction: () -> Unit, content: @Composable (Boolean) -> Unit)
//   private fun FailureState(failure: NodeDashboardViewModel.Failure, onRetry: () -> Unit)
//   private fun dashboardState(state: State<NodeDashboardViewModel.State>): NodeDashboardViewModel.State

@Composable
private fun LazyItemScope.NodeDashboardItem(
    session: Session,
    onGateAction: () -> Unit,
    response: DiscoveryNodeResponse?,
    vm: NodeDashboardViewModel,
    taxonomyCode: String?,
    name: String,
    scopeCode: String?,
    s: State<NodeDashboardViewModel.State>,
    cravingKey: String,
    detailVisible: MutableState<Boolean>,
) {
    // First matching branch wins, so loading hides any response and failure shows only when
    // response is null. If no branch matches, the item renders nothing.
    when {
        dashboardState(s).loading -> Box(Modifier.fillMaxWidth().shimmer()) {
            // Placeholder seeded by cravingKey, falling back to name when blank, and always
            // redacted under the shimmer.
            NodeSections(sampleNode(cravingKey.ifBlank { name }), true)
        }
        // Gated content is built from sample data, not the response. MemberVeilBox decides whether
        // it is redacted.
        dashboardState(s).loadGate != null -> MemberVeilBox(dashboardState(s).loadGate!!, session.tier, onGateAction) { redact ->
            NodeSections(sampleNode(cravingKey.ifBlank { name }), redact)
        }
        response != null -> Column(verticalArrangement = Arrangement.spacedBy(DsSpace.page)) {
            NodeSections(NodeUi(response), false)
            // Keyless remember keeps the click lambda stable and holds the detailVisible from
            // first composition.
            MethodLink(remember { { setDetailVisible(detailVisible, true) } })
        }
        // Retry reloads with the same taxonomy, name and scope as the item.
        dashboardState(s).failure != null -> FailureState(dashboardState(s).failure!!) { vm.load(taxonomyCode, name, scopeCode) }
    }
}

@Composable
private fun SubscribeDialogTitle(target: TechSubscribeTarget) {
    Text("订阅「${target.name}」")
}

@Composable
private fun SubscribeDialogText(target: TechSubscribeTarget) {
    Text(target.scopeNote + "\n\n订阅后，这个范围里的新增与异动会进入你的动态；移除订阅在「关注 › 领域」。")
}

@Composable
private fun SubscribeConfirmButton(
    vm: NodeDashboardViewModel,
    target: TechSubscribeTarget,
    onSubscribed: () -> Unit,
    dialogVisible: MutableState<Boolean>,
) {
    // dialogVisible is not a key, so a new state object keeps the old lambda.
    TextButton(onClick = remember(vm, target, onSubscribed) {
        {
            // The dialog is hidden before subscribe is called, so it closes whatever subscribe
            // does.
            setDialogVisible(dialogVisible, false)
            vm.subscribe(target.name, target.taxonomy, target.code, target.level, onSubscribed)
        }
    }) {
        Text("订阅")
    }
}

@Composable
private fun SubscribeDismissButton(dialogVisible: MutableState<Boolean>) {
    TextButton(onClick = remember { { setDialogVisible(dialogVisible, false) } }) {
        Text("取消")
    }
}

@Composable
private fun SheetConfirmButton(onConfirm: () -> Unit, sheetVisible: MutableState<Boolean>) {
    TextButton(onClick = remember(onConfirm) {
        {
            // The sheet is hidden before onConfirm runs.
            setSheetVisible(sheetVisible, false)
            onConfirm()
        }
    }) {
        Text("确定")
    }
}
