// 待接入的导航注册(构建不含此文件,见 src-excludes.txt)。
// 下列 gated<...> 注册行原在 AppNavHost.kt 的 AppNavHostContent(NavHost 构建块内),其目标页面尚未建成;
// 页面建成后把对应行连同其 xxxContent 辅助函数移回 AppNavHostContent(tab 页替换其 Placeholder 注册),
// 全部移回后删除本文件。
package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.DiscoveryLocate
import com.raldania.ipsnap.core.Session

/** AppNavHostContent 中待移回的注册行;参数与 AppNavHostContent 同名。 */
private fun NavGraphBuilder.pendingDestinations(
    controller: NavHostController,
    session: Session,
    prefs: AppPrefs,
    onAppearanceChange: (String) -> Unit,
    locate: DiscoveryLocate,
) {
}

/**
 * Each entry below adapts one destination: it reads its route arguments and turns the screen's
 * callbacks into navigation, with back always popping the stack.
 */
