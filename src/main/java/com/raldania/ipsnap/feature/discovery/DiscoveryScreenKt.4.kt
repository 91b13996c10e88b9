/*
 * Renders the discovery screen's geographic pane as a lazy list: a map card, a ranking, status
 * notes, and then either a city drill-down entry or an axis-top card. The map's level, camera,
 * focus and pending flight are remembered state owned here. Map picks go through pick, which
 * focuses a region, flies to a country's bounds or starts the flight into the China province
 * layer. Flights reach GeoMapCard as a sequence-tagged GeoFlight value, and camera changes come
 * back through onCameraChange.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsSpace

@Composable
private fun GeoPane(
    state: DiscoveryViewModel.State,
    nodes: List<DiscoveryViewModel.Node>,
    valueByCode: Map<String, Long>,
    shapes: List<GeoShape>,
    inProvinces: Boolean,
    layerEmpty: Boolean,
    homeCamera: GeoCamera,
    colors: DsColors,
    onOpenCode: (String) -> Unit,
) {
    var worldShapes by remember { mutableStateOf<List<GeoShape>>(emptyList()) }
    var chinaShapes by remember { mutableStateOf<List<GeoShape>>(emptyList()) }
    val ctx = LocalContext.current
    // Keyed on Unit, so both shape sets load once while this composable stays in composition.
    // Until they arrive the lists stay empty, and flyIntoChina returns without flying.
    LaunchedEffect(Unit) {
        worldShapes = GeoAssets.load(ctx, GeoLevel.WORLD)
        chinaShapes = GeoAssets.load(ctx, GeoLevel.CHINA_PROVINCES)
    }
    var level by remember { mutableStateOf(GeoLevel.WORLD) }
    var camera by remember { mutableStateOf(homeCamera) }
    var focus by remember { mutableStateOf<GeoFocus?>(null) }
    var pendingFlight by remember { mutableStateOf<GeoFlight?>(null) }
    // Bumped on every flight so that repeated requests for the same target still produce a new flight.
    var flightSeq by remember { mutableStateOf(0) }
    var interacting by remember { mutableStateOf(false) }
    var cityFocus by remember { mutableStateOf<GeoFocus?>(null) }
    var rankingExpanded by remember { mutableStateOf(false) }

    // Only records the request for GeoMapCard to consume. flyIntoChina is the only caller that
    // passes a target level; the home flight and country flights pass null.
    fun fly(target: GeoCamera, durationMs: Int, targetLevel: GeoLevel?) {
        flightSeq += 1
        pendingFlight = GeoFlight(target, durationMs, targetLevel, flightSeq)
    }

    // Level and focus reset at once, before the flight starts, so the map card switches back to
    // world shapes right away.
    fun flyHome() {
        level = GeoLevel.WORLD
        focus = null
        fly(homeCamera, 800, null)
    }

    fun flyIntoChina() {
        if (chinaShapes.isEmpty()) return
        val fit = GeoCamera.fitting(chinaShapes, 0.75, 0.04)
        // Center slightly south of the fitted bounds.
        fly(fit.copy(centerLat = fit.centerLat - 2.0), 800, GeoLevel.CHINA_PROVINCES)
    }

    // Prefers the name carried by a node with the same code. If no node matches, it falls back to
    // geoDisplayName over the pane's shapes.
    fun focusOf(code: String): GeoFocus {
        val name = nodes.firstOrNull { it.code == code }?.name
            ?: geoDisplayName(code, null, shapes, inProvinces)
        return GeoFocus(code, name)
    }

    // In the province layer a pick only sets focus. At world level, CN leads into the province
    // flight without setting focus. Any other code sets focus and, if a world shape with that code
    // exists, flies to its bounding box in 600 ms. A code with no shape still gets focus but
    // leaves the camera in place.
    fun pick(code: String) {
        if (inProvinces) {
            focus = focusOf(code)
            return
        }
        if (code == "CN") {
            flyIntoChina()
            return
        }
        focus = focusOf(code)
        val shape = worldShapes.firstOrNull { it.code == code }
        if (shape != null) {
            fly(GeoCamera.fitting(shape.minLon, shape.minLat, shape.maxLon, shape.maxLat, 0.75), 600, null)
        }
    }

    // Copied to a local val so the null check below can smart-cast, which a delegated var does not
    // allow.
    val currentFocus = focus
    LazyColumn {
        item {
            // The map's shapes follow the local level, while GeoRanking below uses the shapes
            // parameter instead.
            GeoMapCard(
                nodes = nodes,
                valueByCode = valueByCode,
                shapes = if (level == GeoLevel.WORLD) worldShapes else chinaShapes,
                level = level,
                inProvinces = inProvinces,
                camera = camera,
                onCameraChange = { camera = it },
                flight = pendingFlight,
                focus = focus,
                interacting = interacting,
                onInteractingChange = { interacting = it },
                colors = colors,
                onPick = { pick(it) },
                onHome = { flyHome() },
            )
        }
        item {
            GeoRanking(
                shapes = shapes,
                inProvinces = inProvinces,
                valueByCode = valueByCode,
                onOpen = onOpenCode,
                expanded = rankingExpanded,
                onExpandedChange = { rankingExpanded = it },
            )
        }
        item {
            Column(
                Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.snug),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                // The amber notice names the scope title and says whether the province layer or
                // the country layer is the one with no figures.
                if (layerEmpty) {
                    Text(
                        "「" + state.dbScope.title + "」档" +
                            (if (inProvinces) "的省级量" else "的国别量") +
                            "还没灌，地图这一层暂时是空的 —— 不拿中国档的数顶替。预计算逐小时分片刷，过一阵再来。",
                        color = colors.amber,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // A null or blank note renders nothing.
                state.note?.takeIf { it.isNotBlank() }?.let { note ->
                    Text(note, color = colors.ink3, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // When a focus is set, the axis-top card is hidden. Without a focus, the card appears only
        // if the overview has a non-empty axisTop list.
        if (currentFocus != null) {
            // The city drill-down entry is offered only in the province layer and never for the
            // code JD.
            if (inProvinces && currentFocus.code != "JD") {
                item {
                    CityDrillEntry { cityFocus = currentFocus }
                }
            }
        } else {
            state.overview?.takeIf { it.axisTop.isNotEmpty() }?.let { response ->
                item {
                    AxisTopCard(response, onOpenCode, state, inProvinces)
                }
            }
        }
    }
}
