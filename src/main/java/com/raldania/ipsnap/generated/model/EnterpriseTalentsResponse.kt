package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * HR/岗位发明人查询
 */
@Serializable
data class EnterpriseTalentsResponse(
    val talents: List<EnterpriseTalent>,
)
