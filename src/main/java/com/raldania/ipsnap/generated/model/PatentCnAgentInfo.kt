package com.raldania.ipsnap.generated.model

import kotlinx.serialization.Serializable

/**
 * 国内代理人信息
 *
 * @param name 代理人名字
 * @param country 国家
 * @param province 省份
 * @param city 城市
 * @param county 区县
 * @param street 道路
 * @param address 详细地址
 */
@Serializable
public data class PatentCnAgentInfo(
  public val name: String?,
  public val country: String?,
  public val province: String?,
  public val city: String?,
  public val county: String?,
  public val street: String?,
  public val address: String?,
)
