/*
 * Names the four dimensions that a valuation indicator is scored under.
 */
package com.raldania.ipsnap.feature.patents

internal enum class ValuationDim { TECHNICAL, ECONOMIC, LEGAL, OTHER }
