package com.raldania.ipsnap.data

import android.content.Context
import androidx.core.content.edit
import com.raldania.ipsnap.core.AuthError
import com.raldania.ipsnap.core.ServerSetting
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Client of the GoTrue-style sign-in server under `<auth base>/auth/v1/`: anonymous guest
 * sessions, phone OTP sign-in, token refresh and sign-out.
 *
 * The session ([StoredSession]) is kept in SharedPreferences `ipsnap_auth`, so it survives a
 * restart. A non-2xx reply throws [AuthError]; a network failure throws the IOException as is.
 */
class GoTrueAuth(context: Context, private val http: OkHttpClient) {
    private val base = ServerSetting.url("https://api.backend.example/auth/v1/")
    private val prefs = context.getSharedPreferences("ipsnap_auth", Context.MODE_PRIVATE)
    // encodeDefaults: OtpRequest.createUser and VerifyRequest.type are sent even at their defaults.
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val refreshing = Mutex()

    @Volatile private var session: StoredSession? = load()

    /** Access token, refreshed first when it expires within a minute; "" without a session. */
    suspend fun currentToken(): String = refreshing.withLock {
        val s = session ?: return ""
        if (s.expiresAt > nowSeconds() + 60) return s.accessToken
        try {
            keep(call("POST", "token?grant_type=refresh_token", json.encodeToString(RefreshRequest(s.refreshToken))))
        } catch (e: AuthError) {
            // A refresh token the server rejects ends the session; a server failure keeps it.
            if (e.httpStatus < 500) clear()
        }
        session?.accessToken.orEmpty()
    }

    /**
     * Sends a code by SMS. A guest (anonymous session) keeps its identity: the phone is bound to
     * it and confirmed with a phone_change code, unless the phone already has its own account.
     */
    suspend fun sendOtp(phone: String): SendOtpResult {
        if (session?.isAnonymous == true) {
            try {
                call("PUT", "user", buildJsonObject { put("phone", phone) }.toString(), currentToken())
                return SendOtpResult.PHONE_CHANGE
            } catch (e: AuthError) {
                if (e.errorCode != "phone_exists") throw e
            }
        }
        call("POST", "otp", json.encodeToString(OtpRequest(phone)))
        return SendOtpResult.SMS
    }

    suspend fun verifyOtp(phone: String, otp: String, type: SendOtpResult) {
        val kind = if (type == SendOtpResult.PHONE_CHANGE) "phone_change" else "sms"
        keep(call("POST", "verify", json.encodeToString(VerifyRequest(phone, otp, kind))))
    }

    /** A session that is not anonymous. */
    fun isLoggedIn(): Boolean = session?.isAnonymous == false

    /** Ends the session on the server (failures ignored) and forgets it here. */
    suspend fun signOut() {
        val token = session?.accessToken ?: return
        runCatching { call("POST", "logout", "{}", token) }
        clear()
    }

    /** A fresh install (or a signed-out user) gets an anonymous guest session. */
    suspend fun ensureAnonymousSession() {
        if (session != null) return
        keep(call("POST", "signup", "{}"))
    }

    private suspend fun call(method: String, path: String, body: String, token: String? = null): JsonObject =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(base + path)
                .method(method, body.toRequestBody("application/json".toMediaType()))
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            http.newCall(request.build()).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                val obj = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: JsonObject(emptyMap())
                if (!resp.isSuccessful) {
                    // GoTrue replies {error_code, msg} or, from older versions, {error, error_description}.
                    throw AuthError(
                        errorCode = obj.text("error_code") ?: obj.text("error"),
                        httpStatus = resp.code,
                        message = obj.text("msg") ?: obj.text("error_description") ?: obj.text("message") ?: "HTTP ${resp.code}",
                    )
                }
                obj
            }
        }

    /** Stores the session of a token reply (access_token, refresh_token, expires_at, user). */
    private fun keep(reply: JsonObject) {
        val user = reply["user"]?.let { json.decodeFromJsonElement(GoTrueUser.serializer(), it) }
        val s = StoredSession(
            accessToken = reply.text("access_token") ?: throw AuthError(null, 200, "no session in reply"),
            refreshToken = reply.text("refresh_token").orEmpty(),
            expiresAt = reply["expires_at"]?.jsonPrimitive?.longOrNull
                ?: (nowSeconds() + (reply["expires_in"]?.jsonPrimitive?.longOrNull ?: 3600)),
            isAnonymous = user?.isAnonymous == true,
        )
        session = s
        prefs.edit {
            putString("access_token", s.accessToken)
            putString("refresh_token", s.refreshToken)
            putLong("expires_at", s.expiresAt)
            putBoolean("is_anonymous", s.isAnonymous)
        }
    }

    private fun load(): StoredSession? {
        val access = prefs.getString("access_token", null) ?: return null
        return StoredSession(
            access,
            prefs.getString("refresh_token", null).orEmpty(),
            prefs.getLong("expires_at", 0),
            prefs.getBoolean("is_anonymous", false),
        )
    }

    private fun clear() {
        session = null
        prefs.edit { clear() }
    }

    private fun nowSeconds() = System.currentTimeMillis() / 1000

    private fun JsonObject.text(key: String) = runCatching { this[key]?.jsonPrimitive?.contentOrNull }.getOrNull()
}
