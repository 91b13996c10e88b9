/*
 * Holds a lazy-list item lambda that ignores its Int argument and draws one news-row skeleton.
 */
package com.raldania.ipsnap.feature.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// 资讯列表骨架占位项（未捕获外部变量，编译为单例）。
internal object ComposableSingletonsNewsListScreen {
    val newsRowSkeletonItem: @Composable LazyItemScope.(Int) -> Unit = { NewsRowSkeleton() }
}
