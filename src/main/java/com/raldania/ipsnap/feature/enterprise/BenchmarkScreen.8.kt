package com.raldania.ipsnap.feature.enterprise

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

@Composable
private fun RunBar(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val c = DsTheme.colors
    // The background is applied before the inset padding, so the surface colour runs under the
    // navigation bar while the button sits above it, inset by the margin.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.sur)
            .navigationBarsPadding()
            .padding(DsSpace.margin),
    ) {
        // Stays disabled until canRun holds, which the sheet's rule puts at two or more
        // selections.
        DsPrimaryButton(label, onClick = onClick, enabled = enabled)
    }
}

// ── 对标选择 sheet ───────────────────────────────────────────────────────
// 多选，至少 2 家才能开始；复用 EnterpriseSearchHistory 作搜索历史。

@Composable
private fun BenchmarkPickerSheet(
    model: BenchmarkViewModel,
    onDismiss: () -> Unit,
    onRun: () -> Unit,
) {
    val c = DsTheme.colors
    val state by model.state.collectAsStateWithLifecycle()
    val ctx = LocalContext.current
    // Created once per composition of this sheet from the current context.
    val history = remember { EnterpriseSearchHistory(ctx) }
    // Held with remember, not rememberSaveable, so the typed text is lost on a configuration
    // change. It is also passed to CandidateList.
    var searchText by remember { mutableStateOf("") }
    // 进选择页时按需加载「我的跟进」。
    LaunchedEffect(Unit) { model.ensureFollowsLoaded() }

    Scaffold(
        containerColor = c.bg,
        topBar = {
            TopAppBar(
                title = { Text("选竞争对手", color = c.ink, style = DsTheme.type.title) },
                navigationIcon = {
                    IconButton(onClick = onDismiss) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "关闭",
                            tint = c.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
        bottomBar = {
            RunBar(
                label = if (state.canRun) "开始对标（${state.selected.size} 家）" else "至少选 2 家",
                enabled = state.canRun,
                onClick = onRun,
            )
        },
    ) { inner ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .background(c.bg),
        ) {
            Box(modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.gap)) {
                SearchBar(
                    value = searchText,
                    onValueChange = { searchText = it },
                    hint = "搜名称 / 关键词",
                    onSubmit = {
                        val kw = searchText.trim()
                        if (kw.isNotEmpty()) {
                            // Only a trimmed, non-empty keyword is recorded and searched, so a
                            // blank submit does nothing. History is written before the search
                            // starts.
                            history.add(kw)
                            model.search(kw)
                        }
                    },
                )
            }
            // Fades only when state.view changes. Every view other than Loading and Error falls
            // through to CandidateList.
            AnimatedContent(state.view, transitionSpec = { fadeIn() togetherWith fadeOut() }, label = "sel") { v ->
                when (v) {
                    BenchmarkViewModel.View.Loading -> CenterState(spinner = true)
                    // Retry calls refresh rather than repeating the last search.
                    BenchmarkViewModel.View.Error ->
                        CenterState("加载失败", state.error, actionLabel = "重试", onAction = { model.refresh() })
                    else -> CandidateList(searchText, history, state, model)
                }
            }
        }
    }
}
