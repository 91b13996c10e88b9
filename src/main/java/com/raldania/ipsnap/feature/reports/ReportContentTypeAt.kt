/*
 * Adapts a per-report content-type function to an index lookup, reading items on each call.
 */
package com.raldania.ipsnap.feature.reports

import com.raldania.ipsnap.generated.model.Report

private class ReportContentTypeAt(private val contentType: (Report) -> Any?, private val items: List<Report>) :
    (Int) -> Any? { override fun invoke(i: Int): Any? = contentType(items[i]) }
