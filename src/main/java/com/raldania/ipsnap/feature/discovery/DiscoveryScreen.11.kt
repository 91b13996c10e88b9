package com.raldania.ipsnap.feature.discovery

import androidx.compose.animation.core.animate
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.Node
import com.raldania.ipsnap.feature.discovery.DiscoveryViewModel.State
import com.raldania.ipsnap.ui.theme.DsTheme
import kotlinx.coroutines.delay

/**
 * 地理面板：世界 / 中国省份两级地图与地区列表，附地区列表弹层与城市详情弹层。
 */
@Composable
private fun GeoPane(
    state: State,
    onLoadCities: (String, Boolean) -> Unit,
    onOpenNode: (Node) -> Unit,
    onMemberCenter: () -> Unit,
) {
    val colors = DsTheme.colors
    val ctx = LocalContext.current
    // 首次进入时依次加载世界与中国省份的形状
    var worldShapes by remember { mutableStateOf<List<GeoShape>>(emptyList()) }
    var chinaShapes by remember { mutableStateOf<List<GeoShape>>(emptyList()) }
    // World shapes are assigned before the province shapes start loading.
    LaunchedEffect(Unit) {
        worldShapes = GeoAssets.load(ctx, GeoLevel.WORLD)
        chinaShapes = GeoAssets.load(ctx, GeoLevel.CHINA_PROVINCES)
    }
    // Changing dbScope resets the level, camera, focus, flight and sheets to their defaults.
    var level by remember(state.dbScope) { mutableStateOf(GeoLevel.WORLD) }
    var camera by remember(state.dbScope) { mutableStateOf(geoHomeCamera(state.dbScope)) }
    var focus by remember(state.dbScope) { mutableStateOf<GeoFocus?>(null) }
    var flight by remember(state.dbScope) { mutableStateOf<GeoFlight?>(null) }
    // The counter survives scope changes and only grows, so every flight carries a new seq. A
    // repeated flight to the same target still acts as a new effect key.
    var flightSeq by remember { mutableStateOf(0) }
    // 地区列表弹层是否可见
    var sheetVisible by remember(state.dbScope) { mutableStateOf(false) }
    // 城市详情弹层的目标地区
    var pendingFocus by remember(state.dbScope) { mutableStateOf<GeoFocus?>(null) }

    // 提示 2.5s 后自动隐藏
    var hintVisible by remember { mutableStateOf(true) }
    LaunchedEffect(Unit) { delay(2500); hintVisible = false }

    val inChina = level == GeoLevel.CHINA_PROVINCES
    val shapes = if (inChina) chinaShapes else worldShapes
    val homeCamera = geoHomeCamera(state.dbScope)

    // 相机飞行：按 tween 在 0→1 间用 lerpTo 插值相机；有落地层级时切层级并清焦点，结束后清空 flight
    LaunchedEffect(flight) {
        val f = flight ?: return@LaunchedEffect
        // The start is captured once. A newer flight cancels this effect, and the next one starts
        // from wherever the camera stopped mid-flight.
        val start = camera
        animate(
            0f, 1f,
            initialVelocity = 0f,
            animationSpec = tween(durationMillis = f.durationMs, easing = FastOutSlowInEasing),
        ) { t, _ -> camera = start.lerpTo(f.target, t) }
        // This is reached only if the animation finishes uncancelled. A flight that is interrupted
        // never switches the level or clears the flight.
        f.landOn?.let { tgt ->
            level = tgt
            focus = null
        }
        // Clearing the flight restarts this effect with null, which returns at once.
        flight = null
    }

    // 发起一段新的相机飞行
    fun fly(target: GeoCamera, durationMs: Int, landOn: GeoLevel?) {
        flightSeq += 1
        flight = GeoFlight(seq = flightSeq, target = target, durationMs = durationMs, landOn = landOn)
    }

    val geoData = state.geo
    val raw = if (inChina) geoData?.provinces else geoData?.countries
    // 当前层级的节点，名称换成展示名
    val nodes = remember(level, geoData, worldShapes, chinaShapes) {
        (raw ?: emptyList()).map { it.copy(name = geoDisplayName(it.code, it.name, shapes, inChina)) }
    }
    // 地区列表只列计数大于 0 的节点
    val visibleNodes = remember(level, geoData, worldShapes, chinaShapes) {
        (raw ?: emptyList())
            .map { it.copy(name = geoDisplayName(it.code, it.name, shapes, false)) }
            .filter { it.count > 0 }
    }
    val countByCode = remember(nodes) { nodes.associate { it.code to it.count } }
    // 已有地理数据但当前层级没有节点
    val showEmpty = state.geo != null && nodes.isEmpty()

    // 选中地区：设焦点并飞到该地区的范围
    fun pick(code: String) {
        focus = GeoFocus(code, nodes.find { it.code == code }?.name ?: code)
        // Without a loaded shape the focus is still set, but the camera does not move.
        val sh = shapes.find { it.code == code } ?: return
        fly(GeoCamera.fitting(sh.minLon, sh.minLat, sh.maxLon, sh.maxLat, 0.75), 600, null)
    }

    // 定位请求：切到对应层级、设焦点，并飞到该地区的范围
    val locateCode = state.locateCode
    // Keying on shapes matters. When the level is switched below, shapes change on the next
    // composition, and this effect reruns to find the shape in the new layer. It also reruns once
    // the shapes finish loading.
    LaunchedEffect(locateCode, state.dbScope, shapes) {
        if (locateCode == null) return@LaunchedEffect
        // The lookup uses state.nodes, not the current layer's nodes.
        val node = state.nodes.find { it.code == locateCode } ?: return@LaunchedEffect
        val targetLevel = if (state.dbScope.isChina) GeoLevel.CHINA_PROVINCES else GeoLevel.WORLD
        if (level != targetLevel) level = targetLevel
        // 焦点先定，相机再飞
        focus = GeoFocus(node.code, node.name ?: node.code)
        val sh = shapes.find { it.code == locateCode } ?: return@LaunchedEffect
        fly(GeoCamera.fitting(sh.minLon, sh.minLat, sh.maxLon, sh.maxLat, 0.75), 600, null)
    }

    val fk = focus
    val modifier = Modifier.fillMaxSize()
    LazyColumn(modifier = modifier) {
        geoListContent(
            focus = fk,
            inChina = inChina,
            state = state,
            shapes = shapes,
            countByCode = countByCode,
            nodes = nodes,
            camera = camera,
            homeCamera = homeCamera,
            colors = colors,
            hintVisible = hintVisible,
            showEmpty = showEmpty,
            onCameraChange = { camera = it },
            onLevelChange = { level = it },
            onPick = { pick(it) },
            onOpenSheet = { sheetVisible = true },
            onOpenCities = { pendingFocus = it },
            onOpenNode = onOpenNode,
        )
    }
    // 地区列表弹层：选中后关闭弹层并定位到该地区
    if (sheetVisible) {
        GeoRegionListSheet(
            inChina = inChina,
            nodes = visibleNodes,
            onPick = { code ->
                sheetVisible = false
                pick(code)
            },
            onDismiss = { sheetVisible = false },
        )
    }
    // 城市详情弹层
    val pc = pendingFocus
    // pc is copied to a local so the smart cast to non-null holds.
    if (pc != null) {
        GeoCitySheet(pc.code, pc.name, state, onLoadCities, onMemberCenter) { pendingFocus = null }
    }
}
