/*
 * Collects a feedback title and description, sends them through FeedbackViewModel and leaves the
 * screen after a successful send. Both texts live in local Compose state, and canSubmit plus the
 * submitting flag together gate the submit lambda and the bottom-bar button. Each send runs in the
 * composition's coroutine scope. A returned error is shown in the snackbar and the typed text is
 * kept. On success the screen plays a confirm haptic if prefs allow it, clears both fields, shows
 * a thank-you snackbar and calls onBack after a short pause.
 */
package com.raldania.ipsnap.feature.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.hilt.navigation.compose.hiltViewModel
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.dsFocusRing
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 意见反馈 · feedback screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FeedbackScreen(
    prefs: AppPrefs,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedbackViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    val scope = rememberCoroutineScope()
    val haptics = LocalHapticFeedback.current
    // Held with remember, so the texts persist across recompositions; the success path resets both
    // to empty.
    var title by remember { mutableStateOf("") }
    var body by remember { mutableStateOf("") }
    var submitting by remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }

    // Recomputed on every recomposition; input made only of spaces, such as "  ", counts as blank
    // and keeps submission disabled.
    val canSubmit = title.isNotBlank() && body.isNotBlank()

    // The guard drops any call made while a request is in flight, and submitting is set before the
    // coroutine starts, so a second tap cannot launch a second send.
    val submit = {
        if (canSubmit && !submitting) {
            submitting = true
            scope.launch {
                // A null result means success; any non-null string is taken as the message to show
                // the user.
                val err = viewModel.submit(title, body)
                // Cleared before branching, so after an error the button is enabled again and the
                // user can retry with the text still in place.
                submitting = false
                if (err != null) {
                    snackbarHostState.showSnackbar(err)
                } else {
                    if (prefs.hapticsEnabled) haptics.performHapticFeedback(HapticFeedbackType.Confirm)
                    title = ""
                    body = ""
                    // showSnackbar suspends until the snackbar is dismissed, so it runs in its own
                    // coroutine; awaited inline, the delay and onBack would wait for the snackbar
                    // to time out.
                    scope.launch { snackbarHostState.showSnackbar("感谢您的反馈！") }
                    // A 1,200 ms pause keeps the thank-you message visible before onBack leaves
                    // the screen.
                    delay(1_200)
                    onBack()
                }
            }
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text("意见反馈") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = c.ink)
                    }
                },
                // bar background is bg, not sur
                colors = TopAppBarDefaults.topAppBarColors(containerColor = c.bg),
            )
        },
        // submit button sits in the bottom bar, outside the scrolling content, on a sur background
        bottomBar = {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(c.sur)
                    .navigationBarsPadding()
                    .imePadding()
                    .padding(DsSpace.margin),
            ) {
                // enabled repeats the same condition the submit lambda checks, so the disabled
                // button and the guard agree.
                SubmitButton(
                    enabled = canSubmit && !submitting,
                    submitting = submitting,
                    onClick = submit,
                )
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = c.bg,
    ) { inner ->
        Column(
            Modifier.padding(inner).fillMaxSize().verticalScroll(rememberScrollState())
                .padding(bottom = DsSpace.section),
        ) {
            GroupHeader("标题")
            FeedbackField(
                value = title, onValueChange = { title = it },
                placeholder = "请输入反馈标题", singleLine = true,
            )

            GroupHeader("详细描述")
            FeedbackField(
                value = body, onValueChange = { body = it },
                placeholder = "请详细描述您的意见或建议", singleLine = false,
            )

            // The required-fields hint shows while either field is blank and disappears once both
            // hold non-blank text.
            if (!canSubmit) {
                Text(
                    "标题与详细描述均为必填",
                    modifier = Modifier.padding(start = DsSpace.margin, top = DsSpace.row, end = DsSpace.margin),
                    color = c.ink3, style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Renders a full-width filled field. A single-line field stays at one line. A multi-line field
 * starts at 6 lines and grows to 12, after which its content scrolls inside the field. The
 * indicator colours are transparent, so only the sur2 container and the rounded shape mark the
 * field's bounds.
 */
@Composable
private fun FeedbackField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    singleLine: Boolean,
) {
    val c = DsTheme.colors
    TextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth().padding(horizontal = DsSpace.margin).dsFocusRing(),
        placeholder = { Text(placeholder, color = c.ink3) },
        singleLine = singleLine,
        maxLines = if (singleLine) 1 else 12,
        minLines = if (singleLine) 1 else 6,
        shape = RoundedCornerShape(DsRadius.field),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = c.sur2,
            unfocusedContainerColor = c.sur2,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

/**
 * The label changes while a send is in flight; whether the button can be pressed depends only on
 * enabled, which the caller derives from canSubmit and submitting.
 */
@Composable
private fun SubmitButton(enabled: Boolean, submitting: Boolean, onClick: () -> Unit) {
    DsPrimaryButton(
        text = if (submitting) "提交中…" else "提交",
        onClick = onClick,
        enabled = enabled,
        icon = R.drawable.ic_send_filled,
    )
}
