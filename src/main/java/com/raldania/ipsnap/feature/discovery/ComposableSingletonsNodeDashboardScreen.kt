/*
 * Each dialog string is held as one shared composable lambda in a singleton object, so callers
 * reuse the same instance across compositions instead of building a new lambda each time.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Hoisted composable lambdas for the dialog titles, texts and button
// labels used by NodeDashboardScreen.
object ComposableSingletonsNodeDashboardScreen {
    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so these lambdas serve
     * as button labels.
     */
    val subscribeLabel: @Composable RowScope.() -> Unit = { Text("订阅") }
    val cancelLabel: @Composable RowScope.() -> Unit = { Text("取消") }
    /**
     * Lambdas without a receiver fit plain slots such as dialog titles and body texts.
     */
    val subscribeAfterLoginTitle: @Composable () -> Unit = { Text("登录后订阅") }
    val subscribeAfterLoginHint: @Composable () -> Unit = {
        Text("订阅这个范围需要先登录。登录后，范围内的新增与异动会进入你的动态。")
    }
    val loginLabel: @Composable RowScope.() -> Unit = { Text("去登录") }
    val laterLabel: @Composable RowScope.() -> Unit = { Text("暂不") }
    val subscribedLabel: @Composable () -> Unit = { Text("已订阅") }
    val alreadySubscribedHint: @Composable () -> Unit =
        { Text("这个范围已经在你的盯防名册里。移除订阅请到「关注 › 领域」。") }
    val gotItLabel: @Composable RowScope.() -> Unit = { Text("知道了") }
    val okLabel: @Composable RowScope.() -> Unit = { Text("好") }
}
