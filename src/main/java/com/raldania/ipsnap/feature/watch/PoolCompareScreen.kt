package com.raldania.ipsnap.feature.watch

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.toMutableStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsTheme

/** 选中上限。 */
private const val PICK_CAP = 5

private const val RING_LEVELS = 4

private val DIMENSION_ORDER = listOf("impact", "scope", "global", "operation", "stability", "runway")

/**
 * Holds exactly PICK_CAP letters, so every pick up to the cap gets a letter.
 */
private val LETTERS = listOf("A", "B", "C", "D", "E")

/**
 * Indexes 0..4 map to "A".."E"; any other index falls back to its 1-based number, so index 5 gives
 * "6" and -1 gives "0".
 */
private fun letterOf(index: Int): String = LETTERS.getOrNull(index) ?: (index + 1).toString()

// 选池页：选出 2..PICK_CAP 个后才能进入对比。
@Composable
fun PoolComparePickerScreen(
    preselect: String?,
    onBack: () -> Unit,
    onCompare: (ids: List<String>) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: PoolComparePickerViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val state by viewModel.state.collectAsStateWithLifecycle()
    // 从入口带进来的 id 直接算作第一笔选中。
    val selected = remember { listOfNotNull(preselect?.takeIf { it.isNotEmpty() }).toMutableStateList() }
    // The Unit key runs this only when the screen enters composition, not on recomposition.
    LaunchedEffect(Unit) { viewModel.loadOnce() }
    // Inclusive range: a lone preselected id (size 1) still leaves comparing disabled, as does a
    // sixth pick.
    val canCompare = selected.size in 2..PICK_CAP
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("对比") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        bottomBar = {
            PoolComparePickerScreenLambda4(colors, state, canCompare, selected, onCompare)
        },
        containerColor = colors.bg,
    ) { inner ->
        PoolComparePickerScreenLambda5(viewModel, state, selected, inner)
    }
}
