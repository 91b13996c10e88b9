/*
 * Keeps the detail screen's fixed composable pieces as single shared instances: two lazy-list
 * group titles, a row-scoped confirmation label and a message for a failed follow.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsEnterpriseDetailScreen {

    val `lambda-1`: @Composable LazyItemScope.() -> Unit = @Composable {
        GroupTitle("分析")
    }

    val `lambda-2`: @Composable LazyItemScope.() -> Unit = @Composable {
        GroupTitle("专利")
    }

    /**
     * The RowScope receiver fits a content slot whose children are laid out in a Row.
     */
    val `lambda-3`: @Composable RowScope.() -> Unit = @Composable {
        Text("好")
    }

    val `lambda-4`: @Composable () -> Unit = @Composable {
        Text("关注没成功")
    }
}
