package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * @param field openFDA field searched
 * @param buckets openFDA `count`-endpoint buckets
 */
@Serializable

data class FdaFacet (

    /* openFDA field searched */
    @SerialName(value = "field") @Required val `field`: kotlin.String,

    @SerialName(value = "label") @Required val label: kotlin.String,

    /* openFDA `count`-endpoint buckets */
    @SerialName(value = "buckets") @Required val buckets: kotlin.collections.List<JudgmentLegacyResultDistributionInner>

) {


}
