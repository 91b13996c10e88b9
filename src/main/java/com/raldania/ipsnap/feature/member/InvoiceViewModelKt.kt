/*
 * Validators used by State: each trims its input, returns a prompt when it is empty, then checks a
 * regex, and null means valid.
 */
@file:JvmName("InvoiceViewModelKt")

package com.raldania.ipsnap.feature.member

/** 税务号校验：非空 + 15–20 位字母数字（不区分大小写）。返回错误文案，合法返回 null。 */
internal fun validateTaxNo(raw: String): String? {
    val s = raw.trim()
    if (s.isEmpty()) return "请输入纳税人识别号"
    // Uppercasing first means lowercase letters pass; a 14-character value fails.
    return if (s.uppercase().matches(Regex("^[A-Z0-9]{15,20}$"))) null else "请输入正确的纳税人识别号（15-20位字符或数字）"
}

/** 手机号：非空 + 11 位格式（1[3-9]）。 */
internal fun validatePhone(raw: String): String? {
    val s = raw.trim()
    if (s.isEmpty()) return "请输入手机号"
    // Needs 11 digits with a second digit of 3–9, so "12800000000" fails.
    return if (s.matches(Regex("^1[3-9]\\d{9}$"))) null else "请输入正确的手机号"
}

/** 邮箱：非空 + 基础结构校验。 */
internal fun validateEmail(raw: String): String? {
    val s = raw.trim()
    if (s.isEmpty()) return "请输入电子邮箱"
    return if (s.matches(Regex("^[\\w.-]+@[\\w.-]+\\.\\w+$"))) null else "请输入正确的电子邮箱"
}
