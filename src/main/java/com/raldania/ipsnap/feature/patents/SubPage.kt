package com.raldania.ipsnap.feature.patents

import com.raldania.ipsnap.generated.model.CodeLabel
import com.raldania.ipsnap.generated.model.SearchFieldSpec

/**
 * One level of the in-panel navigation stack inside the list filter sheet (root + its drill-downs).
 */
internal sealed interface SubPage {
    data object Root : SubPage
    /**
     * Lists the options of one target. Its groups and current selection come from that target.
     */
    data class Pick(val target: PickTarget) : SubPage
    /** The page of a single search field, described by [spec]. */
    data class Field(val spec: SearchFieldSpec) : SubPage
    /** A class-code drill-down along [path]. */
    data class Classes(val path: List<CodeLabel>) : SubPage
}
