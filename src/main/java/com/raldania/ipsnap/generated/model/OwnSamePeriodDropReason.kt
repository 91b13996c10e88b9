package com.raldania.ipsnap.generated.model

/**
 * Why the own-entity comparison was left out of page 1. The app does not read it, so the wire
 * value is kept as a plain string.
 */
typealias OwnSamePeriodDropReason = String
