package com.raldania.ipsnap.feature.discovery

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.raldania.ipsnap.generated.model.NodeTechMixLevel

// Text button that hides the dialog driven by the given flag.
@Composable
private fun DismissTextButton(visible: MutableState<Boolean>, content: @Composable RowScope.() -> Unit) {
    // The lambda is remembered, so recomposition reuses it instead of creating a new one.
    TextButton(onClick = remember { { visible.value = false } }, content = content)
}

private fun onSubscribeNoteDismissed(model: NodeDashboardViewModel, rail: MutableState<MemberGateKind?>) {
    rail.value = null
    model.clearSubscribeNote()
}

private fun techSubscribeTarget(axis: String, code: String, label: String): TechSubscribeTarget? {
    // A blank code cannot be subscribed to.
    if (code.isBlank()) return null
    // The "tech" axis maps to the IPC scheme, and any unrecognised axis yields no target.
    val tax = when (axis) { "nec" -> "nec"; "cpc" -> "cpc"; "tech" -> "ipc"; "strnew" -> "strnew"; else -> return null }
    val depth = techDepth(tax, code)
    // A blank label falls back to the code itself.
    val name = label.ifBlank { code }
    val hint = if (tax == "strnew") "赛道 · 战新${if (depth >= 2) "大类" else "门类"} $code；📏 战新分类仅中国库有" else "技术 · ${techLevelLabel(tax, depth)} $code 及其下级；范围为中国专利"
    return TechSubscribeTarget(name, tax, code, depth, hint)
}

// Hierarchy level of a classification code, derived from its shape.
private fun techDepth(tax: String, code: String): Int = when (tax) {
    "cpc", "ipc" -> if (code.contains("/")) 4 else when (code.length) {
        // For CPC and IPC, a code containing "/" is always depth 4; otherwise a single character
        // is depth 1, two or three are depth 2, and longer is depth 3.
        1 -> 1
        in 2..3 -> 2
        else -> 3
    }
    "nec" -> when (code.length) { 1 -> 1; 3 -> 2; 4 -> 3; else -> 4 }
    else -> if ("." in code) 2 else 1
}

private fun techLevelLabel(tax: String, depth: Int): String {
    val pre = when (tax) { "ipc" -> "IPC "; "cpc" -> "CPC "; else -> "国民经济" }
    val lvl = if (tax == "nec") when (depth) { 1 -> "门类"; 2 -> "大类"; 3 -> "中类"; else -> "主分类" }
    else when (depth) { 1 -> "部"; 2 -> "大类"; 3 -> "小类"; else -> "组" }
    return "$pre$lvl"
}

// Placeholder node data, scaled deterministically by a hash of the seed.
private fun sampleNode(seed: String): NodeUi {
    var h = 17
    // Masking to 16 bits keeps h between 0 and 65535, so it never goes negative and the remainder
    // below stays in 0..119.
    for (c in seed) h = (h * 31 + c.code) and 0xFFFF
    // grow spans 0.5 to about 1.99; for example, h % 120 = 40 gives 40 / 80.0 + 0.5 = 1.0.
    val grow = (h % 120) / 80.0 + 0.5
    // With grow 1.0, base is 3,560,000, and each mix slice count is base times its share,
    // truncated.
    val base = (356 * grow * 10000).toInt()
    fun mix(items: List<Pair<String, Double>>) = items.map { (l, s) -> NodeSlice(l, s, (base * s).toInt()) }
    val yearly = listOf("2018" to 24.1, "2019" to 27.9, "2020" to 33.6, "2021" to 42.8,
        "2022" to 51.4, "2023" to 49.2, "2024" to 56.7, "2025" to 63.5)
        .map { (y, n) -> y to (n * grow * 10000).toLong() }
    return NodeUi(
        publicationCount = base,
        yearlyPublications = yearly,
        techMix = mix(listOf("电极 H01M 4" to 0.34, "二次电池 H01M 10" to 0.31,
            "燃料电池 H01M 8" to 0.14, "隔膜与封装 H01M 50" to 0.12, "其他" to 0.09)),
        geoMix = mix(listOf("广东" to 0.26, "江苏" to 0.17, "北京" to 0.12, "浙江" to 0.10, "其他" to 0.35)),
        applicantMix = mix(listOf("企业" to 0.71, "院校" to 0.16, "科研单位" to 0.08, "个人" to 0.05)),
        statusMix = mix(listOf("有效" to 0.58, "在审" to 0.24, "失效" to 0.18)),
        topApplicants = listOf(
            NodeSlice("华为技术", 1.00, (46800 * grow).toInt()), NodeSlice("宁德时代", 0.69, (32400 * grow).toInt()),
            NodeSlice("比亚迪", 0.56, (26100 * grow).toInt()), NodeSlice("京东方", 0.42, (19700 * grow).toInt()),
            NodeSlice("中兴通讯", 0.33, (15300 * grow).toInt()),
        ),
        secondaryIpc = mix(listOf("新能源" to 0.41, "新材料" to 0.22, "高端装备" to 0.14,
            "节能环保" to 0.11, "其他" to 0.12)),
        techMixLevel = NodeTechMixLevel.group,
        null,
        null,
        null,
    )
}
