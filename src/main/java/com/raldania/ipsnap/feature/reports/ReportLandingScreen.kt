package com.raldania.ipsnap.feature.reports

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlinx.coroutines.launch

@Composable
fun ReportLandingScreen(
    kind: ReportKind,
    prefill: String?,
    session: Session,
    onBack: () -> Unit,
    onOpenReports: () -> Unit,
    onUpgrade: (targetCode: String?) -> Unit,
    onValuation: (terms: String, autoRun: Boolean) -> Unit,
    onEnterprise: (source: String) -> Unit,
    onOpenPdf: (url: String, fileName: String) -> Unit,
    onAgreement: ((AgreementKind) -> Unit)? = null,
    modifier: Modifier = Modifier,
    model: ReportLandingViewModel = androidx.hilt.navigation.compose.hiltViewModel(),
) {
    val c = DsTheme.colors
    val st by model.state.collectAsStateWithLifecycle()
    val sess by session.state.collectAsStateWithLifecycle()
    // 报告价格按会员等级计算，缺省为 free。
    val tier = sess.snapshot?.tier ?: "free"

    val dict = model.dictionaries
    // 读取词典快照，使词典更新时重组本屏。
    dict.snapshot.collectAsStateWithLifecycle().value
    val scope = rememberCoroutineScope()
    val keyboard = LocalSoftwareKeyboardController.current
    val snackbar = remember { SnackbarHostState() }
    // 需要购买时弹出 ReportPurchaseSheet。
    var showPurchase by remember { mutableStateOf(false) }
    // Resetting the flag lets a later purchase signal change the key and run this effect again.
    LaunchedEffect(st.purchaseNeeded) {
        if (st.purchaseNeeded) {
            // Consume the one-shot signal, then open the purchase sheet.
            model.consumePurchaseNeeded()
            showPurchase = true
        }
    }
    // The sheet stays open until onDismiss, even after purchaseNeeded has been reset.
    if (showPurchase) {
        ReportPurchaseSheet(
            reportCode = kind.code,
            subject = st.subjectLabel.orEmpty(),
            tier = tier,
            prices = model.price(kind.code, tier),
            listPrices = model.listPrice(kind.code),
            onDismiss = { showPurchase = false },
            onPurchase = {
                model.generate()
            },
            onMessage = { msg -> scope.launch { snackbar.showSnackbar(msg) } },
            onAgreement = onAgreement,
        )
    }
    // 入口可预填查询。
    val q = rememberSaveable { mutableStateOf(prefill ?: "") }
    // ENTITY 报告直接选中预填项；其它类型把预填作为查询。
    LaunchedEffect(kind) {
        model.start(kind)
        // Reads model.state.value instead of st so the check sees the state that start(kind) just
        // set. An existing selection is kept, and the prefill is not applied a second time.
        if (!prefill.isNullOrBlank() && !model.state.value.hasSelection) {
            if (kind == ReportKind.ENTITY) model.select(prefill) else model.onQueryChange(prefill)
        }
    }
    // 下载地址就绪 → 交给 onOpenPdf，并消费该地址。
    LaunchedEffect(st.downloadUrl) {
        st.downloadUrl?.let {
            // When the phase is not Ready, no file name is known, so a default name is used.
            val fileName = (st.phase as? ReportLandingViewModel.Phase.Ready)?.fileName ?: "报告.pdf"
            onOpenPdf(it, fileName)
            // Clearing the URL after it is handed off stops recomposition from reopening the same
            // PDF. A later URL changes the effect key again.
            model.consumeDownloadUrl()
        }
    }
    // showSnackbar suspends until the snackbar is dismissed, so the toast is cleared only after
    // that. A new toast value restarts the effect and cancels the wait.
    LaunchedEffect(st.toast) { st.toast?.let { snackbar.showSnackbar(it); model.dismissToast() } }

    androidx.compose.material3.Scaffold(
        modifier = modifier,
        topBar = { topBarContent(c, kind, onBack) },
        bottomBar = {
            bodyContent(tier, model, kind, keyboard, onOpenReports, onUpgrade, st)
        },
        snackbarHost = { snackbarContent(snackbar) },
        containerColor = c.bg_0d7,
    ) { pad ->
        screenContent(kind, q, st, model, keyboard, tier, onUpgrade, dict, onValuation, onEnterprise, onOpenPdf, c, pad)
    }
    // 会员门控：未开通时弹 MemberGateDialog。
    st.gateFeature?.let { feature ->
        MemberGateDialog(
            kind = MemberGateKind.NOT_ENTITLED,
            feature = feature,
            preview = null,
            tier = tier,
            onUpgrade = { onUpgrade(null) },
            onDismiss = model::dismissGate,
        )
    }
}
