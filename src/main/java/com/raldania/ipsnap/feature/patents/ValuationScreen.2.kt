package com.raldania.ipsnap.feature.patents

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberGateDialog
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
fun ValuationScreen(
    pns: String,
    isan: Boolean,
    session: Session,
    onBack: () -> Unit,
    onMemberCenter: () -> Unit,
    onEnterprise: (String) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ValuationViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    val ui by viewModel.state.collectAsStateWithLifecycle()
    val snapshot = session.state.collectAsStateWithLifecycle().value.snapshot
    // A missing session snapshot or permission list counts as no permission, so signed-out users
    // get the basic valuation and no transfer tab data.
    val canDetailed = snapshot?.permissions?.contains("patent:valuation:detailed") == true
    val canTransfer = snapshot?.permissions?.contains("patent:transfer") == true
    // Transfer data is only requested when the number is not an application number.
    val enterpriseReportNo = if (isan) null else pns
    var activeTab by remember { mutableIntStateOf(0) }
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    // Keyed on canDetailed as well as pns, so a permission change in the session, such as after an
    // upgrade, reloads the valuation at the new detail level. A change to isan alone does not
    // reload.
    LaunchedEffect(pns, canDetailed) { viewModel.load(pns, isan, canDetailed) }
    // Transfer data loads only when tab 1 is shown and the user holds the transfer permission.
    // Switching back to tab 1 calls loadTransfer again.
    LaunchedEffect(activeTab, canTransfer) {
        if (activeTab == 1 && canTransfer) viewModel.loadTransfer(enterpriseReportNo)
    }

    Scaffold(
        modifier = modifier,
        containerColor = c.bg,
        snackbarHost = { SnackbarHost(snackbar) },
        topBar = {
            TopAppBar(
                title = { DsText(L.section("App"), style = TextStyle(fontWeight = FontWeight.SemiBold)) },
                navigationIcon = {
                    IconButton(onBack) { Icon(painterResource(R.drawable.ic_arrow_left), L.cd("返回"), tint = c.ink1) }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
    ) { padding ->
        valuationContent(
            c = c,
            canDetailed = canDetailed,
            session = session,
            model = viewModel,
            pns = pns,
            isan = isan,
            onMemberCenter = onMemberCenter,
            scope = scope,
            canTransfer = canTransfer,
            enterpriseReportNo = enterpriseReportNo,
            onEnterprise = onEnterprise,
            activeTab = activeTab,
            onTabChange = { activeTab = it },
            ui = ui,
            snackbar = snackbar,
            padding = padding,
        )
    }

    // The dialog shows only while the view model holds a gate. Closing it clears that gate, and
    // upgrading opens the member center.
    ui.gate?.let { gate ->
        MemberGateDialog(
            kind = gate.kind,
            feature = gate.feature,
            max = gate.max,
            tier = session.tier,
            onUpgrade = onMemberCenter,
            onClose = viewModel::clearGate,
            period = gate.period,
        )
    }
}
