/*
 * Models one patentee's name, type, country and location as a kotlinx.serialization data class
 * whose fields are all nullable strings.
 */
package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * With default Json settings, every key must appear in the input because no property declares a
 * default value, though a key may carry null.
 */
@Serializable
data class PatentCnPatenteeInfo(
    /** 专利权人名称 */
    val patenteeInfoName: String?,
    /** 专利权人类型 */
    val patenteeInfoType: String?,
    /** 专利权人国家地区代码 */
    val patenteeInfoCountry: String?,
    /** 专利权人-省代码 */
    val province: String?,
    /** 专利权人-市代码 */
    val city: String?,
    /** 专利权人-县代码 */
    val county: String?,
    /** 专利权人-街道 */
    val street: String?,
    /** 专利权人-产业园区 */
    val industrialZone: String?,
    /** 专利权人-经度 */
    val longitude: String?,
    /** 专利权人-纬度 */
    val latitude: String?,
)
