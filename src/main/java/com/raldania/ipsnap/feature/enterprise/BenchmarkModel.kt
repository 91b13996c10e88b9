/*
 * Converts an enterprise benchmark response into radar series, standalone metric cards and a
 * hard-metric matrix. contractValues serializes each item's hard and radar objects to JSON and
 * flattens their numeric fields into one key→Double map. compile builds that map once per orgname
 * and hands it to benchmarkCells for every standalone dimension and hard metric. Radar axes go
 * through BenchmarkScale.normalized, and cell text goes through BenchmarkScale.display, which
 * shares the one-decimal HALF_UP formatter with cny.
 */
package com.raldania.ipsnap.feature.enterprise

import com.raldania.ipsnap.core.CnNumber
import com.raldania.ipsnap.generated.model.BenchmarkDimension
import com.raldania.ipsnap.generated.model.BenchmarkHardMetrics
import com.raldania.ipsnap.generated.model.BenchmarkItem
import com.raldania.ipsnap.generated.model.BenchmarkMetric
import com.raldania.ipsnap.generated.model.BenchmarkRadar
import com.raldania.ipsnap.generated.model.BenchmarkScale
import com.raldania.ipsnap.generated.model.EnterpriseBenchmarkResponse
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull

/**
 * 竞对对标 — 量纲归一化 + 雷达/卡片/矩阵数据层(纯函数)。
 *
 * `hard`/`radar` 两段合并成一个键值对 → 展示/归一化用 scale 单位;
 * 卡片判定:best/worst 按方向,至少 2 个有值且最优≠最差时才标记;
 * 雷达:仅非 standalone 维度,组织缺维记 0 并列入 missing。
 */
const val BENCHMARK_MIN_ORGS = 2
const val BENCHMARK_MAX_ORGS = 5

/**
 * Rounds half up to one decimal, so 12.25 formats as "12.3".
 */
private val oneDecimal = DecimalFormat("0.0", DecimalFormatSymbols(Locale.CHINA)).apply { roundingMode = RoundingMode.HALF_UP }

/** 量纲 → 归一化 0–1。rank / count / currency_cny → null(不进归一化)。 */
fun BenchmarkScale.normalized(value: Double): Double? = when (this) {
    BenchmarkScale.count -> null
    // A score of 85 becomes 0.85, and 130 is clamped to 1.0.
    BenchmarkScale.score_0_100 -> (value / 100.0).coerceIn(0.0, 1.0)
    BenchmarkScale.ratio_0_1 -> value.coerceIn(0.0, 1.0)
    // Scales that map to null here, count included, still appear on the radar as 0 in compile, but
    // they are not added to missingAxes.
    BenchmarkScale.rank, BenchmarkScale.currency_cny -> null
}

/** 量纲 → 单元格展示文本。 */
fun BenchmarkScale.display(value: Double): String = when (this) {
    BenchmarkScale.score_0_100 -> oneDecimal.format(value)
    // Stored as a fraction, so 0.1234 shows as "12.3%".
    BenchmarkScale.ratio_0_1 -> oneDecimal.format(value * 100) + "%"
    // The rank is rounded to a whole place, so 2.6 shows as "第 3".
    BenchmarkScale.rank -> "第 ${value.roundToInt()}"
    BenchmarkScale.count -> CnNumber.exact(value.roundToLong())
    BenchmarkScale.currency_cny -> cny(value)
}

private fun cny(v: Double): String = when {
    // 150000000 shows as "1.5 亿" and 35000 as "3.5 万". Amounts below 10000 are rounded to a whole
    // number.
    v >= 1e8 -> oneDecimal.format(v / 1e8) + " 亿"
    v >= 1e4 -> oneDecimal.format(v / 1e4) + " 万"
    else -> CnNumber.exact(v.roundToLong())
}

// ─────────── Layer 1 — 契约 hard∪radar → key→Double ───────────

private val contractJson = Json { explicitNulls = false }

/** 解一项的 hard/radar 对象 → 合并键值对(仅数值字段)。 */
fun BenchmarkItem.contractValues(): Map<String, Double> =
    numbers(contractJson.encodeToJsonElement(BenchmarkHardMetrics.serializer(), hard)) +
        numbers(contractJson.encodeToJsonElement(BenchmarkRadar.serializer(), radar))

/**
 * A non-object element yields an empty map, and null or non-numeric fields are dropped. In
 * contractValues the radar map is added second, so its value wins on a key clash.
 */
private fun numbers(element: JsonElement): Map<String, Double> =
    if (element !is JsonObject) emptyMap() else element.mapNotNull { (k, v) -> (v as? JsonPrimitive)?.doubleOrNull?.let { k to it } }.toMap()

// ─────────── Layer 2 — 列表 → 雷达 series + 卡片 + 矩阵 ───────────

fun EnterpriseBenchmarkResponse.radarDimensions(): List<BenchmarkDimension> = dimensions.filterNot { it.standalone }
fun EnterpriseBenchmarkResponse.standaloneDimensions(): List<BenchmarkDimension> = dimensions.filter { it.standalone }

fun EnterpriseBenchmarkResponse.compile(columnOrder: List<String>): BenchmarkOutcome {
    // Keyed by orgname, so if two items share a name, the later item's values win.
    val values = items.associate { it.orgname to it.contractValues() }
    // 组织在列序中的下标(未找到按 0)
    val colorIndex = { name: String -> columnOrder.indexOf(name).coerceAtLeast(0) }
    val radarDims = radarDimensions()

    // Only matched items get a radar series. Unmatched ones are listed in unmatchedNames.
    val series = items.filter { it.matched }.map { item ->
        val vals = values[item.orgname].orEmpty()
        // Collects the labels of axes that have no value for this organization.
        val missing = mutableListOf<String>()
        BenchmarkRadarSeries(
            orgname = item.orgname,
            axes = radarDims.map { d ->
                val raw = vals[d.key]
                // An absent key is plotted as 0 and recorded as missing. A present value whose
                // scale does not normalize is also plotted as 0 but is not recorded.
                if (raw == null) { missing += d.label; d.label to 0.0 }
                else d.label to (d.scale.normalized(raw) ?: 0.0)
            },
            missingAxes = missing,
        )
    }

    // Unmatched items get no radar series, but they still get cells in the cards and rows, because
    // benchmarkCells receives every item.
    return BenchmarkOutcome(
        items = items,
        unmatchedNames = items.filterNot { it.matched }.map { it.orgname },
        hasAnyMatch = items.any { it.matched },
        radarAxisLabels = radarDims.map { it.label },
        radarSeries = series,
        standaloneCards = standaloneDimensions().map { d ->
            BenchmarkStandaloneCard(d.key, d.label, d.scale, benchmarkCells(items, values, d.key, d.scale, d.higherIsBetter))
        },
        hardRows = metrics.map { m ->
            BenchmarkRow(m.key, m.label, m.scale, m.higherIsBetter, benchmarkCells(items, values, m.key, m.scale, m.higherIsBetter))
        },
    )
}

/** 逐组织格 + best/worst(有值数 ≥ 2 且最优≠最差时才标记;best=方向上最优) */
fun benchmarkCells(
    items: List<BenchmarkItem>,
    values: Map<String, Map<String, Double>>,
    key: String,
    scale: BenchmarkScale,
    higherIsBetter: Boolean,
): List<BenchmarkCell> {
    // Every item keeps its cell even without a value, so each row lines up with the item order.
    val withVal = items.map { it.orgname to values[it.orgname]?.get(key) }
    val present = withVal.mapNotNull { it.second }
    val best = if (higherIsBetter) present.maxOrNull() else present.minOrNull()
    val worst = if (higherIsBetter) present.minOrNull() else present.maxOrNull()
    // With higherIsBetter and values [3, 5, 5], both 5s are marked best and the 3 worst. Values
    // [4, 4], or a single value, mark nothing.
    val cmp = present.size >= BENCHMARK_MIN_ORGS && best != worst
    return withVal.map { (name, v) ->
        BenchmarkCell(
            orgname = name,
            value = v,
            text = v?.let { scale.display(it) },
            isBest = cmp && v != null && v == best,
            isWorst = cmp && v != null && v == worst,
        )
    }
}
