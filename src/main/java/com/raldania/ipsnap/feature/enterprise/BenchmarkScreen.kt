package com.raldania.ipsnap.feature.enterprise

import androidx.activity.compose.BackHandler
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.components.MemberGateKind
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.Typo

@Composable
fun BenchmarkScreen(
    orgnames: List<String>,
    session: Session,
    onBack: () -> Unit,
    onUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
    model: BenchmarkViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val state by model.state.collectAsStateWithLifecycle()
    val sessionState by session.state.collectAsStateWithLifecycle()
    var showPicker by remember { mutableStateOf(false) }
    var showGate by remember { mutableStateOf(false) }

    // Keyed on Unit, so seeding runs once per entry into composition; later changes to orgnames do
    // not reseed the model.
    LaunchedEffect(Unit) { model.seed(orgnames) }

    // True when the session lacks BENCHMARK_PERMISSION; running then opens the member gate instead
    // of the benchmark.
    val canUpgrade = !session.can(BENCHMARK_PERMISSION)
    // A missing snapshot counts as the "free" tier, which also selects the first label below.
    val tier = sessionState.snapshot?.tier ?: "free"
    val registered = tier == "free"
    val runLabel = if (registered) "开通会员" else "升级会员"

    val palette = listOf(colors.ph, colors.coral, colors.jade, colors.violet, colors.amber)
    // Modulo wraps the index onto the five palette entries, e.g. index 7 gives 7 % 5 = 2,
    // colors.jade.
    fun colorOf(name: String): Color = palette[state.colorIndex(name) % palette.size]
    // Re-created when canUpgrade changes, so the bottom bar never keeps a stale entitlement check.
    val onRun: () -> Unit = remember(canUpgrade, model) {
        { if (canUpgrade) showGate = true else model.runBenchmark() }
    }

    Scaffold(
        modifier = modifier,
        containerColor = colors.bg,
        topBar = {
            TopAppBar(
                title = { Text("战力对标", style = Typo.AppBar.asStyle(DsTheme.colors.text), maxLines = 1) },
                navigationIcon = { BenchmarkBackButton(onBack, colors) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        bottomBar = { BenchmarkBottomBar(canUpgrade, onRun, state) },
    ) { inner ->
        BenchmarkContent(state, palette, runLabel, onUpgrade, model, showPicker, { showPicker = it }, inner)
    }

    BackHandler(enabled = showPicker) { showPicker = false }   // 先关 picker，不连带退出当前页

    if (showPicker) {
        // Confirming closes the sheet, then goes through onRun so the same gate applies.
        BenchmarkPickerSheet(model, { showPicker = false }) { showPicker = false; onRun() }
    }
    if (showGate) {
        MemberGateDialog(MemberGateKind.NOT_ENTITLED, "战力对标", null, tier, onUpgrade, { showGate = false })
    }
}

private const val BENCHMARK_PERMISSION = "enterprise:benchmark"
private val METRIC_COL_WIDTH = 92.dp
private val VALUE_COL_WIDTH = 84.dp
