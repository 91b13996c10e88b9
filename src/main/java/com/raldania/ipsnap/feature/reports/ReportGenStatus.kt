/*
 * Holds three plain states with no fields or behavior of their own.
 */
package com.raldania.ipsnap.feature.reports

/** 报告的本地生成态。 */
enum class ReportGenStatus {
    READY,

    GENERATING,

    FAILED,
}
