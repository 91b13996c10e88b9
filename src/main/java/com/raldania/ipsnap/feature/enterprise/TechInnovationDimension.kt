/*
 * Five fixed axes, each pairing its label with an avgBaseline value, in declared ordinal order.
 */
package com.raldania.ipsnap.feature.enterprise

/**
 * 科技创新力的 5 个维度，各带轴标签与平均参考值 avgBaseline。
 */
enum class TechInnovationDimension(val label: String, val avgBaseline: Double) {
    RESULT("科创成果力", 23.0),
    QUALITY("专利质量力", 37.0),
    GROWTH("持续增长力", 49.0),
    TRANSFORM("创新转化力", 9.0),
    TALENT("人才建设力", 19.0),
}
