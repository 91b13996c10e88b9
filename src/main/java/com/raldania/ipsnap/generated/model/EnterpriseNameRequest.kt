/*
 * Serializable request carrying one required organization name, encoded under the key orgname.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EnterpriseNameRequest(@SerialName("orgname")
    val orgname: String)
