/*
 * Keeps the benchmark screen's fixed composable content as single shared values that are reused on
 * every composition: two titles, list items for the loading, no-data and empty-selection states,
 * and three picker section headers.
 */
package com.raldania.ipsnap.feature.enterprise

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The [BenchmarkScreen] slot content lambdas, held as `@Composable` singletons.
 */
@Suppress("ktlint:standard:function-naming", "ktlint:standard:property-naming")
internal object ComposableSingletonsBenchmarkScreen {

    val `lambda-1`: @Composable () -> Unit = @Composable {
        Text("战力对标", style = MaterialTheme.typography.titleMedium)
    }

    /**
     * The LazyItemScope receiver lets this serve directly as lazy-list item content, though the
     * body uses nothing from that scope.
     */
    val `lambda-2`: @Composable LazyItemScope.() -> Unit = @Composable {
        LoadingState()
    }

    /**
     * No-data message; its text says entities match only by exact full name, so abbreviations find
     * nothing.
     */
    val `lambda-3`: @Composable LazyItemScope.() -> Unit = @Composable {
        CenterState(
            "这几家都没有评估数据",
            "暂未收录它们的科创评估记录。换成规模更大的主体，或核对主体全称（按全称精确匹配，简称查不到）。",
        )
    }

    val `lambda-4`: @Composable LazyItemScope.() -> Unit = @Composable {
        CenterState("选 2–5 家主体开始对标", "从盯防名单、搜索或历史里挑。主体名要全称 —— 不支持模糊匹配。")
    }

    val `lambda-5`: @Composable () -> Unit = @Composable {
        Text("选择参赛主体", style = MaterialTheme.typography.titleMedium)
    }

    /**
     * Differs from the next two only in the header title.
     */
    val `lambda-6`: @Composable LazyItemScope.() -> Unit = @Composable {
        PickerHeader("搜索结果")
    }

    val `lambda-7`: @Composable LazyItemScope.() -> Unit = @Composable {
        PickerHeader("盯防名单")
    }

    val `lambda-8`: @Composable LazyItemScope.() -> Unit = @Composable {
        PickerHeader("搜索历史")
    }
}
