/*
 * Animates the pager to page i and suspends until the animation ends, so callers must run it
 * inside a coroutine.
 */
package com.raldania.ipsnap.feature.watch

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToPage(pager: PagerState, i: Int) {
    pager.animateScrollToPage(i)
}
