/*
 * Keeps the member-centre screen state in one immutable State, published as a StateFlow, and every
 * action replaces it through update with copy. Prices from api.tierPrices feed basePrice. A
 * verified invite code stores discount fields, which appliedOfferPrice applies on top of that
 * base, so displayPrice mixes the two. Verifying an invite and cancelling an order both need a
 * non-empty userId from the session. toast is a one-shot message that the UI must clear with
 * clearToast.
 */
package com.raldania.ipsnap.feature.member

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorKind
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.generated.model.Order
import com.raldania.ipsnap.generated.model.TierPrice
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.math.floor
import kotlin.math.max

/**
 * Turns a server error code from invite verification into a user message; null or any unknown code
 * gets the generic message.
 */
private fun inviteErrorText(error: String?): String = when (error) {
    "invalid_code" -> "该邀请码无效"
    "limit_exceeded_code" -> "该邀请码使用次数已达上限"
    "not_available_on_ios" -> "该优惠码暂不支持 iOS，请使用其它优惠码"
    else -> "该邀请码无效或已被使用"
}

/** 会员中心：价格 / 邀请码 / 订单 状态。 */
@HiltViewModel
class MemberViewModel @Inject constructor(
    private val api: ApiClient,
    private val payments: MemberPaymentApi,
    private val session: Session,
) : ViewModel() {

    /**
     * inviteCodeEnabled stays null until prices have loaded. The discount fields only count while
     * inviteValid is true.
     */
    data class State(
        val prices: List<TierPrice> = emptyList(),
        val loadingPrices: Boolean = false,
        val priceError: ErrorKind? = null,
        val selectedTier: String = SELLABLE_TIERS[0],
        val inviteCode: String = "",
        val inviteValid: Boolean = false,
        val inviteCodeId: String? = null,
        val verifyingCode: Boolean = false,
        val inviteCodeEnabled: Boolean? = null,
        val discountedTierCode: String? = null,
        val discountType: String? = null,
        val discountValue: Double? = null,
        val orders: List<Order> = emptyList(),
        val loadingOrders: Boolean = false,
        val ordersError: ErrorKind? = null,
        val ordersLoaded: Boolean = false,
        val toast: String? = null,
    )

    private val _state = MutableStateFlow(State())
    val state: StateFlow<State> = _state.asStateFlow()

    // ──────────────────── 价格 ────────────────────
    fun loadPrices() {
        /**
         * Setting the flag synchronously on the next line makes this guard drop repeat calls while
         * a load is in flight.
         */
        if (_state.value.loadingPrices) return
        _state.update { it.copy(loadingPrices = true, priceError = null) }
        viewModelScope.launch {
            runCatching { api.tierPrices() }
                .onSuccess { r ->
                    _state.update {
                        // When the server leaves out inviteCodeEnabled, the invite feature counts
                        // as enabled.
                        it.copy(
                            prices = r.items,
                            loadingPrices = false,
                            inviteCodeEnabled = r.inviteCodeEnabled ?: true,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update { it.copy(loadingPrices = false, priceError = ErrorText.classify(e)) }
                }
        }
    }

    /** preselectTier 优先；否则当前会员档为可购档时用它。 */
    fun applyPreselect(preselectTier: String?) {
        // For example, preselectTier "svip" is used directly. A preselect of "free" is ignored,
        // and a session tier of "vip" is used instead. If neither value is sellable, the return
        // leaves selectedTier unchanged.
        val tier = when {
            preselectTier != null && preselectTier in SELLABLE_TIERS -> preselectTier
            session.tier in SELLABLE_TIERS -> session.tier
            else -> return
        }
        _state.update { it.copy(selectedTier = tier) }
    }

    fun selectTier(tier: String) = _state.update { it.copy(selectedTier = tier) }

    /** 0 表示未找到。 */
    fun basePrice(tier: String): Double =
        priceRow(tier, "android")?.price ?: priceRow(tier, "default")?.price ?: 0.0

    /**
     * basePrice asks for the "android" row first and falls back to "default". Only yearly rows
     * match, and among duplicates the first one wins.
     */
    private fun priceRow(tier: String, platform: String) =
        _state.value.prices.firstOrNull {
            it.tierCode == tier && it.platform == platform && it.billingCycle == BILLING_CYCLE
        }

    /**
     * The offer price is used when one applies; otherwise the base price is shown.
     */
    fun displayPrice(tier: String): Double = appliedOfferPrice(tier) ?: basePrice(tier)

    fun displayPriceText(tier: String): String {
        val v = displayPrice(tier)
        // A missing price is 0 and shows as a dash, never as ¥0.
        if (v <= 0) return "—"
        // Whole values drop the decimals, so 198.0 shows as ¥198 while 198.5 shows as ¥198.50.
        // Locale.CHINA fixes '.' as the decimal mark.
        return if (v == floor(v)) "¥${v.toInt()}" else String.format(Locale.CHINA, "¥%.2f", v)
    }

    /**
     * Returns null unless the invite is valid and the base price is above zero. The discounted
     * tier must also match, where a null tier applies to every tier. For "percentage", the value
     * is a multiplier: base 198 with 0.8 gives 158.4, and any value of 1 or more is ignored. For
     * "fixed_amount", 198 minus 50 gives 148, and the result never goes below 0.
     */
    private fun appliedOfferPrice(tier: String): Double? {
        val s = _state.value
        if (!s.inviteValid) return null
        if (s.discountedTierCode != null && s.discountedTierCode != tier) return null
        val base = basePrice(tier)
        if (base <= 0) return null
        val v = s.discountValue ?: return null
        return when (s.discountType) {
            "percentage" -> if (v < 1) base * v else null
            "fixed_amount" -> max(0.0, base - v)
            else -> null
        }
    }

    // ──────────────────── 邀请码 ────────────────────
    fun setInviteCode(v: String) = _state.update { it.copy(inviteCode = v) }

    fun inviteAction() {
        // The same button verifies a new code or cancels the current one, depending on
        // inviteValid.
        if (_state.value.inviteValid) unbindInvite() else verifyInvite()
    }

    /**
     * The checks run in order: an empty code shows a toast, a verification already in flight is
     * ignored, and a missing login shows a toast. verifyingCode is set before launch so repeat
     * taps are dropped.
     */
    private fun verifyInvite() {
        val s = _state.value
        val code = s.inviteCode.trim()
        if (code.isEmpty()) { _state.update { it.copy(toast = "请先输入邀请码") }; return }
        if (s.verifyingCode) return
        val userId = session.state.value.snapshot?.userId?.takeIf { it.isNotEmpty() } ?: run {
            _state.update { it.copy(toast = "请先登录账号") }; return
        }
        _state.update { it.copy(verifyingCode = true) }
        viewModelScope.launch {
            // A refusal from the server and a thrown exception both clear verifyingCode, each with
            // its own toast.
            runCatching { payments.verifyInviteCode(userId, code) }
                .onSuccess { r ->
                    _state.update { st ->
                        if (r.success) st.copy(
                            verifyingCode = false,
                            inviteValid = true,
                            inviteCodeId = r.inviteCodeId,
                            discountedTierCode = r.tierCode,
                            discountType = r.discountType,
                            discountValue = r.discountValue,
                            toast = "邀请码验证成功，已享受专属折扣价格",
                        ) else st.copy(verifyingCode = false, toast = inviteErrorText(r.error))
                    }
                }
                .onFailure { _state.update { st -> st.copy(verifyingCode = false, toast = "网络异常，邀请码验证失败") } }
        }
    }

    /**
     * Only local state is cleared here, with no server call. The typed code is emptied as well.
     */
    private fun unbindInvite() {
        _state.update {
            it.copy(
                inviteCode = "",
                inviteValid = false,
                inviteCodeId = null,
                discountedTierCode = null,
                discountType = null,
                discountValue = null,
                toast = "已取消使用邀请码",
            )
        }
    }

    fun clearToast() = _state.update { it.copy(toast = null) }

    // ──────────────────── 订单 ────────────────────
    fun loadOrders() {
        // Unlike loadPrices, this has no in-flight guard. ordersLoaded becomes true after either
        // outcome, so the UI can tell a finished load from one not yet tried.
        _state.update { it.copy(loadingOrders = true) }
        viewModelScope.launch {
            runCatching { api.orders() }
                .onSuccess { r ->
                    _state.update {
                        // Orders are sorted newest first by createdAt.
                        it.copy(
                            loadingOrders = false,
                            orders = r.items.sortedByDescending { o -> o.createdAt },
                            ordersError = null,
                            ordersLoaded = true,
                        )
                    }
                }
                .onFailure { e ->
                    _state.update {
                        it.copy(loadingOrders = false, ordersError = ErrorText.classify(e), ordersLoaded = true)
                    }
                }
        }
    }

    fun cancelOrder(order: Order) {
        // Without a logged-in user the call returns quietly, with no toast.
        val userId = session.state.value.snapshot?.userId?.takeIf { it.isNotEmpty() } ?: return
        viewModelScope.launch {
            // The order list reloads only after cancelOrder returns, so the list reflects the
            // server's state after the cancel.
            payments.cancelOrder(userId, order.id)
            loadOrders()
        }
    }

    companion object {
        /**
         * The first entry is the default selectedTier.
         */
        val SELLABLE_TIERS = listOf("vip", "svip")
        const val BILLING_CYCLE = "yearly"
    }
}
