/*
 * Shows one domain preset name at a time from the view model's items, switching every 5 seconds
 * with a slide-up and fade, or a clickable placeholder hint when there are none. The timer effect
 * only bumps an index counter, and the shown item is that counter modulo the list size, so the
 * counter never has to wrap. Tapping a word passes its code and name to onPick; tapping the
 * placeholder calls onEmptyTap.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.clickable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.generated.model.DomainPreset
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlinx.coroutines.delay

/**
 * "大家都在搜" 热词条：单条淡灰词每 5s 循环切换；无预设时显示可点击的占位提示。
 */
@Composable
fun DomainHotWord(
    onPick: (code: String, name: String) -> Unit,
    onEmptyTap: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DomainPresetsViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    val items by viewModel.items.collectAsStateWithLifecycle()
    var idx by remember { mutableIntStateOf(0) }

    // Keyed on the size, so the timer restarts when the list length changes; idx is not reset, so
    // the display resumes at idx modulo the new size. With fewer than two items, no timer runs.
    LaunchedEffect(items.size) {
        if (items.size < 2) return@LaunchedEffect
        delay(5_000)
        while (true) {
            idx += 1
            delay(5_000)
        }
    }

    // For example, 3 items and idx 7 give index 1. An empty list uses index 0, so getOrNull yields
    // null and the placeholder shows, with no modulo by zero.
    val current = items.getOrNull(if (items.isNotEmpty()) idx % items.size else 0)

    if (current == null) {
        Text(
            text = "搜技术领域、分类号、地区",
            style = MaterialTheme.typography.bodyMedium,
            color = c.ink3,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = modifier.clickable(onClick = onEmptyTap),
        )
    } else {
        // 新词自下方滑入、旧词向上滑出
        AnimatedContent(
            targetState = current,
            transitionSpec = {
                slideInVertically { it } + fadeIn() togetherWith
                    slideOutVertically { -it } + fadeOut()
            },
            label = "domainHotWord",
            modifier = modifier,
        ) { preset ->
            Text(
                text = preset.name,
                style = MaterialTheme.typography.bodyMedium,
                color = c.ink3,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.clickable { onPick(preset.code, preset.name) },
            )
        }
    }
}
