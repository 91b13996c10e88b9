package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * Karşılaştırılacak kurum adlarını taşıyan istek gövdesi.
 */
@Serializable
data class EnterpriseBenchmarkRequest(
    val orgnames: List<String>,
)
