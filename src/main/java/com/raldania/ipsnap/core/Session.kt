package com.raldania.ipsnap.core

import com.raldania.ipsnap.data.ApiClient
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.generated.model.MeResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Signed-in state plus the cached profile snapshot.
 *
 * Anonymous sessions are guests; we never wipe a good snapshot on a transient failure.
 * Per-permission rate limits come from the snapshot: `policies[permission].rate` =
 * `{used,max,period}`. Only one reload runs at a time; a reload started while another
 * is in flight returns at once.
 */
class Session(
    private val api: ApiClient,
    private val auth: GoTrueAuth,
    private val cache: SnapshotCache,
) {
    data class State(
        val isLoggedIn: Boolean = false,
        val snapshot: MeResponse? = null,
        val localConsumed: Map<String, Int> = emptyMap(),
    ) {
        @JvmName("isLoggedInCall") fun isLoggedIn(): Boolean = isLoggedIn
    }

    /** Quota bucket of a permission: `used`/`max` from the snapshot + derived `remaining`. */
    data class RateStatus(
        val used: Int,
        val max: Int,
        val period: String,
        val remaining: Int,
    )

    private val _state = MutableStateFlow(hydrate())
    val state: StateFlow<State> = _state.asStateFlow()

    private val reloading = AtomicBoolean(false)

    val isLoggedIn: Boolean get() = _state.value.isLoggedIn
    @JvmName("isLoggedInCall") fun isLoggedIn(): Boolean = isLoggedIn
    val tier: String get() = _state.value.snapshot?.tier ?: "free"

    fun can(permission: String): Boolean = _state.value.snapshot?.permissions?.contains(permission) ?: false

    /** Remaining units for `permission` (server snapshot minus locally consumed units). */
    fun remaining(permission: String): Int? {
        val status = rate(permission) ?: return null
        val consumed = _state.value.localConsumed[permission] ?: 0
        // Example: max 10, used 4 gives 6 from the server; 2 local uses leave 4. Never goes below
        // 0.
        return (status.remaining - consumed).coerceAtLeast(0)
    }

    /** Count one provisional local use of `permission` until the next snapshot is applied. */
    fun consumeLocal(permission: String) {
        _state.update { current ->
            val consumed = (current.localConsumed[permission] ?: 0) + 1
            current.copy(localConsumed = current.localConsumed + (permission to consumed))
        }
    }

    fun rate(permission: String): RateStatus? {
        val policy = _state.value.snapshot?.policies?.get(permission) ?: return null
        // A malformed "rate" entry counts as no limit info.
        val rate = runCatching { policy["rate"]?.jsonObject }.getOrNull() ?: return null
        // Parsed as a double and truncated, so 3.0 reads as 3 and 2.9 as 2. A missing used or max
        // means no rate info.
        val used = rate["used"]?.jsonPrimitive?.doubleOrNull?.toInt() ?: return null
        val max = rate["max"]?.jsonPrimitive?.doubleOrNull?.toInt() ?: return null
        // A missing or non-primitive period becomes an empty string.
        val period = runCatching { rate["period"]?.jsonPrimitive?.content }.getOrNull().orEmpty()
        return RateStatus(used, max, period, (max - used).coerceAtLeast(0))
    }

    /** Cached snapshot, but usable only for a phone-registered user (anonymous users are dropped). */
    private fun hydrate(): State {
        val cached = cache.load() ?: return State()
        val phone = cached.phone
        val usable = cached.isAnonymous != true && !phone.isNullOrEmpty()
        return if (usable) State(true, cached) else State()
    }

    /** Apply a snapshot: memory + cache updated together. */
    private fun apply(snap: MeResponse) {
        val guest = snap.isAnonymous == true
        // Local counts last only until the next snapshot is applied, so they are reset here.
        _state.value = State(isLoggedIn = !guest, snapshot = snap, localConsumed = emptyMap())
        if (!guest) cache.save(snap) else cache.clear()
    }

    private fun setGuest() {
        _state.value = State()
        cache.clear()
    }

    /** Reload the snapshot for a restored session; a 401 drops it to guest. */
    suspend fun restore() = reloadSnapshot(dropIfUnauthorized = true)

    /** A sign-in succeeded: first wait for any in-flight reload, then reload the snapshot. */
    suspend fun didAuthenticate() {
        // Polls every 100 ms so this reload is not skipped by the guard in reloadSnapshot while
        // another reload is still in flight.
        while (reloading.get()) delay(100)
        reloadSnapshot(dropIfUnauthorized = true)
    }

    /** Reload the profile snapshot WITHOUT touching auth, so `policies[permission].rate`
     *  reflects the server. No guest downgrade. */
    suspend fun refresh() {
        // Failures are ignored and the current state is kept.
        runCatching { api.me() }.onSuccess(::apply)
    }

    suspend fun signOut() {
        auth.signOut()
        setGuest()
        // Mint a fresh anonymous browsing identity.
        runCatching { auth.ensureAnonymousSession() }
    }

    /** Guarantee some identity: a guest gets an anonymous session. */
    suspend fun ensureGuestIdentity() {
        if (isLoggedIn) return
        runCatching { auth.ensureAnonymousSession() }
    }

    /** An API call came back 401: reload the snapshot and drop to guest if the token is rejected. */
    suspend fun handleUnauthorized() {
        // Guests have no snapshot to recheck.
        if (!isLoggedIn) return
        reloadSnapshot(dropIfUnauthorized = true)
    }

    /** Load the snapshot; without an auth session fall back to a guest identity; on 401 drop
     *  a bad session to guest; never wipe on a transient failure. */
    private suspend fun reloadSnapshot(dropIfUnauthorized: Boolean) {
        // Checked before the guard, so a missing auth session drops to guest even while a reload
        // is in flight.
        if (!auth.isLoggedIn()) {
            setGuest()
            ensureGuestIdentity()
            return
        }
        // Only one reload runs at a time; a call that loses this race returns at once without
        // waiting and without touching state.
        if (!reloading.compareAndSet(false, true)) return
        try {
            // Only a 401 drops to guest; any other failure keeps the current snapshot.
            runCatching { api.me() }.onSuccess(::apply).onFailure { error ->
                if (dropIfUnauthorized && error is ApiError && error.isUnauthorized()) setGuest()
            }
        } finally {
            // Cleared in finally so a failure or cancellation cannot leave the flag set and make
            // every later reload return early.
            reloading.set(false)
        }
    }
}
