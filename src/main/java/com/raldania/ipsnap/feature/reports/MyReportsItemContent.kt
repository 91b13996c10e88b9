/*
 * Builds the list row at an index: ReportRow gets the report, its fetch flags and a remembered
 * open action that sets the shared title and then calls openReport.
 */
package com.raldania.ipsnap.feature.reports

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.raldania.ipsnap.generated.model.Report

// 报告列表中单个条目的内容；点击时记下标题并打开该报告。
private class MyReportsItemContent(
    private val items: List<Report>,
    private val viewModel: ReportsViewModel,
    private val ui: State<ReportsViewModel.State>,
    private val openingTitle: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val report = items[i]
        // Any fetch in progress marks every row busy; only the row with the matching id shows as
        // fetching.
        val fetching = ui.value.fetchingId != null
        val isFetching = ui.value.fetchingId == report.id
        val onOpen =
            remember(report, viewModel) {
                {
                    // A null or blank file name falls back to the default title.
                    openingTitle.value = report.fileName?.takeIf { it.isNotBlank() } ?: "报告.pdf"
                    viewModel.openReport(report.id)
                }
            }
        ReportRow(
            report = report,
            busy = fetching,
            fetchingThis = isFetching,
            onOpen = onOpen
        )
    }
}
