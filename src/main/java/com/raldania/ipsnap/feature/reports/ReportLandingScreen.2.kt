package com.raldania.ipsnap.feature.reports

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 先关弹窗再调生成。 */
private fun dismissAndGenerate(
    model: ReportLandingViewModel,
    dialogShown: MutableState<Boolean>,
) {
    // The dialog is closed before generation starts.
    dialogShown.value = false
    model.generate()
}

/** 在协程里展示一条 snackbar。 */
private fun showSnackbar(
    scope: CoroutineScope,
    hostState: SnackbarHostState,
    msg: String,
) {
    // showSnackbar suspends until the message is dismissed, so it runs in its own coroutine and
    // the caller returns at once.
    scope.launch { hostState.showSnackbar(msg) }
}

/** Snackbar 宿主。 */
@Composable
internal fun ReportSnackbarHost(hostState: SnackbarHostState) {
    SnackbarHost(hostState = hostState)
}

/** 顶栏：返回 + 报告名。 */
@Composable
internal fun ReportLandingTopBar(colors: DsColors, kind: ReportKind, onBack: () -> Unit) {
    TopAppBar(
        title = { Text(kind.navTitle, style = MaterialTheme.typography.titleMedium) },
        navigationIcon = { BackNavigationIcon(onBack, colors) },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
    )
}

/** 顶栏返回按钮。 */
@Composable
private fun BackNavigationIcon(onBack: () -> Unit, colors: DsColors) {
    IconButton(onClick = onBack) {
        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
    }
}

/** 底栏：价格 + CTA。 */
@Composable
internal fun ReportLandingBottomBar(
    uiState: State<ReportLandingViewModel.State>,
    tier: String,
    model: ReportLandingViewModel,
    kind: ReportKind,
    controller: SoftwareKeyboardController?,
    onBack: () -> Unit,
    onMessage: (String) -> Unit,
) {
    // Reading the value here makes this bar recompose on every state change.
    val state = uiState.value
    val price = model.price(kind.code, tier)
    val listPrice = model.listPrice(kind.code)
    val svipPrice = model.price(kind.code, "svip")
    // Remembered per controller and model so CtaBar receives the same lambda across
    // recompositions. The keyboard is hidden before generating, and that step is skipped when no
    // controller is available.
    val onConfirm = remember(controller, model) {
        {
            controller?.hide()
            model.generate()
        }
    }
    // A method reference builds a new lambda each time, so it is remembered to keep the callback
    // stable.
    val onGenerate = remember(model) { model::generate }
    CtaBar(state, tier, price, listPrice, svipPrice, onConfirm, onGenerate, onBack, onMessage)
}
