/*
 * Renders an invoice request form for one order, reading every value from the view model's state
 * and sending each edit back through a matching setter, so the screen holds no form values of its
 * own. A reset keyed on orderId clears earlier input once per order, and the bottom button submits
 * with that same orderId. Enterprise headers add a tax number field and a choice of invoice type,
 * while personal headers get a fixed ordinary-invoice row. Field errors appear only once a field
 * has text, and a success dialog sends the user back through onBack.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing

/**
 * 发票申请：抬头类型 + 抬头/税号 + 发票类型（仅企业可选）+ 联系方式（手机 / 邮箱），
 * 提交后展示成功提示。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InvoiceScreen(
    orderId: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: InvoiceViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // collectAsStateWithLifecycle stops collecting while the screen is below STARTED, so the form
    // shows the latest state again when it becomes visible.
    val state by viewModel.state.collectAsStateWithLifecycle()

    // 进入页面（orderId 变化）时重置上次的表单与提交状态
    var resetForOrderId by rememberSaveable { mutableStateOf<String?>(null) }
    // LaunchedEffect runs again after recreation, such as a rotation, but the marker is restored
    // by rememberSaveable, so reset runs only for a new order. Example: opening order "A" finds
    // the marker null, so it resets and stores "A". A rotation finds "A" already stored and keeps
    // the typed input. Opening order "B" resets again.
    LaunchedEffect(orderId) {
        if (resetForOrderId != orderId) {
            viewModel.reset()
            resetForOrderId = orderId
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("申请发票") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            painter = painterResource(R.drawable.ic_arrow_back),
                            contentDescription = "返回",
                            tint = colors.ink,
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(colors.sur)
                    .navigationBarsPadding()
                    .imePadding()
                    .padding(DsSpace.margin),
            ) {
                // The button is disabled while a submission is in flight, so a second tap cannot
                // call submit again for the same order until submitting turns false.
                DsPrimaryButton(
                    text = if (state.submitting) "提交中…" else "提交申请",
                    enabled = state.isValid && !state.submitting,
                    onClick = { viewModel.submit(orderId) },
                )
            }
        },
        containerColor = colors.bg,
    ) { inner ->
        Column(
            modifier = Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(bottom = DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            FormGroupHeader("发票抬头类型")
            // Each option pairs the value matched against state.headerType with the text shown for
            // it.
            MemberSegmented(
                options = listOf("personal" to "个人", "enterprise" to "企业"),
                selected = state.headerType,
                onSelect = { viewModel.setHeaderType(it) },
                modifier = Modifier.padding(horizontal = DsSpace.margin),
            )

            FormGroupHeader("抬头信息")
            // The placeholder follows the header type, so switching between personal and
            // enterprise changes the hint without touching the typed title.
            FormField(
                label = "发票抬头",
                value = state.title,
                onValueChange = { viewModel.setTitle(it) },
                placeholder = if (state.isEnterprise) "请输入企业名称" else "请输入个人姓名",
            )
            // The tax number field exists only for enterprise headers, and its error below is
            // gated on the same condition, so a personal header never shows a tax number message.
            if (state.isEnterprise) {
                FormField(
                    label = "纳税人识别号",
                    value = state.taxNo,
                    onValueChange = { viewModel.setTaxNo(it) },
                    placeholder = "请输入纳税人识别号",
                )
            }
            // Only enterprise headers may choose the invoice type. Personal headers see a fixed
            // row, and state.taxType is not shown or set from this branch.
            if (state.isEnterprise) {
                FormRowLabel(label = "发票类型")
                MemberSegmented(
                    options = listOf(
                        "ordinary" to "增值税普通发票",
                        "special" to "增值税专用发票",
                    ),
                    selected = state.taxType,
                    onSelect = { viewModel.setTaxType(it) },
                    modifier = Modifier.padding(horizontal = DsSpace.margin),
                )
            } else {
                ReadOnlyRow(label = "发票类型", value = "增值税普通发票")
            }
            // The invoice content is fixed display text and is not taken from or written to state.
            ReadOnlyRow(label = "发票内容", value = "会员服务费")

            // Each error is shown only when its field is non-empty, so a blank form shows no red
            // text even though the submit button stays disabled. Example: a title of "" with
            // titleError set gives null, which listOfNotNull drops, while a title of "A" shows the
            // error.
            ErrorFooter(
                listOfNotNull(
                    if (state.title.isNotEmpty()) state.titleError else null,
                    if (state.isEnterprise && state.taxNo.isNotEmpty()) state.taxNoError else null,
                ),
            )

            FormGroupHeader("联系方式")
            FormField(
                label = "联系电话",
                value = state.phone,
                onValueChange = { viewModel.setPhone(it) },
                placeholder = "请输入手机号",
                keyboardType = KeyboardType.Phone,
            )
            FormField(
                label = "电子邮箱",
                value = state.email,
                onValueChange = { viewModel.setEmail(it) },
                placeholder = "请输入电子邮箱",
                keyboardType = KeyboardType.Email,
            )
            // state.errorText has no field gate, so it appears whenever it is non-null, under the
            // contact fields.
            ErrorFooter(
                listOfNotNull(
                    if (state.phone.isNotEmpty()) state.phoneError else null,
                    if (state.email.isNotEmpty()) state.emailError else null,
                    state.errorText,
                ),
            )
        }
    }

    // The dismiss request and the confirm button both call onBack, so once the state reports
    // success the dialog offers no way to stay on the form.
    if (state.succeeded) {
        AlertDialog(
            onDismissRequest = onBack,
            confirmButton = { TextButton(onClick = onBack) { Text("知道了") } },
            title = { Text("申请已提交") },
        )
    }
}

@Composable
private fun FormGroupHeader(text: String) {
    // The caption has a full margin above but only a tight gap below, which keeps it visually
    // attached to the group it introduces.
    Text(
        text = text,
        modifier = Modifier.padding(start = DsSpace.margin, end = DsSpace.margin, top = DsSpace.margin, bottom = DsSpace.tight),
        color = DsTheme.colors.ink3,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
private fun FormRowLabel(label: String) {
    // This is used above the enterprise invoice-type control, which has no label of its own, and
    // is indented to match the fields.
    Text(
        text = label,
        modifier = Modifier.padding(horizontal = DsSpace.margin, vertical = DsSpace.tight),
        color = DsTheme.colors.ink2,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
private fun FormField(
    label: String,
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    val colors = DsTheme.colors
    // The label and the input share one rounded surface row of at least 56dp. The TextField's
    // container and indicator colors are transparent, so only the row's background and clip shape
    // show.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .dsFocusRing()
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .heightIn(min = 56.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(start = DsSpace.margin),
            color = colors.ink,
            style = MaterialTheme.typography.bodyMedium,
        )
        // weight(1f) gives the input all the width left after the label, and together with
        // end-aligned text and placeholder this puts the value against the right edge.
        TextField(
            value = value,
            onValueChange = onValueChange,
            singleLine = true,
            modifier = Modifier.weight(1f),
            textStyle = MaterialTheme.typography.bodyMedium.copy(textAlign = TextAlign.End),
            placeholder = {
                Text(
                    text = placeholder,
                    color = colors.ink3,
                    textAlign = TextAlign.End,
                    modifier = Modifier.fillMaxWidth(),
                )
            },
            keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )
    }
}

@Composable
private fun ReadOnlyRow(label: String, value: String) {
    val colors = DsTheme.colors
    // The inner padding gives read-only rows the same inset look as the editable fields. They have
    // no fixed minimum height, so their height comes from the text and DsSpace.block.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin)
            .clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur)
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.block),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, color = colors.ink, style = MaterialTheme.typography.bodyMedium)
        // The weighted empty Box pushes the value to the end, matching the right-aligned input in
        // FormField.
        Box(modifier = Modifier.weight(1f))
        Text(text = value, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
    }
}

@Composable
private fun ErrorFooter(errors: List<String>) {
    // Returning early emits nothing for an empty list, so the parent Column adds no spacing or
    // padding for a footer with no errors.
    if (errors.isEmpty()) return
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = DsSpace.margin, vertical = DsSpace.tight),
        verticalArrangement = Arrangement.spacedBy(DsSpace.hair),
    ) {
        errors.forEach {
            // Messages are listed in the order given, one line of small coral text each, separated
            // by DsSpace.hair.
            Text(text = it, color = colors.coral, style = MaterialTheme.typography.bodySmall)
        }
    }
}
