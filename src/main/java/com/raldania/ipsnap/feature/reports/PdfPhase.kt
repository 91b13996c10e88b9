/*
 * Rendering and Ready each carry the file with its PdfSource; Loading and Failed carry no data.
 */
package com.raldania.ipsnap.feature.reports

import java.io.File

/** 打开报告的状态：Loading、Rendering、Ready、Failed。 */
sealed interface PdfPhase {
  data object Loading : PdfPhase

  data class Rendering(val file: File, val source: PdfSource) : PdfPhase

  data class Ready(val file: File, val source: PdfSource) : PdfPhase

  data object Failed : PdfPhase
}
