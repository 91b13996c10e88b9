/*
 * Describes an invoice-creation payload for kotlinx.serialization, where a missing taxType decodes
 * as ordinary while taxNo and companyPhone default to null.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class InvoiceCreate(
    val orderId: String,
    val invoiceType: InvoiceType,
    val title: String,
    val email: String,
    val taxType: TaxType? = TaxType.ordinary,
    val taxNo: String? = null,
    val companyPhone: String? = null
) {
    @Serializable
    enum class InvoiceType(val value: String) {
        /**
         * Each constant's SerialName matches its value string, so JSON text and value agree.
         */
        @SerialName("personal") personal("personal"),
        @SerialName("enterprise") enterprise("enterprise")
    }

    @Serializable
    enum class TaxType(val value: String) {
        @SerialName("ordinary") ordinary("ordinary"),
        @SerialName("special") special("special")
    }

}
