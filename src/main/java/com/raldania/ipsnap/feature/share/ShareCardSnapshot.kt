/*
 * Gives the current date in the default time zone as yyyy-MM-dd, recomputed on each read.
 */
package com.raldania.ipsnap.feature.share

import java.time.LocalDate

object ShareCardSnapshot {
    val today: String
        get() = LocalDate.now().toString()
}
