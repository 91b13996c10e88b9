package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.res.painterResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.generated.model.EnterprisePatentSnapshot
import com.raldania.ipsnap.ui.theme.DsTheme

/** 真后端接通开关(true = 打真接口)。 */
private const val API_WIRED = true

/** 专利列表分页大小。 */
private const val PATENT_PAGE_SIZE = 20

/** 筛选可用的专利类型码。 */
private val PATENT_TYPE_CODES = listOf("1", "2", "3", "4")

/** 未解锁时展示的占位指标:6 项,名称为全角空格,数值为 "--"。 */
private val LOCKED_METRICS: List<Pair<String, String>> = List(6) { "\u3000\u3000\u3000\u3000" to "--" }

/** 专利占位快照。 */
private val PLACEHOLDER_PATENT = EnterprisePatentSnapshot(
    "",
    "一种新型固态锂电池及其制备方法",
    "4",
    listOf("CN119288888A"),
    "2025-09-20",
    emptyList(),
    null,
    null,
    "10",
)

/**
 * 企业详情页·技术创新:技术评分与专利资产两个 Tab。
 * `userTier` 取自 session 快照的 `tier`(缺省 "free");专利资产受 `session.can("enterprise:patents")` 权益控制。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechInnovationScreen(
    orgName: String,
    session: Session,
    onBack: () -> Unit,
    onOpenPatent: (patentKey: String) -> Unit,
    onUpgrade: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: TechInnovationViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // 订阅 Session.state 取登录用户的 tier。
    val sessionState by session.state.collectAsStateWithLifecycle()
    // This uses remember, so after the activity is recreated the screen returns to the score tab.
    var tab by remember { mutableStateOf(0) } // 0=技术评分 1=专利资产

    val user = sessionState.snapshot
    // With no logged-in snapshot or a null tier, the user is treated as "free".
    val userTier: String = user?.tier ?: "free"
    val hasDetailed: Boolean = session.can("enterprise:valuation:detailed")
    // A null remaining count is treated as no quota limit, so the detailed view stays unlocked;
    // only an explicit count of zero or less locks it.
    val detailedUnlocked: Boolean = hasDetailed && (session.remaining("enterprise:valuation:detailed").let { it == null || it > 0 })
    val canPatent: Boolean = session.can("enterprise:patents")

    // 拉评分快照。
    LaunchedEffect(orgName, detailedUnlocked) { viewModel.loadEval(orgName, detailedUnlocked) }
    // 切到专利资产 Tab 时拉专利类型字典,有权益再拉专利列表。
    LaunchedEffect(tab) {
        // The patent dictionary loads even without the patent entitlement. canPatent is read only
        // when the tab changes, so a change in entitlement while this tab is open does not trigger
        // a patent load. Switching back to this tab runs both loads again.
        if (tab == 1) { viewModel.ensureDictionaries(); if (canPatent) viewModel.loadPatents(orgName)
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("技术创新") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painter = painterResource(R.drawable.ic_arrow_back), contentDescription = "返回", tint = colors.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        containerColor = colors.bg,
    ) { pad ->
        Column(modifier = Modifier.fillMaxSize().padding(pad)) {
            DsTabRow(tabs = listOf("技术评分", "专利资产"), value = tab, onValueChange = { tab = it })
            // Any value other than 0 shows the patent pane.
            when (tab) {
                // Retry reuses the current detailedUnlocked value, so it matches what the effect
                // above last requested.
                0 -> TechScorePane(state = uiState, userTier = userTier, onUpgrade = onUpgrade, onRetry = { viewModel.loadEval(orgName, detailedUnlocked) })
                else -> PatentAssetsPane(
                    state = uiState,
                    canPatent = canPatent,
                    onUpgrade = onUpgrade,
                    onReload = { viewModel.loadPatents(orgName) },
                    onOpenPatent = onOpenPatent,
                    orgName = orgName,
                )
            }
        }
    }
}
