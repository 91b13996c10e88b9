/*
 * Holds an organisation's patent query over a date range, with paging defaults and optional type
 * and status filters, for kotlinx.serialization; propertySize is encoded under the key "size".
 */
package com.raldania.ipsnap.generated.model

@kotlinx.serialization.Serializable
data class EnterprisePatentsRequest(
    val orgname: String,
    val startDate: String,
    val endDate: String,
    val from: Int? = 0,
    @kotlinx.serialization.SerialName("size")
    val propertySize: Int? = 20,
    val publicType: PublicType? = null,
    val statusCodes: List<String>? = null
) {

    /**
     * Each constant encodes as its digit string, "1" to "4", not its Kotlin name.
     */
    @kotlinx.serialization.Serializable
    enum class PublicType(val value: String) {
        @kotlinx.serialization.SerialName("1")
        _1("1"),
        @kotlinx.serialization.SerialName("2")
        _2("2"),
        @kotlinx.serialization.SerialName("3")
        _3("3"),
        @kotlinx.serialization.SerialName("4")
        _4("4")
    }
}
