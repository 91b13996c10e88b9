/*
 * Either the fetched file or a diagnostic string describing the failure.
 */
package com.raldania.ipsnap.feature.reports

import java.io.File

/** PDF 下载结果。 */
sealed interface PdfFetch {
  data class Ok(val file: File) : PdfFetch

  data class Fail(val diagnostic: String) : PdfFetch
}
