package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.generated.model.TaxNode
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

private fun isSearchOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setSearchOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isTreeOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setTreeOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun discoveryQuery(state: MutableState<String>): String = state.value

@Composable
private fun BoxScope.discoveryContent(
    model: DiscoveryViewModel,
    state: State<DiscoveryViewModel.State>,
    onPick: (String, String, String, String, Boolean) -> Unit,
    onBack: () -> Unit,
    queryState: MutableState<String>,
    colors: DsColors,
    treeOpen: MutableState<Boolean>,
) {
    val s = discoveryScreenState(state)
    when {
        // The skeleton shows only on a first load with no nodes. GEO never gets it, because
        // GeoPane renders even while its list is empty.
        s.loading && s.nodes.isEmpty() && s.axis != DiscoveryViewModel.Axis.GEO -> {
            // 骨架屏拟列表
            LazyColumn(Modifier.fillMaxSize()) { items(10) { placeholderItem() } }
        }
        // An error replaces the screen only when nothing is loaded. If earlier nodes exist they
        // stay visible and the error text is not shown.
        s.errorText != null && s.nodes.isEmpty() -> CenterHint(s.errorText!!, model::load)
        // While a request is pending, the empty hint is held back so it does not flash before
        // results arrive.
        s.nodes.isEmpty() && !s.pending && s.axis != DiscoveryViewModel.Axis.GEO ->
            CenterHint("这一档暂无数据", model::load)
        else -> Column(Modifier.fillMaxSize()) {
            // 非地域档显示口径说明行
            if (s.axis != DiscoveryViewModel.Axis.GEO && s.calibration != null) {
                Text(
                    s.calibration!!,
                    style = MaterialTheme.typography.labelSmall,
                    color = colors.ink3,
                    modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
                )
            }
            // The callback re-reads state when tapped, so the axis and dbScope come from that
            // moment, not from the composition that built it.
            val onNodePick: (DiscoveryViewModel.Node) -> Unit = remember(onPick, model, state) {
                { n ->
                    val current = discoveryScreenState(state)
                    // A node without a name is passed on under its code.
                    onPick(model.getNodeAxis(current.axis), n.code, n.name ?: n.code, current.dbScope.key, n.isLegacy)
                }
            }
            // Every axis other than GEO and NEC, namely IPC, CPC and STRNEW, lands in TechPane.
            when (s.axis) {
                DiscoveryViewModel.Axis.GEO -> GeoPane(s, model::loadCities, onNodePick, onBack)
                DiscoveryViewModel.Axis.NEC -> NecPane(s, onNodePick)
                else -> TechPane(
                    s,
                    discoveryQuery(queryState),
                    remember(queryState) { { q: String -> setDiscoveryQuery(queryState, q) } },
                    model::drill,
                    onNodePick,
                    remember { { setTreeOpen(treeOpen, true) } },
                    remember(onPick, model, state) {
                        { code: String, name: String ->
                            val current = discoveryScreenState(state)
                            // legacy 标记取自代码相同的首个节点
                            onPick(model.getNodeAxis(current.axis), code, name,
                                current.dbScope.key, current.nodes.firstOrNull { it.code == code }?.isLegacy == true)
                        }
                    },
                )
            }
        }
    }
}

private fun onTaxPicked(model: DiscoveryViewModel, searchOpen: MutableState<Boolean>, node: TaxNode, q: String) {
    setSearchOpen(searchOpen, false)
    model.pick(node.taxonomy.value, node.path, q)
}

private fun onQuerySubmitted(onQuery: (String) -> Unit, searchOpen: MutableState<Boolean>, q: String) {
    setSearchOpen(searchOpen, false)
    onQuery(q)
}

private fun onTreeNodePicked(
    model: DiscoveryViewModel,
    treeOpen: MutableState<Boolean>,
    state: State<DiscoveryViewModel.State>,
    queryState: MutableState<String>,
    node: DiscoveryViewModel.Node,
) {
    setTreeOpen(treeOpen, false)
    // Drilling is tried only when canDrill is set. If it is not set, or drill returns false, the
    // code goes into the query box instead. The tree closes either way.
    if (discoveryScreenState(state).canDrill && model.drill(node)) return
    // 无法下钻时把代码填入查询框
    setDiscoveryQuery(queryState, node.code)
}

/**
 * There is no else branch, so a new Axis constant must be classified here before it compiles.
 */
private fun isTechAxis(axis: DiscoveryViewModel.Axis): Boolean = when (axis) {
    DiscoveryViewModel.Axis.GEO, DiscoveryViewModel.Axis.NEC -> false
    DiscoveryViewModel.Axis.IPC, DiscoveryViewModel.Axis.CPC, DiscoveryViewModel.Axis.STRNEW -> true
}
