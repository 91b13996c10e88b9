package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.DsSearchField

/** Champ de recherche de base utilisé dans les sheets. */
@Composable
private fun SheetSearchField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
) {
    // Always fills the available width, whatever the length of the text or placeholder.
    DsSearchField(
        value = value,
        placeholder = placeholder,
        modifier = Modifier.fillMaxWidth(),
        onValueChange = onValueChange,
    )
}

/**
 * Reading value while composing subscribes the caller, so it recomposes whenever this state
 * changes.
 */
private fun discoveryState(state: State<DiscoveryViewModel.State>) = state.value
private fun sessionState(state: State<Session.State>) = state.value
private fun MutableState<String>.setText(value: String) { this.value = value }
/**
 * Swaps the whole list in one write, which is what notifies readers; changing the old list's
 * contents would not.
 */
private fun MutableState<List<GeoShape>>.setShapes(value: List<GeoShape>) { this.value = value }
private fun MutableState<List<GeoShape>>.setVisibleShapes(value: List<GeoShape>) { this.value = value }
private fun MutableState<GeoLevel>.setLevel(value: GeoLevel) { this.value = value }
private fun MutableState<GeoCamera>.setCamera(value: GeoCamera) { this.value = value }
private fun MutableState<GeoFocus?>.setFocus(value: GeoFocus?) { this.value = value }
private fun MutableState<GeoFlight>.setFlight(value: GeoFlight) { this.value = value }
private fun MutableState<GeoFocus?>.setFocusSelection(value: GeoFocus?) { this.value = value }
private fun MutableState<String>.setRegionQuery(value: String) { this.value = value }
private fun MutableState<String>.setCityQuery(value: String) { this.value = value }
