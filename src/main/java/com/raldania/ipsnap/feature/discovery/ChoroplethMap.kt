/*
 * Draws a zoomable choropleth map on a Compose Canvas and turns touches into camera changes and
 * region picks. Values are grouped into bands by `geoBands`, and each band picks a colour from the
 * `MapInk` ramp. Drawing happens in layers: background, graticule and edge ticks, then region
 * fills under a geographic transform, then screen-space dots for tiny regions, and the selection
 * overlay last. Gestures never change the camera themselves. They build a new `GeoCamera` and pass
 * it to `onCamera`, so the map only moves when the caller passes that camera back in.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldania.ipsnap.ui.theme.DsDarkColors
import com.raldania.ipsnap.ui.theme.LocalDsColors
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max

/**
 * Shape code with special handling throughout: drawn only as a dashed outline, never filled or
 * dotted, left out of tap snapping, and reported as a blank tap when hit.
 */
private const val JIU_DUAN_LINE = "JD"

// 南北回归线，与赤道一同画在主线上。
private val MAJOR_PARALLELS = doubleArrayOf(23.44, -23.44)

/**
 * Picks the dark palette only when the current colour set is the same instance as `DsDarkColors`;
 * any other colour set gets the light palette.
 */
@Composable
private fun currentMapInk(): MapInk {
  val c = LocalDsColors.current
  return if (c === DsDarkColors) MapInk.Dark else MapInk.Light
}

/**
 * 通用分级统计地图。
 *
 * 色阶按数据自适应（[geoBands]），无数值的区域取无数据底色。手势：
 *  - 拖动平移、双指缩放并平移（以双指中心为锚）。
 *  - 轻点辖区：回调 onPick(代码, 名称)；点 JD 当作空白轻点（取消选中）。
 *  - 轻点离散小岛附近：吸附到距中心 22dp 内最近的小圆标。
 *
 * 相机由外部持有（[camera] / [onCamera]），手势编辑后经 clamped 再上报。
 */
@Composable
fun ChoroplethMap(
  level: GeoLevel,
  shapes: List<GeoShape>,
  values: Map<String, Int>,
  camera: GeoCamera,
  onCamera: (GeoCamera) -> Unit,
  modifier: Modifier = Modifier,
  selected: String? = null,
  onPick: (code: String?, name: String?) -> Unit,
) {
  // Used as a key for `onDraw`, so a theme switch rebuilds the draw lambda.
  val ink = currentMapInk()

  val textMeasurer = rememberTextMeasurer()

  // 手势回调读取最新值，避免过期闭包。
  val onPickState = rememberUpdatedState(onPick)
  val cameraState = rememberUpdatedState(camera)
  val onCameraState = rememberUpdatedState(onCamera)
  // Bands are recomputed only when the `values` map changes; a code missing from the result means
  // the region has no data.
  val bands = remember(values) { geoBands(values) }
  val clip = modifier.clipToBounds()
  // The state holders stay the same across recompositions, so in practice only a new `shapes` list
  // rebuilds the tap handler; the camera and callback are read through `.value` at tap time.
  val tapBlock = remember(cameraState, shapes, onPickState) {
    PointerInputEventHandler {
      detectTapGestures { offset ->
        val w = size.width.toFloat()
        val h = size.height.toFloat()
        // Ignores taps that arrive before the layout has a size, because a projection needs a
        // non-zero width and height.
        if (w <= 0f || h <= 0f) return@detectTapGestures
        val proj = GeoProjection(cameraState.value.viewport(w, h), w, h)
        val hit = hitTest(
          shapes = shapes,
          proj = proj,
          pos = offset,
          tinyPx = 6.dp.toPx(),
          slopPx = 22.dp.toPx(),
        )
        // A hit on the JD shape becomes a null code, so `onPick(null, null)` clears the selection
        // just as a tap on empty sea does. The name comes from the first shape with the same code.
        val code = hit.takeUnless { it == JIU_DUAN_LINE }
        onPickState.value(code, code?.let { c -> shapes.firstOrNull { it.code == c }?.name })
      }
    }
  }
  // The detector restarts when `level`, `shapes` or the handler changes.
  val gestureBlock = clip.pointerInput(level, shapes, tapBlock)

  // 拖动平移 + 双指缩放并平移。
  val transformBlock = remember(cameraState, onCameraState) {
    PointerInputEventHandler {
      detectTransformGestures(
        onGesture = { centroid, pan, zoom, _ ->
          val w = size.width.toFloat()
          val h = size.height.toFloat()
          if (w <= 0f || h <= 0f) return@detectTransformGestures
          var next = cameraState.value
          if (zoom != 1f) {
            // 以双指中心为锚缩放。
            next = next.zoomed(
              centroid.x / w,
              centroid.y / h,
              zoom,
              (h / w).toDouble(),
            )
          }
          if (pan != Offset.Zero) {
            next = next.panned(pan.x, pan.y, w)
          }
          onCameraState.value(next.clamped())
        },
      )
    }
  }
  // Taps and transforms run as two separate `pointerInput` handlers chained after `clipToBounds`.
  val gesture = gestureBlock.pointerInput(level, transformBlock)

  // `camera` is read directly here, not through state, because it is one of the keys: any camera
  // change builds a new lambda.
  val onDraw = remember<DrawScope.() -> Unit>(ink, shapes, camera, selected, bands, textMeasurer, level) {
    draw@{
      drawRect(color = ink.canvas)
      val w = size.width
      val h = size.height
      if (shapes.isEmpty() || w <= 0f || h <= 0f) return@draw

      val proj = GeoProjection(camera.viewport(w, h), w, h)
      val scale = proj.scale
      if (!scale.isFinite() || scale <= 0f) return@draw
      // The visible lon/lat box comes from inverting the canvas corners: y grows downward, so the
      // bottom edge (y = h) gives `minLat` and the top gives `maxLat`.
      val vp = GeoViewport(
        minLon = proj.lon(0f).toDouble(),
        minLat = proj.lat(h).toDouble(),
        maxLon = proj.lon(w).toDouble(),
        maxLat = proj.lat(0f).toDouble(),
      )
      val step = gridStep(camera.zoom)
      drawGraticule(proj, vp, step, ink)
      drawEdgeTicks(proj, vp, step, ink)

      val sel = selected?.let { c -> shapes.firstOrNull { it.code == c } }
      // While a region is selected, every other layer is drawn at 0.45 alpha; the selection itself
      // is drawn last at full strength.
      val fillAlpha = if (sel != null) 0.45f else 1f
      val tinyDp = 6.dp.toPx()

      // 在经纬坐标变换下绘制国界与各辖区的填色、描边。
      withTransform({
        translate(proj.offsetX, proj.offsetY)
        scale(scale, scale, Offset.Zero)
      }) {
        // Province outlines are first stroked 2dp wide. The fills drawn afterwards cover the inner
        // half of each stroke, so shared borders are hidden and mostly the outer edge stays
        // visible. This pass skips neither the selected shape nor shapes outside the viewport.
        if (level == GeoLevel.CHINA_PROVINCES) {
          val aggStroke = Stroke(width = 2.dp.toPx() / scale)
          for (shape in shapes) {
            if (shape.code == JIU_DUAN_LINE) continue
            drawPath(shape.geoPath, ink.nationalBorder, style = aggStroke, alpha = fillAlpha)
          }
        }
        for (shape in shapes) {
          // The selected shape is skipped here; `drawSelection` paints it later.
          if (shape.code == selected) continue
          // Bounding-box culling against the visible viewport.
          if (!shape.intersects(vp.minLon, vp.minLat, vp.maxLon, vp.maxLat)) continue
          if (shape.code == JIU_DUAN_LINE) {
            val dashLen = 3.dp.toPx() / scale
            drawPath(
              shape.geoPath,
              ink.nationalBorder,
              alpha = fillAlpha,
              style = Stroke(
                width = 0.8.dp.toPx() / scale,
                pathEffect = PathEffect.dashPathEffect(floatArrayOf(dashLen, dashLen)),
              ),
            )
            continue
          }
          // Tiny regions get no fill here; the loop below draws them as fixed-size dots.
          if (isTiny(shape, scale, tinyDp)) continue
          val band = bands[shape.code]
          drawPath(shape.geoPath, fillOf(band, ink), alpha = fillAlpha)
          // 描边：无数值、省级与其余层各取其色与线宽。
          val stroke = when {
            band == null -> ink.noDataStroke
            level == GeoLevel.CHINA_PROVINCES -> ink.provinceBorder
            else -> ink.canvas
          }
          val widthDp = if (level == GeoLevel.CHINA_PROVINCES) 0.6f else 0.5f
          drawPath(
            shape.geoPath,
            stroke,
            style = Stroke(width = widthDp.dp.toPx() / scale),
            alpha = fillAlpha,
          )
        }
      }

      // 缩小后仍不足 6dp 的辖区由屏幕空间补一个定径圆点。
      for (shape in shapes) {
        if (shape.code == selected) continue
        if (shape.code == JIU_DUAN_LINE || !isTiny(shape, scale, tinyDp)) continue
        if (!shape.intersects(vp.minLon, vp.minLat, vp.maxLon, vp.maxLat)) continue
        drawDot(centerOf(shape, proj), fillOf(bands[shape.code], ink), fillAlpha, ink)
      }

      sel?.let { drawSelection(it, bands[it.code], proj, scale, tinyDp, ink, textMeasurer) }
    }
  }

  Canvas(gesture, onDraw = onDraw)
}

/** 按档位取色阶颜色；无数值取无数据色。 */
private fun fillOf(band: Int?, ink: MapInk): Color =
  if (band != null) ink.ramp[band] else ink.noData

/**
 * Compares the larger of the lon and lat spans, in pixels, with the threshold. A span of 0.1° at
 * scale 40 is 4px, below 6dp (12px at density 2), so that shape counts as tiny.
 */
private fun isTiny(shape: GeoShape, scale: Float, tinyPx: Float): Boolean {
  val span = max(shape.maxLon - shape.minLon, shape.maxLat - shape.minLat)
  return span * scale < tinyPx
}

/**
 * Centre of the bounding box, not the area centroid.
 */
private fun centerOf(shape: GeoShape, proj: GeoProjection): Offset {
  val lon = (shape.minLon + shape.maxLon) / 2f
  val lat = (shape.minLat + shape.maxLat) / 2f
  return Offset(proj.x(lon.toDouble()), proj.y(lat.toDouble()))
}

/**
 * A filled 3dp disc with a 1dp ring in the canvas colour, which sets it apart from neighbouring
 * dots.
 */
private fun DrawScope.drawDot(center: Offset, fill: Color, alpha: Float, ink: MapInk) {
  val r = 3.dp.toPx()
  drawCircle(color = fill, radius = r, center = center, alpha = alpha)
  drawCircle(color = ink.canvas, radius = r, center = center, alpha = alpha, style = Stroke(width = 1.dp.toPx()))
}

/**
 * First, the first shape in list order whose geometry contains the tapped point wins, and that can
 * be JD. Otherwise the nearest tiny, non-JD shape centre within `slopPx` is chosen. Because the
 * test is strict `<`, a tie keeps the earlier shape. Example: islands at 10px and 18px with a 44px
 * slop give the first one.
 */
private fun hitTest(
  shapes: List<GeoShape>,
  proj: GeoProjection,
  pos: Offset,
  tinyPx: Float,
  slopPx: Float,
): String? {
  val geoLon = proj.lon(pos.x)
  val geoLat = proj.lat(pos.y)
  shapes.firstOrNull { it.contains(geoLon, geoLat) }?.let { return it.code }
  var snapCode: String? = null
  var best = Float.MAX_VALUE
  for (shape in shapes) {
    if (shape.code == JIU_DUAN_LINE) continue
    if (!isTiny(shape, proj.scale, tinyPx)) continue
    val center = centerOf(shape, proj)
    val dist = hypot((pos.x - center.x).toDouble(), (pos.y - center.y).toDouble()).toFloat()
    if (dist <= slopPx && dist < best) {
      best = dist
      snapCode = shape.code
    }
  }
  return snapCode
}

/** 经纬线网。步长由 [gridStep] 按缩放选；赤道与南北回归线画在主线上。 */
private fun DrawScope.drawGraticule(proj: GeoProjection, vp: GeoViewport, step: Double, ink: MapInk) {
  val minor = Path()
  val major = Path()
  val epsilon = 0.0001
  // Starts at the step multiple at or below the viewport edge and ends one step past it, so lines
  // reach both sides. With `minLon` -7 and step 5, the first line is at -10. The 400-iteration cap
  // bounds the loop.
  var lon = floor(vp.minLon / step) * step
  var iter = 0
  while (lon <= vp.maxLon + step && iter < 400) {
    iter++
    val x = proj.x(lon)
    // A 1px tolerance keeps lines that sit exactly on a canvas edge.
    if (x >= -1f && x <= size.width + 1f) {
      // `epsilon` absorbs drift from adding `step` again and again, so the line at 0 still lands
      // on the major path.
      val target = if (abs(lon) < epsilon) major else minor
      target.moveTo(x, 0f)
      target.lineTo(x, size.height)
    }
    lon += step
  }
  var lat = floor(vp.minLat / step) * step
  iter = 0
  while (lat <= vp.maxLat + step && iter < 400) {
    iter++
    val y = proj.y(lat)
    if (y >= -1f && y <= size.height + 1f) {
      val target = if (abs(lat) < epsilon) major else minor
      target.moveTo(0f, y)
      target.lineTo(size.width, y)
    }
    lat += step
  }
  // The tropics are added at any grid step, but only when they lie inside the visible latitude
  // range.
  for (parallel in MAJOR_PARALLELS) {
    if (parallel < vp.minLat || parallel > vp.maxLat) continue
    val y = proj.y(parallel)
    major.moveTo(0f, y)
    major.lineTo(size.width, y)
  }
  // Both paths share the same 0.5dp width and differ only in colour.
  val thin = Stroke(width = 0.5.dp.toPx())
  drawPath(minor, ink.gridMinor, style = thin)
  drawPath(major, ink.gridMajor, style = thin)
}

/** 画布边缘刻度：每个经纬刻度点在四边内缩 8dp 处各出一小段线头。 */
private fun DrawScope.drawEdgeTicks(proj: GeoProjection, vp: GeoViewport, step: Double, ink: MapInk) {
  val ticks = Path()
  val inset = 8.dp.toPx()
  val len = 4.dp.toPx()
  var lon = floor(vp.minLon / step) * step
  var iter = 0
  while (lon <= vp.maxLon + step && iter < 400) {
    iter++
    val x = proj.x(lon)
    // Ticks are placed only where they fall inside the 8dp inset. Each meridian gets a 4dp tick at
    // the top and at the bottom, and each parallel one at the left and at the right.
    if (x >= inset && x <= size.width - inset) {
      ticks.moveTo(x, inset); ticks.lineTo(x, inset + len)
      ticks.moveTo(x, size.height - inset - len); ticks.lineTo(x, size.height - inset)
    }
    lon += step
  }
  var lat = floor(vp.minLat / step) * step
  iter = 0
  while (lat <= vp.maxLat + step && iter < 400) {
    iter++
    val y = proj.y(lat)
    if (y >= inset && y <= size.height - inset) {
      ticks.moveTo(inset, y); ticks.lineTo(inset + len, y)
      ticks.moveTo(size.width - inset - len, y); ticks.lineTo(size.width - inset, y)
    }
    lat += step
  }
  drawPath(ticks, ink.gridMajor, style = Stroke(width = 0.5.dp.toPx()))
}

/**
 * 选区量测仪器。选中辖区以高一档色阶实心填充，描边外叠白色光晕，细小辖区改画圆点；
 * 外接矩形四角向外 6dp 各画一个 L 形角标，贯穿全图的细虚线十字（alpha 0.14）对准中心；
 * 辖区代码印在画布右缘、十字横线上方。
 */
private fun DrawScope.drawSelection(
  shape: GeoShape,
  band: Int?,
  proj: GeoProjection,
  scale: Float,
  tinyPx: Float,
  ink: MapInk,
  textMeasurer: TextMeasurer,
) {
  // The fill is one band above the region's own band; band 2 uses `ramp[3]`, and band 4 or higher
  // uses `topSelected`.
  val fill = when {
    band == null -> ink.noData
    band >= 4 -> ink.topSelected
    else -> ink.ramp[band + 1]
  }
  val tiny = isTiny(shape, scale, tinyPx)
  val center = centerOf(shape, proj)
  // A tiny region's bounding box is replaced by a 12dp square around its centre, so the corner
  // marks do not collapse.
  val bufferPx = if (tiny) 6.dp.toPx() else 0f
  val left = if (tiny) center.x - bufferPx else proj.x(shape.minLon.toDouble())
  val top = if (tiny) center.y - bufferPx else proj.y(shape.maxLat.toDouble())
  val right = if (tiny) center.x + bufferPx else proj.x(shape.maxLon.toDouble())
  val bottom = if (tiny) center.y + bufferPx else proj.y(shape.minLat.toDouble())

  // 填色并描边，外叠白色光晕；细小辖区改画圆点。
  val strokeWidth = 2.5.dp.toPx()
  val haloWidth = 1.5.dp.toPx()
  if (!tiny) {
    withTransform({
      translate(proj.offsetX, proj.offsetY)
      scale(scale, scale, Offset.Zero)
    }) {
      drawPath(shape.geoPath, fill)
      // The 2.5dp canvas-coloured stroke sits under the 1.5dp white halo, leaving a 0.5dp dark rim
      // on each side of it.
      drawPath(shape.geoPath, ink.canvas, style = Stroke(width = strokeWidth / scale))
      drawPath(shape.geoPath, Color.White, style = Stroke(width = haloWidth / scale), alpha = 0.85f)
    }
  } else {
    drawDot(center, fill, 1f, ink)
  }

  // 瞄准十字与量测角标。
  val crosshair = Path().apply {
    moveTo(0f, center.y); lineTo(size.width, center.y)
    moveTo(center.x, 0f); lineTo(center.x, size.height)
  }
  drawPath(
    path = crosshair,
    color = ink.instrument,
    alpha = 0.14f,
    style = Stroke(
      width = 0.5.dp.toPx(),
      pathEffect = PathEffect.dashPathEffect(floatArrayOf(3.dp.toPx(), 5.dp.toPx())),
    ),
  )
  val cb = 6.dp.toPx()
  val cl = 8.dp.toPx()
  // Corner marks sit 6dp outside the box, and each has two 8dp legs.
  val cl1 = left - cb; val ct = top - cb; val cr = right + cb; val cbt = bottom + cb
  val corner = Path().apply {
    moveTo(cl1, ct + cl); lineTo(cl1, ct); lineTo(cl1 + cl, ct)
    moveTo(cr - cl, ct); lineTo(cr, ct); lineTo(cr, ct + cl)
    moveTo(cr, cbt - cl); lineTo(cr, cbt); lineTo(cr - cl, cbt)
    moveTo(cl1 + cl, cbt); lineTo(cl1, cbt); lineTo(cl1, cbt - cl)
  }
  drawPath(corner, ink.instrument, alpha = 0.65f, style = Stroke(width = 1.dp.toPx()))

  // 辖区代码印在画布右缘、十字横线上方。
  val readout = textMeasurer.measure(
    text = shape.code,
    style = TextStyle(
      color = ink.instrument,
      fontSize = 10.sp,
      fontWeight = FontWeight.Medium,
      fontFamily = FontFamily.Monospace,
    ),
  )
  // The text is right-aligned 8dp from the canvas edge, with its bottom 9dp above the crosshair
  // line.
  val tx = size.width - 8.dp.toPx() - readout.size.width
  val ty = center.y - 9.dp.toPx() - readout.size.height
  drawText(readout, color = ink.instrument, topLeft = Offset(tx, ty), alpha = 0.5f)
}

/** 经纬线间隔随缩放分三档：15 度、5 度、1 度。 */
private fun gridStep(zoom: Double): Double = when {
  zoom < 2.0 -> 15.0
  zoom < 3.5 -> 5.0
  else -> 1.0
}
