package com.raldania.ipsnap.feature.reports

import com.raldania.ipsnap.generated.model.Report

// 按下标取出报告并计算其 key。
private class ReportKeyAt(private val key: (Report) -> Any, private val items: List<Report>) :
    (Int) -> Any { override fun invoke(i: Int): Any = key(items[i]) }
