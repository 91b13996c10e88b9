/*
 * Models one openFDA module reply: the scope searched, whether data is available, the facets
 * found, a Reason code and a note, all decoded from JSON by kotlinx.serialization.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Required
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable

data class FdaModuleResponse (

    @SerialName(value = "scope") @Required val scope: FdaScope,

    @SerialName(value = "available") @Required val available: kotlin.Boolean,

    @SerialName(value = "facets") @Required val facets: kotlin.collections.List<FdaFacet>,

    @SerialName(value = "reason") @Required val reason: FdaModuleResponse.Reason,

    @SerialName(value = "note") @Required val note: kotlin.String

) {


    /**
     * Values: has_data,no_data_in_scope,no_permission,upstream_error
     */
    @Serializable

    enum class Reason(val value: kotlin.String) {
    @SerialName(value = "has_data") has_data("has_data"),
    @SerialName(value = "no_data_in_scope") no_data_in_scope("no_data_in_scope"),
    @SerialName(value = "no_permission") no_permission("no_permission"),
    @SerialName(value = "upstream_error") upstream_error("upstream_error");
    }

}
