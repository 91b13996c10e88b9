package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

@Composable
private fun BackButton(
    onClick: () -> Unit,
    colors: DsColors
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(id = R.drawable.ic_arrow_back),
            contentDescription = "返回",
            tint = colors.ink
        )
    }
}

@Composable
fun RunButtonSection(
    z: Boolean,
    function: () -> Unit,
    state: State<BenchmarkViewModel.State>
) {
    // The label switches once an outcome exists. The button is enabled when z is true, or when
    // canRun holds and nothing is loading. Because && binds tighter than ||, z overrides loading.
    return RunBar(
        if (currentState(state).outcome == null) {
            "开始对标"
        } else {
            "重新对标"
        }, if (z || currentState(state).canRun && !currentState(state).loading) {
            true
        } else {
            false
        },
        function
    )
}

@Composable
fun BenchmarkContent(
    state: State<BenchmarkViewModel.State>,
    list: List<String>,
    s: String?,
    function: () -> Unit,
    model: BenchmarkViewModel,
    state1: MutableState<Boolean>,
    inner: PaddingValues
) {
    LazyColumn(
        modifier = Modifier.padding(inner).fillMaxSize(),
        contentPadding = PaddingValues(start = DsSpace.margin, top = DsSpace.row, end = DsSpace.margin, bottom = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.page)
    ) {
        item {
            RosterSection(
                currentState(state).selected,
                currentState(state).outcome?.unmatchedNames ?: emptyList(),
                currentState(state).isStale,
                remember(list, state) { rosterToggleFn(list, state) },
                { setStateFlag(state1, true) }
            )
        }
        // The loading item shows only while there is no outcome. A rerun that already has an
        // outcome keeps showing it.
        if (currentState(state).loading && currentState(state).outcome == null) {
            item { loadingItem() }
        } else if (currentState(state).failure == null || currentState(state).outcome != null) {
            if (currentState(state).outcome != null) {
                val outcome = currentState(state).outcome!!
                // With no match, the radar, standalone cards and hard table are all replaced by
                // one no-match item.
                if (outcome.hasAnyMatch) {
                    item {
                        RadarSection(
                            outcome,
                            remember(list, state) { radarFilterFn(list, state) }
                        )
                    }
                    for (standaloneCard in outcome.standaloneCards) {
                        item {
                            StandaloneSection(
                                standaloneCard,
                                remember(list, state) { standaloneFilterFn(list, state) }
                            )
                        }
                    }
                    item {
                        HardTableSection(
                            outcome,
                            remember(list, state) { hardTableFilterFn(list, state) }
                        )
                    }
                } else {
                    item { noMatchItem() }
                }
            } else {
                item { idleItem() }
            }
        } else {
            val failure = currentState(state).failure!!
            item {
                FailureState(
                    failure.text,
                    if (!failure.upgradable) (if (failure.retryable) "重试" else null) else s,
                    if (failure.upgradable) function else remember(model) { failureRetryFn(model) }
                )
            }
        }
    }
}

private fun dismissAndInvoke(function: () -> Unit, state: MutableState<Boolean>) {
    // The flag is cleared before the callback runs, so the callback already sees it false.
    setStateFlag(state, false)
    function.invoke()
}
