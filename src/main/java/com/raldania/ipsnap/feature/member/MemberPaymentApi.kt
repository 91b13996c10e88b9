/*
 * Sends payment requests for one user to the app's payments endpoints: checking an invite code,
 * creating membership or report orders, and cancelling an order. Each call moves to
 * Dispatchers.IO, builds a JSON body, adds the current auth token as a Bearer header, and runs the
 * request synchronously on the injected OkHttp client. Creating an order yields an OrderCreation
 * only when the server returns a non-empty order id. Checking an invite code throws only on 5xx
 * responses and otherwise returns an InviteCodeResult.
 */
package com.raldania.ipsnap.feature.member

import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.feature.payment.PaymentChannel
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * 支付 / 邀请码 / 体检报告付费的 REST 调用。
 */
@Singleton
class MemberPaymentApi @Inject constructor(
    private val auth: GoTrueAuth,
    @Named("appHttp") private val http: OkHttpClient,
) {
    /**
     * Shared media type for every JSON request body built here.
     */
    private val jsonMedia = "application/json".toMediaType()

    /** 邀请码校验（5xx 抛错，其余按业务结果解析）。 */
    suspend fun verifyInviteCode(userId: String, code: String): InviteCodeResult =
        withContext(Dispatchers.IO) {
            val body = JSONObject()
                .put("code", code)
                .put("platform", "android")
                .toString()
                .toRequestBody(jsonMedia)
            val req = Request.Builder()
                .url(com.raldania.ipsnap.core.ServerSetting.url("https://api.service.example/functions/v1/app-api/payments/$userId/invite-codes/verify"))
                .post(body)
                .header("Authorization", "Bearer ${auth.currentToken()}")
                .build()
            // use closes the response on every path, including the throws below.
            http.newCall(req).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                // Only server errors throw. 4xx responses fall through, so the server's business
                // refusal (success=false plus error) reaches the caller as data.
                if (resp.code >= 500) throw ApiError.from(resp.code, text)
                // A body that is not JSON, or is empty, becomes an empty object, so the result is
                // success=false with every field null.
                val json = runCatching { JSONObject(text) }.getOrNull() ?: JSONObject()
                InviteCodeResult(
                    success = json.optBoolean("success", false),
                    error = json.nullableString("error"),
                    inviteCodeId = json.nullableString("invite_code_id"),
                    tierCode = json.nullableString("tier_code"),
                    discountType = json.nullableString("discount_type"),
                    discountValue = if (json.has("discount_value") && !json.isNull("discount_value")) {
                        // Reached only when the key is present and not JSON null. optDouble
                        // returns NaN for a value that is not numeric, while a numeric string such
                        // as "10" gives 10.0.
                        json.optDouble("discount_value")
                    } else null,
                )
            }
        }

    /** 取消订单（请求错误忽略）。 */
    suspend fun cancelOrder(userId: String, orderId: String) = withContext(Dispatchers.IO) {
        val body = JSONObject().put("status", "cancelled").toString().toRequestBody(jsonMedia)
        val req = Request.Builder()
            .url(com.raldania.ipsnap.core.ServerSetting.url("https://api.service.example/functions/v1/app-api/payments/$userId/orders/$orderId/status"))
            .patch(body)
            .header("Authorization", "Bearer ${auth.currentToken()}")
            .build()
        // Network failures are swallowed, and the response status is never checked. close()
        // releases the connection.
        runCatching { http.newCall(req).execute().close() }
        // An explicit Unit makes the function return Unit rather than the Result from runCatching.
        Unit
    }

    /** 创建订单 → (order_id, payment_params?)。 */
    suspend fun createOrder(
        userId: String,
        orderNo: String,
        tierCode: String,
        billingCycle: String,
        channel: PaymentChannel,
        inviteCodeId: String?,
    ): OrderCreation = withContext(Dispatchers.IO) {
        val body = JSONObject()
            .put("order_no", orderNo)
            .put("tier_code", tierCode)
            .put("billing_cycle", billingCycle)
            .put("payment_method", channel.wire)
            .put("platform", "default")
        // A null or blank id omits the key entirely instead of sending an empty value.
        if (!inviteCodeId.isNullOrBlank()) body.put("invite_code_id", inviteCodeId)
        val req = Request.Builder()
            .url(com.raldania.ipsnap.core.ServerSetting.url("https://api.service.example/functions/v1/app-api/payments/$userId/orders"))
            .post(body.toString().toRequestBody(jsonMedia))
            .header("Authorization", "Bearer ${auth.currentToken()}")
            .header("content-type", "application/json")
            .build()
        http.newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            // Any non-2xx status throws, unlike verifyInviteCode, which throws only on 5xx.
            if (!resp.isSuccessful) throw ApiError.from(resp.code, text)
            // A 2xx body that is not JSON throws JSONException here, not ApiError.
            val json = JSONObject(text)
            val data = json.optJSONObject("data")
            val orderId = data?.optString("id").orEmpty()
            if (orderId.isEmpty()) {
                throw ApiError("internal_error", "下单成功但没有订单号", resp.code)
            }
            // paymentParams is read from the top level, not from data. opt gives null when absent,
            // otherwise the raw value (for example a JSONObject or String).
            OrderCreation(orderId = orderId, paymentParams = json.opt("paymentParams"))
        }
    }

    /** 体检报告付费下单。 */
    suspend fun createReportOrder(
        userId: String,
        orderNo: String,
        reportKind: String,
        channel: PaymentChannel,
    ): OrderCreation = withContext(Dispatchers.IO) {
        // Posts to the same orders endpoint as createOrder but sends order_type and item_code in
        // place of tier_code, billing_cycle and invite_code_id.
        val body = JSONObject()
            .put("order_no", orderNo)
            .put("order_type", "report")
            .put("item_code", reportKind)
            .put("payment_method", channel.wire)
            .put("platform", "default")
        val req = Request.Builder()
            .url(com.raldania.ipsnap.core.ServerSetting.url("https://api.service.example/functions/v1/app-api/payments/$userId/orders"))
            .post(body.toString().toRequestBody(jsonMedia))
            .header("Authorization", "Bearer ${auth.currentToken()}")
            .header("content-type", "application/json")
            .build()
        http.newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) throw ApiError.from(resp.code, text)
            val json = JSONObject(text)
            val data = json.optJSONObject("data")
            val orderId = data?.optString("id").orEmpty()
            if (orderId.isEmpty()) {
                throw ApiError("internal_error", "下单成功但没有订单号", resp.code)
            }
            OrderCreation(orderId = orderId, paymentParams = json.opt("paymentParams"))
        }
    }

    /**
     * isNull is true for both a missing key and JSON null. An empty string also maps to null, and
     * a non-string value comes back as its text form.
     */
    private fun JSONObject.nullableString(name: String): String? {
        if (isNull(name)) return null
        return optString(name).takeIf { it.isNotEmpty() }
    }

    data class InviteCodeResult(
        val success: Boolean,
        val error: String?,
        val inviteCodeId: String?,
        val tierCode: String?,
        val discountType: String?,
        val discountValue: Double?,
    )

    /**
     * paymentParams is untyped because its JSON shape is passed through as received.
     */
    data class OrderCreation(val orderId: String, val paymentParams: Any?)
}
