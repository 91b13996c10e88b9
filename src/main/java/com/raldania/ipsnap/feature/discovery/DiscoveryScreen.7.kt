package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsColors

// Search menu helpers for the discovery screen: state toggles for the menu and the
// membership prompt, and the composable that builds the scope items with their click handling.

private fun readMenuExpanded(state: MutableState<Boolean>): Boolean = state.value
private fun setMenuExpanded(state: MutableState<Boolean>, expanded: Boolean) {
    state.value = expanded
}

private fun readMembershipPrompt(state: MutableState<Boolean>): Boolean = state.value
private fun setMembershipPrompt(state: MutableState<Boolean>, shown: Boolean) {
    state.value = shown
}

@Composable
private fun ColumnScope.ScopeMenuItems(
    hasMembership: Boolean,
    onScopeSelected: (DiscoveryViewModel.DbScope) -> Unit,
    colors: DsColors,
    menuExpanded: MutableState<Boolean>,
    showMembershipPrompt: MutableState<Boolean>,
    selectedScope: DiscoveryViewModel.DbScope,
) {
    DiscoveryViewModel.DbScope.entries.forEach { scope ->
        val needsMembership = !scope.isChina && !hasMembership
        // Cached per scope, so the same onClick lambda is reused across recompositions until
        // membership, the callback or the scope changes.
        val onClick =
            remember(needsMembership, onScopeSelected, scope) {
                {
                    onScopeMenuItemClick(
                        needsMembership = needsMembership,
                        onScopeSelected = onScopeSelected,
                        scope = scope,
                        menuExpanded = menuExpanded,
                        showMembershipPrompt = showMembershipPrompt,
                    )
                }
            }
        DropdownMenuItem(
            text = { Text(
                scope.title,
                color = if (needsMembership) colors.ink3 else colors.ink,
            ) },
            onClick = onClick,
            trailingIcon = {
                when {
                    // The check is tested first, so a selected scope shows the check even when it
                    // would also be locked.
                    scope == selectedScope -> Icon(
                        painterResource(R.drawable.ic_check_circle),
                        contentDescription = "当前",
                        tint = colors.ph,
                        modifier = Modifier.size(18.dp),
                    )

                    needsMembership -> Icon(
                        painterResource(R.drawable.ic_lock_doc),
                        contentDescription = "需要会员",
                        tint = colors.ink3,
                        modifier = Modifier.size(18.dp),
                    )
                }
            },
        )
    }
}

private fun onScopeMenuItemClick(
    needsMembership: Boolean,
    onScopeSelected: (DiscoveryViewModel.DbScope) -> Unit,
    scope: DiscoveryViewModel.DbScope,
    menuExpanded: MutableState<Boolean>,
    showMembershipPrompt: MutableState<Boolean>,
) {
    // The menu closes on both paths, so the prompt never appears over an open menu.
    setMenuExpanded(menuExpanded, false)
    if (needsMembership) setMembershipPrompt(showMembershipPrompt, true)
    else onScopeSelected(scope)
}

private fun onMembershipPromptDismissed(
    onDismiss: () -> Unit,
    showMembershipPrompt: MutableState<Boolean>,
) {
    // The flag is cleared before the callback runs, so the prompt is hidden even if onDismiss
    // throws.
    setMembershipPrompt(showMembershipPrompt, false)
    onDismiss()
}
