/*
 * Each value is built once when the object initializes and emits only a constant Text. The second
 * value runs in a RowScope, as button content does.
 */
package com.raldania.ipsnap.feature.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** ClaimScreen 复用的两段固定文本 Composable 单例。 */
object ComposableSingletonsClaimScreenKt {
    internal val claimCompletedText: @Composable () -> Unit = {
        Text("\u8ba4\u9886\u5b8c\u6210")
    }

    internal val okButtonContent: @Composable RowScope.() -> Unit = {
        Text("\u597d")
    }
}
