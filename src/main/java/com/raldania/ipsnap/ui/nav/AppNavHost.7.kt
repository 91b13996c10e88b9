package com.raldania.ipsnap.ui.nav

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.AuthGate
import com.raldania.ipsnap.ui.theme.DsSize
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme

/**
 * Circular raised button for the AI tab; the caller supplies the selection state.
 */
@Composable
private fun AiTabButton(
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    FloatingActionButton(
        onClick = onClick,
        modifier =
            modifier
                .size(DsSize.aiTab)
                .semantics {
                    // Tab semantics with a selected state let accessibility services announce this
                    // round button as a tab in the bar, not as a plain action.
                    selected = isSelected
                    role = Role.Tab
                },
        shape = CircleShape,
        containerColor = colors.ph,
        contentColor = colors.onPh,
        elevation = FloatingActionButtonDefaults.elevation(DsSize.aiTabLift),
    ) {
        Text(text = "AI")
    }
}

/** 占位界面：在内容区居中显示标题与提示。 */
@Composable
private fun Placeholder(
    title: String,
    hint: String,
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(DsSpace.margin),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(DsSpace.row),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = title,
                color = DsTheme.colors.ink,
                style = MaterialTheme.typography.titleLarge,
            )
            // A fixed second line is always appended below the caller's hint.
            Text(
                text = "$hint\n尚未复刻",
                color = DsTheme.colors.ink3,
                style = MaterialTheme.typography.bodySmall,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** 当前目的地及其所有上级导航图（沿 parent 向上）。 */
private val NavDestination.hierarchy: Sequence<NavDestination>
    get() = generateSequence(this) { it.parent }

/**
 * 注册路由 [T] 的目的地：当该路由需要登录时，内容被 [AuthGate] 包裹；
 * 否则直接渲染 [content]。
 */
private inline fun <reified T : Route> NavGraphBuilder.gated(
    session: Session,
    navController: NavHostController,
    noinline content: @Composable (NavBackStackEntry) -> Unit,
) {
    // The auth check runs on each entry's decoded route, so one destination type can be gated for
    // some argument values and open for others.
    composable<T> { entry ->
        if (entry.toRoute<T>().requiresAuth) {
            // The navigate callback is remembered per controller, so AuthGate gets the same lambda
            // across recompositions and a new one only when the controller changes.
            val onNavigate = remember(navController) { { route: Any -> navController.navigate(route) } }
            AuthGate(session, onNavigate) {
                content(entry)
            }
        } else {
            content(entry)
        }
    }
}
