package com.raldania.ipsnap.feature.discovery

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

// Map item of the geo pane: the choropleth map, its chrome buttons and the gesture hint.
@Composable
private fun LazyItemScope.geoPaneMapItem(
    nodes: List<DiscoveryViewModel.Node>,
    counts: Map<String, Int>,
    flightState: MutableState<GeoFlight?>,
    cameraState: MutableState<GeoCamera>,
    focusState: MutableState<GeoFocus?>,
    isProvince: Boolean,
    provinces: List<String>,
    levelState: MutableState<GeoLevel>,
    selectedState: MutableState<GeoFocus?>,
    levelIndexState: MutableState<Int>,
    levelIndexHoverState: MutableState<Int?>,
    homeCamera: GeoCamera,
    listOpenState: MutableState<Boolean>,
    hintShownState: MutableState<Boolean>,
    colors: DsColors,
) {
    Box(Modifier.fillMaxWidth()) {
        ChoroplethMap(
            readLevel(levelState),
            nodes,
            counts,
            readCamera(cameraState),
            remember(flightState, cameraState) {
                { c: GeoCamera ->
                    // A manual camera move cancels any running flight.
                    writeFlight(flightState, null)
                    writeCamera(cameraState, c)
                }
            },
            Modifier.fillMaxWidth().aspectRatio(4f / 3f),
            readFocus(focusState)?.code,
            remember(focusState, isProvince, provinces, nodes, flightState) {
                { code: String?, _: String? ->
                    if (code == null) {
                        // A tap that hits no region clears only the focus; the selection and the
                        // level index keep their values.
                        setFocus(focusState, null)
                    } else {
                        // The second callback argument is ignored. A region hit goes through pick,
                        // which is handed the focus, selection, level index, hover and flight
                        // states together.
                        pick(isProvince, provinces, nodes, focusState, selectedState, levelIndexState, flightState, levelIndexHoverState, code)
                    }
                }
            },
        )
        Row(
            Modifier.fillMaxWidth().padding(DsSpace.block),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            // The province level always offers the way back to the world. The world level shows
            // the home button only once the camera has left homeCamera, so the unmoved home view
            // has no left button.
            if (isProvince) {
                MapChromeButton(
                    "返回世界",
                    R.drawable.ic_arrow_back,
                    remember(levelState, focusState, flightState, homeCamera) {
                        { flyHome(homeCamera, levelState, focusState, levelIndexState, flightState) }
                    },
                )
            } else if (!readCamera(cameraState).isNear(homeCamera)) {
                MapChromeButton(
                    "回到主视图",
                    R.drawable.ic_target,
                    remember(levelState, focusState, flightState, homeCamera) {
                        { flyHome(homeCamera, levelState, focusState, levelIndexState, flightState) }
                    },
                )
            }
            // The weighted spacer keeps the list button at the trailing edge whether or not a left
            // button is shown.
            Spacer(Modifier.weight(1f))
            MapChromeButton(
                "列表",
                R.drawable.ic_list_alt,
                remember(listOpenState) { { setListOpen(listOpenState, true) } },
            )
        }
        // The hint shows only while its flag is set and nothing is focused. Choosing a region
        // fades it out over 400 ms, and clearing the focus fades it back in over 300 ms.
        AnimatedVisibility(
            visible = readHintShown(hintShownState) && readFocus(focusState) == null,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = DsSpace.block),
            enter = fadeIn(tween(300)),
            exit = fadeOut(tween(400)),
        ) {
            Text(
                if (isProvince) "点选省份看数据" else "拖拽平移，捏合缩放，点中国进省级",
                color = colors.ink3,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun LazyItemScope.geoPaneReadoutItem(
    nodes: List<DiscoveryViewModel.Node>,
    isProvince: Boolean,
    counts: Map<String, Int>,
    onNodeClick: (DiscoveryViewModel.Node) -> Unit,
    focusState: MutableState<GeoFocus?>,
) {
    GeoReadout(nodes, isProvince, readFocus(focusState), counts, onNodeClick)
}

/**
 * This writes the selection only and leaves focusState as it is.
 */
private fun onFocusClick(focus: GeoFocus, selectedState: MutableState<GeoFocus?>) {
    selectFocus(selectedState, focus)
}
