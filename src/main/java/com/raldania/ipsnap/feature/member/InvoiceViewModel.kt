/*
 * Keeps the invoice form in one immutable State exposed as a StateFlow, where each setter replaces
 * a single field through copy. State computes field errors and overall validity on every read,
 * using the top-level validators. submit takes a snapshot and checks for an in-flight request, a
 * blank orderId and invalid fields. It then sets submitting and calls api.createInvoice in
 * viewModelScope, and the result becomes either succeeded or errorText.
 */
package com.raldania.ipsnap.feature.member

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.InvoiceCreate
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// 发票抬头 ViewModel —— 字段联动校验 + 提交开票申请。

class InvoiceViewModel @Inject constructor(
    private val api: ApiClient,
) : ViewModel() {

    /**
     * headerType and taxType stay plain strings and are matched against InvoiceCreate enum values
     * only in submit.
     */
    data class State(
        val headerType: String = "personal",
        val taxType: String = "ordinary",
        val title: String = "",
        val taxNo: String = "",
        val phone: String = "",
        val email: String = "",
        val submitting: Boolean = false,
        val errorText: String? = null,
        val succeeded: Boolean = false,
    ) {
        /**
         * Only the exact string "enterprise" counts, so any other header type is validated as
         * personal.
         */
        val isEnterprise: Boolean get() = headerType == "enterprise"

        // 字段级校验：返回错误文案，合法返回 null。
        val titleError: String? get() = if (title.isBlank()) "请输入发票抬头" else null

        // 仅企业抬头校验税号，按 15–20 位字母数字校验。
        val taxNoError: String? get() = if (isEnterprise) validateTaxNo(taxNo) else null

        val phoneError: String? get() = validatePhone(phone)

        val emailError: String? get() = validateEmail(email)

        /**
         * Re-runs all four validators on each access, since nothing is cached.
         */
        val isValid: Boolean
            get() = titleError == null &&
                taxNoError == null &&
                phoneError == null &&
                emailError == null
    }

    private val _state = MutableStateFlow(State())
    val state = _state.asStateFlow()

    fun reset() {
        _state.value = State()
    }

    fun setHeaderType(value: String) {
        _state.update {
            // Re-selecting the current type returns the same instance, so an entered taxNo
            // survives.
            if (it.headerType == value) return@update it
            // Going back to personal clears taxNo and forces ordinary tax type, while switching to
            // enterprise keeps every other field.
            if (value == "personal") {
                it.copy(headerType = value, taxType = "ordinary", taxNo = "")
            } else {
                it.copy(headerType = value)
            }
        }
    }

    fun setTaxType(value: String) = _state.update { it.copy(taxType = value) }

    fun setTitle(v: String) = _state.update { it.copy(title = v) }

    fun setTaxNo(v: String) = _state.update { it.copy(taxNo = v) }

    fun setPhone(v: String) = _state.update { it.copy(phone = v) }

    fun setEmail(v: String) = _state.update { it.copy(email = v) }

    /** 投递发票申请。orderId 为空则给出错误提示，校验未通过则不提交。 */
    fun submit(orderId: String) {
        // The request is built from this snapshot, so edits made after this point are not sent.
        val s = _state.value
        if (s.submitting) return
        if (orderId.isBlank()) {
            // Only errorText changes, and submitting stays false.
            _state.update { it.copy(errorText = "订单号无效或缺失，无法开发票") }
            return
        }
        // Invalid input returns without any message, because the field error getters already
        // expose the reasons.
        if (!s.isValid) return

        // Clears an earlier failure message before the new attempt.
        _state.update { it.copy(submitting = true, errorText = null) }
        viewModelScope.launch {
            runCatching {
                // Unmatched type strings fall back to personal and ordinary, and a tax number is
                // sent only for enterprise, with blank becoming null.
                api.createInvoice(
                    InvoiceCreate(
                        orderId,
                        InvoiceCreate.InvoiceType.entries.firstOrNull { it.value == s.headerType }
                            ?: InvoiceCreate.InvoiceType.personal,
                        s.title.trim(),
                        s.email.trim(),
                        InvoiceCreate.TaxType.entries.firstOrNull { it.value == s.taxType }
                            ?: InvoiceCreate.TaxType.ordinary,
                        if (s.isEnterprise) s.taxNo.trim().takeIf { it.isNotBlank() } else null,
                        s.phone.trim().takeIf { it.isNotBlank() },
                    ),
                )
            }.onSuccess {
                // succeeded stays true until reset replaces the state.
                _state.update { it.copy(submitting = false, succeeded = true) }
            }.onFailure { e ->
                _state.update { it.copy(submitting = false, errorText = ErrorText.of(e)) }
            }
        }
    }
}
