/*
 * Suspends until the pager finishes an animated scroll to the given page.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.pager.PagerState

suspend fun animatePagerToPage(pager: PagerState, page: Int) {
    pager.animateScrollToPage(page)
}
