/*
 * Holds fixed composable lambdas as fields of a singleton object, so each is created once when the
 * object initialises and the same instance is returned on every access. Lambdas with a
 * LazyItemScope receiver can only be invoked inside a lazy list item. The plain ones fit ordinary
 * composable slots.
 */
package com.raldania.ipsnap.feature.patents

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.shimmer

/**
 * Shared composable lambdas of the valuation screen: title, shimmer loading block,
 * empty states and the locked element grid.
 */
@Suppress("UnusedReceiverParameter")
internal object ComposableSingletons {
    internal val lambda340688666: @Composable () -> Unit = @Composable {
        Text(text = "专利评估", style = MaterialTheme.typography.titleMedium)
    }

    // Loading placeholder: header and radar filled with placeholder data under a shimmer.
    internal val lambda1132147824: @Composable LazyItemScope.() -> Unit = @Composable {
        Column(
            modifier = Modifier.fillMaxWidth().shimmer(),
            verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
        ) {
            // Header and radar share placeholderValuation, so both skeleton blocks show consistent
            // placeholder figures under the shimmer.
            HeaderBlock(placeholderValuation, true, {})
            RadarBlock(placeholderValuation, placeholderIndicators, true)
        }
    }

    /**
     * Since the receiver is LazyItemScope, this empty state can only be emitted from inside a lazy
     * list item.
     */
    internal val lambda563224745: @Composable LazyItemScope.() -> Unit = @Composable {
        EmptyState(icon = R.drawable.ic_pie, title = "暂无评估数据")
    }

    internal val lambda429023689: @Composable () -> Unit = @Composable {
        EvalBlockHeader(title = "高价值专利要素")
        // The argument 5 sets how many locked entries the grid receives beneath the block header.
        GridMetricRows(items = lockedItems(5))
    }

    internal val lambda1959871626: @Composable LazyItemScope.() -> Unit = @Composable {
        EmptyState(icon = R.drawable.ic_bank, title = "暂无转化推荐企业")
    }

    /**
     * The body is empty, so any slot given this lambda renders nothing.
     */
    internal val lambda1452120647: @Composable () -> Unit = @Composable {
    }
}
