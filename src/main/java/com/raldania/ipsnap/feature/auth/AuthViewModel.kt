/*
 * Runs a two-phase phone login, phone entry and then code entry, held in one immutable UiState
 * that each handler replaces through update. sendCode and resendCode call GoTrueAuth.sendOtp,
 * store the returned channel, and start a resend countdown tied to the number the code went to.
 * submit runs verifyOnce with that channel, then notifies Session and checks the login state. The
 * busy, resending and submitting flags keep send, resend and verify from overlapping.
 */
package com.raldania.ipsnap.feature.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.core.ErrorText
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.data.GoTrueAuth
import com.raldania.ipsnap.data.SendOtpResult
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// mainland mobile number: 11 digits starting with 1[3-9]
internal val PHONE_REGEX = Regex("^1[3-9]\\d{9}$")

/**
 * 登录流程编排：手机号 → 验证码 → 校验 → 登录完成。
 */
class AuthViewModel @Inject constructor(
    private val auth: GoTrueAuth,
    private val session: Session,
) : ViewModel() {

    // Only sendCode moves the screen to OTP, and only backToPhone moves it back to PHONE.
    enum class Phase { PHONE, OTP }

    data class UiState(
        val phase: Phase = Phase.PHONE,
        val phone: String = "",
        val otp: String = "",
        val busy: Boolean = false,           // 发送验证码与校验期间的忙状态
        val resending: Boolean = false,      // 重新获取验证码的独占忙，与 busy 分开
        val submitting: Boolean = false,     // 提交校验的独占忙，防止重复提交
        val status: String = "",          // 行内错误/提示
        val agreed: Boolean = false,          // 用户协议与隐私政策复选框
        val signedIn: Boolean = false,
        val verified: Boolean = false,    // 验证码已通过校验
        /**
         * 重新发送的倒计时剩余秒数，绑定到 [countdownPhone] 对应的手机号。
         */
        val countdown: Int = 0,
        /**
         * [countdown] 绑定的手机号(规范化后). 非当前 normalizedPhone → 不在倒计时
         * ([countingDown] 为假).
         */
        val countdownPhone: String? = null,
        /**
         * 本轮 OTP 由哪个通道发出。[sendCode]/[resendCode] 按发信结果写入,
         * [verifyOnce] 读它传给校验接口。
         */
        val verificationType: SendOtpResult = SendOtpResult.SMS,
    ) {
        /**
         * Only surrounding whitespace is removed, so a number with spaces inside still fails
         * PHONE_REGEX.
         */
        val normalizedPhone: String get() = phone.trim()
        val isPhoneValid: Boolean get() = PHONE_REGEX.matches(normalizedPhone)
        val canSendCode: Boolean get() = isPhoneValid && agreed && !busy
        /**
         * Masking applies only at exactly 11 characters. For example, "12345678901" becomes
         * "123****8901"; any other length is shown unchanged.
         */
        val maskedPhone: String get() = normalizedPhone.let { if (it.length == 11) "${it.take(3)}****${it.takeLast(4)}" else it }
        /**
         * 倒计时有效期内、锁定的仍是当前手机号。
         */
        val countingDown: Boolean get() = countdown > 0 && isPhoneValid && countdownPhone == normalizedPhone
    }

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // Holds the single running countdown coroutine. startCountdown and stopCountdown cancel it
    // before replacing it or clearing it.
    private var ticker: Job? = null

    fun onPhoneChange(value: String) {
        // This comparison must happen before the update, because afterwards phone always equals
        // value.
        val changed = value != _uiState.value.phone
        _uiState.update { it.copy(phone = value, status = "") }
        // 倒计时中改了手机号 → 停上一个号的计时, 避免残留锁住新号.
        if (changed && _uiState.value.countdown > 0) stopCountdown()
    }
    // An empty value leaves status alone, so deleting the whole code keeps the last error visible.
    fun onOtpChange(value: String) = _uiState.update {
        // 用户修改验证码时清上轮错误提示.
        if (value.isNotEmpty() && it.status.isNotEmpty()) it.copy(otp = value, status = "") else it.copy(otp = value)
    }
    fun onAgreedChange(value: Boolean) = _uiState.update { it.copy(agreed = value) }

    /**
     * 启动 [seconds] 秒的重新发送倒计时，并把当前规范化手机号绑定到 [UiState.countdownPhone]。
     */
    private fun startCountdown(seconds: Int = RESEND_WINDOW_SECONDS) {
        // Cancelling first keeps two loops from each decrementing once per second.
        ticker?.cancel()
        // 绑定当前规范化手机号; 切号后 countingDown 为假, 不锁错号.
        _uiState.update { it.copy(countdown = seconds, countdownPhone = it.normalizedPhone) }
        // Starting from 58, the loop decrements once after each one-second delay and reaches 0
        // after 58 seconds. It exits on the next tick.
        ticker = viewModelScope.launch {
            while (true) {
                delay(1000)
                // The check runs before the decrement, so countdown never goes below 0.
                if (_uiState.value.countdown <= 0) break
                _uiState.update { it.copy(countdown = it.countdown - 1) }
            }
        }
    }

    /** Stops the countdown and releases the phone lock ([countingDown] becomes false). */
    fun stopCountdown() {
        ticker?.cancel()
        ticker = null
        // Clearing countdownPhone makes countingDown false and defeats sendCode's same-number
        // shortcut.
        _uiState.update { it.copy(countdown = 0, countdownPhone = null) }
    }

    /**
     * 第一段: 校验手机号与协议勾选后发送验证码, 成功后进入 OTP 阶段并开始倒计时.
     * 同号倒计时中再点只回到 OTP 阶段, 不重发.
     */
    fun sendCode() {
        // The coroutine sends to snap.normalizedPhone, so edits made while the request is in
        // flight do not change the target number.
        val snap = _uiState.value
        // Checks run in order: validity, agreement, same-number countdown, then busy. When busy is
        // true, no branch matches and the call does nothing.
        when {
            !snap.isPhoneValid -> _uiState.update { it.copy(status = "手机号应为 11 位数字") }
            !snap.agreed -> _uiState.update { it.copy(status = "请先阅读并同意用户协议和隐私政策") }
            // 同号倒计时中: 回到 OTP 阶段, 不重发.
            snap.countdown > 0 && snap.countdownPhone == snap.normalizedPhone ->
                _uiState.update { it.copy(phase = Phase.OTP, otp = "") }
            !snap.busy -> {
                viewModelScope.launch {
                    _uiState.update { it.copy(busy = true, status = "") }
                    runCatching { auth.sendOtp(snap.normalizedPhone) }.fold(
                        onSuccess = { channel ->
                            _uiState.update {
                                // phone is reset to the text captured at call time. startCountdown
                                // then binds countdownPhone to the number the code was actually
                                // sent to.
                                it.copy(
                                    phase = Phase.OTP,
                                    phone = snap.phone,
                                    otp = "",
                                    verified = false,
                                    verificationType = channel,
                                )
                            }
                            startCountdown()
                        },
                        onFailure = { e -> _uiState.update { it.copy(status = ErrorText.of(e)) } },
                    )
                    // runCatching turns any exception into onFailure, so busy is cleared after
                    // either outcome.
                    _uiState.update { it.copy(busy = false) }
                }
            }
        }
    }

    /**
     * 「未收到验证码」重新发送; 倒计时中或忙时不响应, 用 [resending] 作独占忙.
     */
    fun resendCode() {
        val snap = _uiState.value
        // Any running countdown blocks a resend, whichever number countdownPhone holds.
        if (snap.countdown > 0 || snap.busy || snap.resending) return
        val phone = snap.normalizedPhone
        viewModelScope.launch {
            _uiState.update { it.copy(resending = true, status = "") }
            // Phase and otp are left as they are. verified is reset so the next submit verifies
            // against the new channel.
            runCatching { auth.sendOtp(phone) }.fold(
                onSuccess = { channel ->
                    _uiState.update { it.copy(verified = false, verificationType = channel) }
                    startCountdown()
                },
                onFailure = { e -> _uiState.update { it.copy(status = ErrorText.of(e)) } },
            )
            _uiState.update { it.copy(resending = false) }
        }
    }

    /**
     * 提交验证码: 未校验时先校验, 成功后通知会话并检查登录态.
     * 已 [verified] 时不重复校验.
     */
    fun submit() {
        val snap = _uiState.value
        // 提交/发送/重发进行中不再提交.
        if (snap.submitting || snap.busy || snap.resending) return
        // 未通过校验且验证码位数不足时不提交.
        if (!snap.verified && snap.otp.length != OTP_LENGTH) return

        viewModelScope.launch {
            _uiState.update { it.copy(submitting = true) }
            // The check reads the current verified flag, not snap. When verified is true,
            // short-circuiting skips verifyOnce entirely.
            if (_uiState.value.verified || verifyOnce()) {
                // If isLoggedIn is false here, verified stays true. The next submit then only
                // repeats these two Session calls, without re-verifying the code.
                session.didAuthenticate()
                if (session.isLoggedIn()) {
                    _uiState.update { it.copy(signedIn = true) }
                } else {
                    _uiState.update { it.copy(status = "登录成功，资料加载失败，请重试") }
                }
            }
            // submitting is cleared on every path, including a failed verification.
            _uiState.update { it.copy(submitting = false) }
        }
    }

    /** 登录页的验证码输入满位/「登录」按钮入口, 同 [submit]. */
    fun verifyOtp() = submit()

    /** 单次校验, 校验通过且已登录时返回 true. */
    private suspend fun verifyOnce(): Boolean {
        // This snapshot is taken after submitting was set; its otp and verificationType are what
        // get verified.
        val snap = _uiState.value  // 进入时的快照
        // While busy is set, resendCode and submit return early.
        _uiState.update { it.copy(busy = true, status = "") }
        var ok = false
        // An exception from verifyOtp or isLoggedIn goes to onFailure; otherwise the login state
        // becomes the result.
        val r = runCatching {
            // 按 sendOtp 返回的 verificationType 校验
            auth.verifyOtp(snap.normalizedPhone, snap.otp, snap.verificationType)
            // 成功块只求值登录态, 结果交给 Result.
            auth.isLoggedIn()
        }
        r.fold(
            onSuccess = { loggedIn ->
                if (loggedIn) {
                    ok = true
                    // 置 verified, 重复提交时不再重复校验.
                    _uiState.update { it.copy(verified = true) }
                } else {
                    // Verification did not throw but no login resulted. The code is kept and
                    // verified stays false.
                    _uiState.update { it.copy(status = "登录失败，请稍后重试") }
                }
            },
            onFailure = { e ->
                // 校验失败清空验证码并显示错误.
                _uiState.update { it.copy(otp = "", status = ErrorText.of(e)) }
            },
        )

        _uiState.update { it.copy(busy = false) }
        return ok
    }

    /** 退回手机号阶段, 清提示与校验状态. */
    fun backToPhone() = _uiState.update { it.copy(phase = Phase.PHONE, status = "", verified = false) }

    private companion object {
        /**
         * Starting value, in seconds, passed to startCountdown after every successful send or
         * resend.
         */
        const val RESEND_WINDOW_SECONDS = 58
        /**
         * submit compares the entered code's length against this value when the code is not yet
         * verified.
         */
        const val OTP_LENGTH = 6
    }
}
