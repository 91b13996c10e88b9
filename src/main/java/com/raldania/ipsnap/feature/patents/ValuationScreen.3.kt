/*
 * Shows the valuation view for one patent as a two-tab screen with a back button and a snackbar
 * host. A ValuationViewModel scoped to the patent id supplies state, which is collected with
 * lifecycle awareness and passed unchanged to whichever tab is selected. Loading starts once per
 * patent id, and the valuation tab can ask for it again. The transfer tab retries through the
 * model with the transfer id, while upgrade and transfer actions go straight back to the caller's
 * callbacks.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.MemberUpgradeButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ValuationScreen(
    patentId: String,
    isMember: Boolean,
    allowMock: Boolean,
    transferUnlocked: Boolean,
    transferId: String,
    session: Session,
    onBack: () -> Unit,
    onUpgradeMember: () -> Unit,
    onTransferAction: (String) -> Unit
) {
    val colors = DsTheme.colors
    // Keying by patentId gives each patent its own ViewModel instance in the same store owner, so
    // opening another patent does not reuse an earlier patent's state.
    val model: ValuationViewModel = viewModel(key = patentId, factory = AppViewModelFactory)
    val state by model.state.collectAsStateWithLifecycle()
    // The selected tab is kept in saveable state, so it survives configuration changes; 0 means
    // the valuation tab.
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // This reruns only when patentId changes, so new allowMock or isMember values alone do not
    // start a reload.
    LaunchedEffect(patentId) {
        model.load(patentId, allowMock, isMember)
    }
    Scaffold(
        modifier = Modifier.fillMaxSize().background(colors.bg),
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink
                        )
                    }
                }
            )
        }
    ) { inner ->
        Column(modifier = Modifier.padding(inner).fillMaxSize()) {
            // Titles are listed in tab-index order, so index 0 matches the valuation branch below.
            PrimaryTabRow(selectedTabIndex = selectedTab, containerColor = colors.bg) {
                listOf("价值评估", "转化推荐").forEachIndexed { index, tabTitle ->
                    Tab(
                        selected = index == selectedTab,
                        onClick = { selectedTab = index },
                        text = { Text(tabTitle, style = MaterialTheme.typography.bodyMedium) }
                    )
                }
            }
            // Any index other than 0 falls through to the transfer tab.
            if (selectedTab == 0) {
                ValuationTab(
                    state,
                    isMember,
                    session.tier,
                    { model.load(patentId, allowMock, isMember) },
                    onUpgradeMember,
                    {
                        // The snackbar appears only when needsCopyToast returns true. It is
                        // launched in the remembered scope because showSnackbar suspends and this
                        // click callback does not.
                        if (needsCopyToast()) {
                            scope.launch { snackbarHostState.showSnackbar("转化成功建议书已复制（MVP）") }
                        }
                    }
                )
            } else {
                TransferTab(
                    state,
                    transferUnlocked,
                    session.tier,
                    { model.retryTransfer(transferId) },
                    onUpgradeMember,
                    onTransferAction
                )
            }
        }
    }
}
