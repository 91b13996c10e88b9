/*
 * Renders a two-step phone sign-in: first a phone-number step with an agreement checkbox, then a
 * six-digit code step. The phase in the view model's UI state decides which step is shown. Every
 * value on screen comes from AuthViewModel.UiState, and every user action is forwarded to a
 * view-model method, so the composables keep only UI-local state such as focus flags. The code
 * step places an invisible text field over six drawn cells: the field receives keys and autofill,
 * while the cells only display digits and a blinking cursor. A LaunchedEffect on signedIn hands
 * control back to the host once sign-in succeeds.
 */
package com.raldania.ipsnap.feature.auth

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentType
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing

/**
 * Single source for the code length. It sets the number of cells drawn, the cap applied to typed
 * input, the length that triggers onFilled and the length that enables the login button.
 */
private const val OTP_LENGTH = 6

/**
 * Shared by each cell and by the hidden text field, so the invisible field covers exactly the
 * height of the cell row and taps on any cell reach it.
 */
private val OtpCellHeight = 56.dp

/**
 * 手机号 + 验证码 登录界面。
 *
 * 分阶段展示：[AuthViewModel.Phase.PHONE] 输入手机号并勾选协议、发送验证码；
 * [AuthViewModel.Phase.OTP] 输入 6 位验证码并提交。[AuthViewModel.UiState.signedIn] 置位后
 * 通知宿主。
 *
 * @param onDone 登录成功后的通知（宿主跳转主界面）；两阶段共用同一回调。
 * @param onAgreement 点《用户协议》/《隐私政策》时回调以交给宿主展示；
 *   null 为自带的外部浏览器兜底。
 * @param viewModel 登录逻辑 ViewModel（默认由 Hilt 注入）。
 */
@Composable
fun LoginScreen(
    onDone: () -> Unit = {},
    onAgreement: ((AgreementKind) -> Unit)? = null,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED; each new
    // UiState recomposes whichever stage is showing.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // 登录成功 → 通知宿主离开登录流。
    LaunchedEffect(state.signedIn) {
        // The effect restarts whenever signedIn changes and also runs on first composition, so a
        // state that is already signed in calls onDone straight away. A change back to false
        // launches the effect again but does nothing.
        if (state.signedIn) {
            onDone()
        }
    }

    // Only one stage is composed at a time, so switching phase discards the other stage's
    // remembered state. Coming back to OTP creates a fresh OtpGrid whose initial focus effect runs
    // again.
    when (state.phase) {
        AuthViewModel.Phase.PHONE -> PhoneStage(state = state, model = viewModel, onAgreement = onAgreement)
        AuthViewModel.Phase.OTP -> OtpStage(state = state, model = viewModel)
    }
}

/** 第一阶段：手机号输入。 */
@Composable
private fun PhoneStage(
    state: AuthViewModel.UiState,
    model: AuthViewModel,
    onAgreement: ((AgreementKind) -> Unit)?,
) {
    val colors = DsTheme.colors
    // Local to this stage and only used to show the clear button; it starts as false again each
    // time the stage re-enters composition.
    var fieldFocused by remember { mutableStateOf(false) }

    // Order matters here: background comes before safeDrawingPadding so the colour also fills
    // behind the system bars, and the margin padding sits inside verticalScroll so it scrolls with
    // the content.
    Column(
        modifier =
            Modifier
                .fillMaxSize()
                .background(colors.bg)
                .safeDrawingPadding()
                .verticalScroll(rememberScrollState())
                .padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // Together with the spacedBy margin, this pushes the header down from the top inset.
        Spacer(Modifier.height(DsSpace.section * 2))

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
        ) {
            // Decorative, so it has no content description; the bottom padding sits inside the 64
            // dp box and shrinks the drawn logo rather than adding space below it.
            Image(
                painter = painterResource(R.drawable.ic_app_logo),
                contentDescription = null,
                modifier = Modifier.size(64.dp).padding(bottom = DsSpace.tight),
            )
            Text(
                text = "登录 / 注册",
                color = colors.ink,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "登录后可盯防对手、保存检索、生成报告",
                color = colors.ink2,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium,
            )
        }

        // Input is cleaned before it reaches the model: non-digits are dropped and the result is
        // cut to 11 characters, so pasting "138 0013 8000" sends "13800138000". The "+86" prefix
        // is only drawn and never becomes part of state.phone. The PhoneNumber content type marks
        // the field for autofill, and the transparent indicator colours remove the underline.
        TextField(
            value = state.phone,
            onValueChange = { model.onPhoneChange(it.filter(Char::isDigit).take(11)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            prefix = {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = "+86", color = colors.ink2)
                    // A 1 dp by 20 dp box in the line colour acts as a divider between the prefix
                    // and the typed number.
                    Box(
                        modifier =
                            Modifier
                                .padding(horizontal = DsSpace.row)
                                .width(1.dp)
                                .height(20.dp)
                                .background(colors.line),
                    )
                }
            },
            placeholder = { Text("手机号", color = colors.ink3) },
            trailingIcon = {
                if (fieldFocused && state.phone.isNotEmpty()) {
                    // Clearing goes through the same onPhoneChange path as typing, with an empty
                    // string. The button only exists while the field is focused and non-empty.
                    IconButton(onClick = { model.onPhoneChange("") }) {
                        Icon(
                            painter = painterResource(R.drawable.ic_cancel_filled),
                            contentDescription = "清除",
                            modifier = Modifier.size(18.dp),
                            tint = colors.ink3,
                        )
                    }
                }
            },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .dsFocusRing()
                    .onFocusChanged { fieldFocused = it.isFocused }
                    .semantics { contentType = ContentType.PhoneNumber },
            shape = RoundedCornerShape(DsRadius.field),
            colors =
                TextFieldDefaults.colors(
                    focusedContainerColor = colors.sur2,
                    unfocusedContainerColor = colors.sur2,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    cursorColor = colors.ph,
                ),
        )

        // The checked state lives in the view model; this row only reports toggles and link taps.
        AgreementRow(
            checked = state.agreed,
            onAgreedChange = model::onAgreedChange,
            onAgreement = onAgreement,
        )

        // An empty status string means there is nothing to report, so the row is left out rather
        // than drawn empty. The button below stays enabled during a countdown even when
        // canSendCode is false, while busy disables it in every case: busy=false,
        // countingDown=true, canSendCode=false gives enabled.
        if (state.status.isNotEmpty()) {
            StatusRow(text = state.status)
        }

        // 冷却期间改呈"直接输入验证码（Ns）"，否则"获取验证码"；两者都走 sendCode。
        PrimaryButton(
            text = if (state.countingDown) "直接输入验证码（${state.countdown}s）" else "获取验证码",
            busy = state.busy,
            enabled = !state.busy && (state.countingDown || state.canSendCode),
            onClick = model::sendCode,
        )
    }
}

/**
 * 第二阶段：验证码输入。返回键与顶栏返回均回到手机号阶段。
 */
@Composable
private fun OtpStage(
    state: AuthViewModel.UiState,
    model: AuthViewModel,
) {
    val colors = DsTheme.colors

    // Registered only while this stage is composed, so system back returns to the phone step
    // instead of leaving the screen; on the phone step, back is left to the host.
    BackHandler { model.backToPhone() }

    // The top bar's height comes back in inner, which the content column applies as padding first.
    // imePadding then shrinks the content above the keyboard, so the cells and login button can
    // scroll into view.
    Scaffold(
        containerColor = colors.bg,
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { model.backToPhone() }) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = colors.bg,
                    ),
            )
        },
    ) { inner ->
        Column(
            modifier =
                Modifier
                    .padding(inner)
                    .fillMaxSize()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = DsSpace.margin),
        ) {
            // 标题与副标题
            Spacer(Modifier.height(DsSpace.section * 2))

            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
                Text(
                    text = "输入验证码",
                    color = colors.ink,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                // maskedPhone is taken as the view model provides it; a single line keeps the
                // header height fixed.
                Text(
                    text = "验证码已发送至 ${state.maskedPhone}",
                    color = colors.ink2,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            // 6 格验证码
            OtpGrid(
                otp = state.otp,
                status = state.status,
                onOtpChange = model::onOtpChange,
                onFilled = model::verifyOtp,
                modifier = Modifier.padding(top = DsSpace.section * 1.5f),
            )

            // 倒计时 / 重发按钮
            CountdownRow(
                countdown = state.countdown,
                resending = state.resending,
                enabled = !state.busy && !state.resending,
                onResend = model::resendCode,
                modifier = Modifier.padding(top = DsSpace.margin),
            )

            // This is the same status string whose changes make OtpGrid request focus again. The
            // login button below is enabled with six digits or once state.verified is set: otp
            // "12345" with verified false leaves it disabled.
            if (state.status.isNotEmpty()) {
                StatusRow(text = state.status, modifier = Modifier.padding(top = DsSpace.margin))
            }

            // 登录按钮
            PrimaryButton(
                text = "登录",
                busy = state.busy || state.submitting,
                busyText = "登录中…",
                enabled = state.otp.length == OTP_LENGTH || state.verified,
                onClick = model::verifyOtp,
                modifier = Modifier.padding(top = DsSpace.section * 1.5f),
            )
        }
    }
}

/**
 * 6 格验证码输入网格。
 *
 * 数字由覆盖在格子上的透明 [BasicTextField] 承接；`semantics.contentType = ContentType.SmsOtpCode`
 * 供系统短信验证码自动填充。焦点格无数字时显示闪烁光标。
 *
 * @param otp 当前已输入的验证码，调用方受控。
 * @param status 状态文案；变为非空时重新请求焦点。
 * @param onOtpChange 任何输入变化回调（仅数字，最多 6 位）。
 * @param onFilled 输入满 6 位时回调。
 */
@Composable
private fun OtpGrid(
    otp: String,
    status: String,
    onOtpChange: (String) -> Unit,
    onFilled: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Remembered for the grid's lifetime and attached to the hidden field; both focus effects
    // below go through it.
    val focusRequester = remember { FocusRequester() }
    // Mirrors the hidden field's focus; while it is false, no cell gets the highlight or the
    // cursor.
    var gotFocus by remember { mutableStateOf(false) }

    // 进页即聚焦。
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // 出现状态文案（如校验失败）时重新聚焦。
    LaunchedEffect(status) {
        // Keyed on the text, so the effect reruns only when the message changes; the same message
        // set twice in a row does not refocus.
        if (status.isNotEmpty()) {
            focusRequester.requestFocus()
        }
    }

    // The text field is declared after the row, so it is drawn on top and receives taps meant for
    // the cells. Its onValueChange cleans input like the phone field, calls onOtpChange first and
    // then calls onFilled whenever the cleaned text has six digits. Pasting "12-34-56" therefore
    // yields "123456" and calls onFilled at once.
    Box(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(DsSpace.row),
            verticalAlignment = Alignment.Top,
        ) {
            // getOrNull yields null past the typed length, which becomes an empty cell: otp "123"
            // fills cells 0 to 2 and leaves cells 3 to 5 blank.
            for (i in 0 until OTP_LENGTH) {
                val char = otp.getOrNull(i)?.toString().orEmpty()
                // The highlighted cell is the next one to fill, or the last one once all six are
                // typed. For example, "123" highlights cell 3, "123456" highlights cell 5, and no
                // cell is highlighted while the field is unfocused.
                OtpCell(
                    char = char,
                    isFocusCell = gotFocus && (otp.length == i || (otp.length == OTP_LENGTH && i == OTP_LENGTH - 1)),
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // 隐藏输入框：文字与光标透明，承接键入与验证码自动填充。
        BasicTextField(
            value = otp,
            onValueChange = {
                val digits = it.filter(Char::isDigit).take(OTP_LENGTH)
                onOtpChange(digits)
                if (digits.length == OTP_LENGTH) onFilled()
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(OtpCellHeight)
                .focusRequester(focusRequester)
                .onFocusChanged { gotFocus = it.isFocused }
                .semantics { contentType = ContentType.SmsOtpCode },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            textStyle = TextStyle(color = Color.Transparent),
            cursorBrush = SolidColor(Color.Transparent),
        )
    }
}

/**
 * 单格：数字，或焦点空格上的闪烁光标。
 */
@Composable
private fun OtpCell(
    char: String,
    isFocusCell: Boolean,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    // One shape is used for clip, background and border, so all three share the same rounded
    // corners.
    val shape = RoundedCornerShape(DsRadius.card)

    // clip comes before background so the fill is rounded; the border is applied afterwards and
    // draws over the edge of the fill.
    Box(
        modifier =
            modifier
                .height(OtpCellHeight)
                .clip(shape)
                .background(colors.sur2)
                .then(
                    if (isFocusCell) {
                        Modifier.border(width = 2.dp, color = colors.ph, shape = shape)
                    } else {
                        Modifier
                    },
                ),
        contentAlignment = Alignment.Center,
    ) {
        // A filled focus cell, which is the last cell once the code is complete, keeps showing its
        // digit, with only the border marking focus.
        if (char.isEmpty() && isFocusCell) {
            BlinkingCursor()
        } else {
            Text(
                text = char,
                color = colors.ink,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleLarge,
            )
        }
    }
}

/** 闪烁光标：透明度在 1 与 0 之间往返渐变。 */
@Composable
private fun BlinkingCursor() {
    val colors = DsTheme.colors
    // Each 600 ms tween fades one way and RepeatMode.Reverse plays it back, so one full blink from
    // visible to hidden and back takes 1200 ms.
    val transition = rememberInfiniteTransition(label = "otp-cursor")
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(durationMillis = 600, easing = FastOutSlowInEasing),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "otp-cursor-alpha",
    )
    // A 2 by 24 dp bar; alpha is applied before background, so the fill is what fades.
    Box(
        modifier =
            Modifier
                .width(2.dp)
                .height(24.dp)
                .alpha(alpha)
                .background(colors.ph, CircleShape),
    )
}

/**
 * 倒计时 / 重新获取 一行：
 *
 * countdown>0 → 灰字「N秒后可重新获取」；否则 → 按钮「重新获取」。
 */
@Composable
private fun CountdownRow(
    countdown: Int,
    resending: Boolean,
    enabled: Boolean,
    onResend: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // The label replaces the button while the countdown is positive, so resending is only
        // offered once it reaches zero or below.
        if (countdown > 0) {
            Text(
                text = "${countdown}秒后可重新获取",
                color = colors.ink3,
                style = MaterialTheme.typography.labelSmall,
            )
        } else {
            // enabled comes from the caller, which turns it off while busy or resending; the 44 dp
            // minimum height keeps a tall touch target even with small text.
            TextButton(
                onClick = onResend,
                enabled = enabled,
                modifier = Modifier.heightIn(min = 44.dp),
            ) {
                // While resending, the spinner takes the label's place inside the same button
                // instead of the button being swapped out.
                if (resending) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                        color = colors.ph,
                    )
                } else {
                    Text(
                        text = "重新获取",
                        color = colors.ph,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/** 状态行（info 图标 + 文案）。 */
@Composable
private fun StatusRow(
    text: String,
    modifier: Modifier = Modifier,
) {
    val colors = DsTheme.colors
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description, so screen readers announce only the message; the icon and
        // the text both use the coral colour.
        Icon(
            painter = painterResource(R.drawable.ic_info_filled),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = colors.coral,
        )
        Text(
            text = text,
            color = colors.coral,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * 协议勾选行：勾选框 + 可点《用户协议》/《隐私政策》。有宿主回调就交给宿主，
 * 没有才兜底走外部浏览器。
 */
@Composable
private fun AgreementRow(
    checked: Boolean,
    onAgreedChange: (Boolean) -> Unit,
    onAgreement: ((AgreementKind) -> Unit)?,
) {
    val colors = DsTheme.colors
    val context = LocalContext.current
    // A new listener object is built on each recomposition and shared by both links; it works out
    // which document was tapped from the link's url.
    val handleLink =
        object : LinkInteractionListener {
            override fun onClick(link: LinkAnnotation) {
                // Only Url annotations are handled; any other link type returns without effect.
                val url = (link as? LinkAnnotation.Url)?.url ?: return
                // Maps the url back to its AgreementKind. If two kinds shared a url the first
                // entry would win, and a url that matches no kind is ignored.
                val kind = AgreementKind.entries.firstOrNull { it.url == url } ?: return
                // With a host callback, the kind is passed on and no browser opens. Otherwise
                // startActivity runs inside runCatching, so a failure, such as no app to handle
                // the link, is swallowed silently.
                if (onAgreement != null) {
                    onAgreement(kind)
                } else {
                    // 无宿主回调时外跳浏览器。
                    runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }
                }
            }
        }
    // Each link carries its kind's url, which is what handleLink matches on; the link style only
    // recolours the link spans.
    val agreementText =
        buildAnnotatedString {
            append("已阅读并同意")
            withLink(
                LinkAnnotation.Url(
                    AgreementKind.TERMS.url,
                    styles = TextLinkStyles(SpanStyle(color = colors.ph)),
                    linkInteractionListener = handleLink,
                ),
            ) { append("《用户协议》") }
            append("和")
            withLink(
                LinkAnnotation.Url(
                    AgreementKind.PRIVACY.url,
                    styles = TextLinkStyles(SpanStyle(color = colors.ph)),
                    linkInteractionListener = handleLink,
                ),
            ) { append("《隐私政策》") }
            append("，首次登录将自动注册知小信账号")
        }
    // The whole row is one toggleable with the Checkbox role, so tapping the row flips the
    // agreement. clip comes before toggleable so the ripple stays inside the rounded shape, and
    // the vertical padding is part of the tappable area.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(DsRadius.tag))
                .toggleable(
                    value = checked,
                    role = Role.Checkbox,
                    onValueChange = onAgreedChange,
                ).padding(vertical = DsSpace.snug),
        horizontalArrangement = Arrangement.spacedBy(DsSpace.snug),
        verticalAlignment = Alignment.Top,
    ) {
        // Decorative only: toggleable already exposes the checked state to accessibility, so the
        // icon has no description.
        Icon(
            painter = painterResource(if (checked) R.drawable.ic_check_circle_filled else R.drawable.ic_circle),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = if (checked) colors.ph else colors.ink2,
        )
        Text(
            text = agreementText,
            color = colors.ink2,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * 主按钮：busy 且给了 busyText 时显示 busyText。
 *
 * @param busyText 提交中文案（如登录页用「登录中…」）；为 null 则沿用 [text]。
 */
@Composable
private fun PrimaryButton(
    text: String,
    busy: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    busyText: String? = null,
    modifier: Modifier = Modifier,
) {
    // loading follows busy whether or not busyText is set; only the label depends on busyText. For
    // example, busy with busyText "登录中…" shows that text, while busy without busyText keeps text.
    DsPrimaryButton(
        text = if (busy && busyText != null) busyText else text,
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        loading = busy,
    )
}
