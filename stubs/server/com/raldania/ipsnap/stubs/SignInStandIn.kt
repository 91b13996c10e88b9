package com.raldania.ipsnap.stubs

import com.raldania.ipsnap.stubs.StubServer.Companion.text
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Sign-in stand-in, GoTrue-style under `/auth/v1/`: a plain stand-in with its own rules. It makes
 * anonymous users, sends no SMS but keeps a 6-digit code per phone (tests read it with [codeFor];
 * no endpoint shows it), and issues access tokens that expire after [tokenTtlSeconds].
 */
class SignInStandIn(server: StubServer) {
    class User(val id: String, @Volatile var phone: String?, @Volatile var anonymous: Boolean)

    private class Token(val userId: String, val expiresAt: Long)

    @Volatile var tokenTtlSeconds = 3600L

    private val users = ConcurrentHashMap<String, User>()
    private val access = ConcurrentHashMap<String, Token>()
    private val refresh = ConcurrentHashMap<String, String>() // refresh token → user id
    private val codes = ConcurrentHashMap<String, String>() // phone → SMS code
    private val phoneChanges = ConcurrentHashMap<String, Pair<String, String>>() // phone → (user id, code)
    private val random = SecureRandom()

    /** The code last sent to [phone] (sign-in or phone change). For tests only. */
    fun codeFor(phone: String): String? = phoneChanges[phone]?.second ?: codes[phone]

    /** The user of a known, unexpired access token. */
    fun userOf(token: String?): User? =
        token?.let { access[it] }?.takeIf { it.expiresAt > now() }?.let { users[it.userId] }

    /** Deletes the account [userId]: the user, its tokens and any phone change it started. */
    fun delete(userId: String) {
        users.remove(userId)
        access.values.removeIf { it.userId == userId }
        refresh.values.removeIf { it == userId }
        phoneChanges.values.removeIf { it.first == userId }
    }

    /** Forgets every issued token, as a server revoking all sessions. For tests only. */
    fun revokeAll() {
        access.clear()
        refresh.clear()
    }

    init {
        server.route("POST", "/auth/v1/signup") { session(newUser(null)) }
        server.route("POST", "/auth/v1/otp") { call ->
            val phone = call.json().text("phone") ?: return@route fail(422, "validation_failed", "Phone is required")
            codes[phone] = newCode()
            StubServer.Reply(200, "{}")
        }
        // An anonymous user binds a phone; it is confirmed by verify type phone_change.
        server.route("PUT", "/auth/v1/user") { call ->
            val user = userOf(call.bearer) ?: return@route fail(401, "bad_jwt", "invalid JWT")
            val phone = call.json().text("phone") ?: return@route fail(422, "validation_failed", "Phone is required")
            if (users.values.any { it.phone == phone && it !== user }) {
                return@route fail(422, "phone_exists", "Phone number already registered by another user")
            }
            phoneChanges[phone] = user.id to newCode()
            StubServer.json(200, userJson(user))
        }
        server.route("POST", "/auth/v1/verify") { call ->
            val body = call.json()
            val phone = body.text("phone").orEmpty()
            val code = body.text("token")
            val user = when (body.text("type")) {
                "sms" -> if (code != null && codes.remove(phone, code)) {
                    users.values.firstOrNull { it.phone == phone } ?: newUser(phone)
                } else null
                "phone_change" -> phoneChanges[phone]?.takeIf { it.second == code && phoneChanges.remove(phone, it) }
                    ?.let { (id, _) -> users.getValue(id).apply { this.phone = phone; anonymous = false } }
                else -> null
            }
            user?.let(::session) ?: fail(403, "otp_expired", "Token has expired or is invalid")
        }
        server.route("POST", "/auth/v1/token") { call ->
            if (call.query["grant_type"] != "refresh_token") return@route fail(400, "validation_failed", "unsupported grant_type")
            // A refresh token is used once: it is swapped for a new pair.
            val id = call.json().text("refresh_token")?.let { refresh.remove(it) }
                ?: return@route fail(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
            session(users.getValue(id))
        }
        server.route("POST", "/auth/v1/logout") { call ->
            access[call.bearer.orEmpty()]?.userId?.let { id ->
                access.values.removeIf { it.userId == id }
                refresh.values.removeIf { it == id }
            }
            StubServer.Reply(204)
        }
    }

    private fun newUser(phone: String?) =
        User(UUID.randomUUID().toString(), phone, anonymous = phone == null).also { users[it.id] = it }

    private fun newCode() = "%06d".format(random.nextInt(1_000_000))

    private fun now() = System.currentTimeMillis() / 1000

    private fun session(user: User): StubServer.Reply {
        val token = UUID.randomUUID().toString()
        val refreshToken = UUID.randomUUID().toString()
        val expiresAt = now() + tokenTtlSeconds
        access[token] = Token(user.id, expiresAt)
        refresh[refreshToken] = user.id
        return StubServer.json(200, buildJsonObject {
            put("access_token", token)
            put("token_type", "bearer")
            put("expires_in", tokenTtlSeconds)
            put("expires_at", expiresAt)
            put("refresh_token", refreshToken)
            put("user", userJson(user))
        })
    }

    private fun userJson(user: User) = buildJsonObject {
        put("id", user.id)
        put("phone", user.phone.orEmpty())
        put("is_anonymous", user.anonymous)
    }

    private fun fail(status: Int, code: String, msg: String) = StubServer.json(status, buildJsonObject {
        put("code", status)
        put("error_code", code)
        put("msg", msg)
    })
}
