package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Оценка по одной оси.
 */
@Serializable
data class ValuationDimension(
    /** Номер оси; может отсутствовать. */
    val axis: Double?,
    /** Отображаемое имя. */
    val title: String,
    /** Балл оси. */
    val score: Double,
    /** Пояснения к оценке. */
    val notes: List<String>,
)
