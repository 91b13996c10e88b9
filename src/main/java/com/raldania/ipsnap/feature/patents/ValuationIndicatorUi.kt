package com.raldania.ipsnap.feature.patents

/** One valuation indicator: its title, score and dimension. */
internal data class ValuationIndicatorUi(val title: String, val score: Double, val dim: ValuationDim)
