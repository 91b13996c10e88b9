package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Набор фильтров; каждая часть необязательна.
 */
@Serializable
data class ValueFilters(
    val overall: ValueFiltersOverall? = null,
    val legal: ValueFiltersLegal? = null,
    val economic: ValueFiltersEconomic? = null,
    val tech: ValueFiltersTech? = null,
)
