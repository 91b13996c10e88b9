package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * OpenAPI: AiToolDescriptor
 */
@Serializable
data class AiToolDescriptor(
    /** 도구 이름 */
    val name: String,
    /** 도구 설명 */
    val description: String,
    /** 인증이 필요한 도구인지 여부 */
    val requiresAuth: Boolean,
    /** 필요한 권한. 없으면 null */
    val permission: String?,
    /** 과금 분류. none = 과금 없음 */
    @Contextual
    val meterCategory: AiToolMeterCategory,
    /** 실행 결과가 meter 정보를 함께 담는지 여부 */
    val resultCarriesMeta: Boolean,
    val backedBy: AiToolBackedBy,
    /** 매개변수 정의를 자유 형식 JSON 으로 보관 */
    @Contextual
    val parameters: Map<String, JsonElement>
)
