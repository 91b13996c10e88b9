/*
 * Builds the About screen, which shows the app's identity, update and feedback actions, help and
 * agreement links, a delete-account action and a legal footer. It collects two flows, the session
 * state and the ProfileViewModel state. The session state decides whether the delete button
 * appears and when logout haptics fire. The view model state drives the update spinner, the
 * deleting loader and two of the three dialogs. The delete confirmation dialog uses its own local
 * flag, while the error and update dialogs show for as long as their view model fields are
 * non-null and close only through the view model's dismiss calls. Links to stores, URLs and
 * agreements go through private helpers that start intents and catch any failure.
 */
package com.raldania.ipsnap.feature.profile

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.ui.components.DsPrimaryButton
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsTheme
import java.util.Locale

// Agreement screens are opened via [onAgreement]; when it's omitted we fall back to opening the URL.
@Composable
fun AboutScreen(
    session: Session,
    onBack: () -> Unit,
    onHelp: () -> Unit,
    onFeedback: () -> Unit,
    onAgreement: ((AgreementKind) -> Unit)? = null,
    modifier: Modifier = Modifier,
    viewModel: ProfileViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    val context = LocalContext.current
    val feedback = LocalHapticFeedback.current
    // Both flows are collected with collectAsStateWithLifecycle, so updates stop while the
    // screen's lifecycle is below STARTED. isLoggedIn, taken from this state, drives the haptic
    // effect and the delete button's visibility.
    val sessionState by session.state.collectAsStateWithLifecycle()
    val uiState by viewModel.state.collectAsStateWithLifecycle()
    // Held with plain remember, not rememberSaveable, so an open confirmation dialog does not
    // survive a configuration change.
    var showDeleteDialog by remember { mutableStateOf(false) }

    // 退出登录时给 REJECT 震动：用「之前登录、现在没登录」的边沿来触发，避免进入页面就震。
    val isLoggedIn = sessionState.isLoggedIn
    // It starts equal to the current login state, so the effect's first run finds no change.
    var wasLoggedIn by remember { mutableStateOf(isLoggedIn) }
    LaunchedEffect(isLoggedIn) {
        // hapticsEnabled is read when the effect runs, so turning haptics off suppresses only
        // later logouts.
        if (wasLoggedIn && !isLoggedIn && viewModel.hapticsEnabled) {
            feedback.performHapticFeedback(HapticFeedbackType.Reject)
        }
        // Because this is updated after the check, each true-to-false change fires once, and a
        // later logout after logging back in fires again.
        wasLoggedIn = isLoggedIn
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { appBarTitle() },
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
        containerColor = colors.bg,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize(),
            contentPadding = PaddingValues(vertical = DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
        ) {
            item { AppIdentity() }
            item {
                GroupCard {
                    // The trailing slot gets a small spinner only while checkingUpdate is true and
                    // null otherwise. With showChevron false, the row then has no trailing
                    // content.
                    SettingsRow(
                        title = "版本更新",
                        leadingIcon = R.drawable.ic_system_update,
                        onClick = { viewModel.checkUpdate(6030) },
                        showChevron = false,
                        trailing = if (uiState.checkingUpdate) {
                            {
                                CircularProgressIndicator(
                                    modifier = Modifier.size(18.dp),
                                    color = colors.ph,
                                    strokeWidth = 2.dp,
                                )
                            }
                        } else {
                            null
                        },
                    )
                    SettingsRow(
                        title = "意见反馈",
                        leadingIcon = R.drawable.ic_bubble_exclamation,
                        onClick = onFeedback,
                    )
                    // It has no chevron, only a decorative arrow icon whose contentDescription is
                    // null. The tap calls openStoreListing, which may end in a toast instead of
                    // leaving the app.
                    SettingsRow(
                        title = "给我们评分",
                        leadingIcon = R.drawable.ic_star,
                        onClick = { openStoreListing(context) },
                        showChevron = false,
                        trailing = {
                            Icon(
                                painter = painterResource(R.drawable.ic_arrow_up_right),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = colors.ink3,
                            )
                        },
                    )
                }
            }
            item {
                GroupCard {
                    // The title, icon and click handler are passed by position.
                    SettingsRow("帮助中心", R.drawable.ic_question_circle, onHelp)
                    // 政策文档经 onAgreement 回调打开，未接入时打开外部链接。
                    SettingsRow(
                        "用户协议",
                        R.drawable.ic_doc_text,
                        onClick = { openAgreement(onAgreement, context, AgreementKind.TERMS) },
                    )
                    SettingsRow(
                        "隐私政策",
                        R.drawable.ic_lock_doc,
                        onClick = { openAgreement(onAgreement, context, AgreementKind.PRIVACY) },
                    )
                }
            }
            // The button exists only while logged in, so after logout it leaves the list. Tapping
            // it only raises the confirmation flag. The real request is made from the dialog, and
            // loading mirrors uiState.deleting.
            if (isLoggedIn) {
                item {
                    // 注销账号：注销请求进行中按钮显示 loading。
                    DsPrimaryButton(
                        text = "注销账号",
                        onClick = { showDeleteDialog = true },
                        loading = uiState.deleting,
                        containerColor = colors.sur,
                        contentColor = colors.coral,
                        modifier = Modifier.padding(horizontal = DsSpace.margin),
                    )
                }
            }
            item { Legal() }
        }
    }

    // Confirming clears the flag before calling deleteAccount, so progress then shows on the list
    // button's loader. Dismissing or tapping outside only clears the flag.
    if (showDeleteDialog) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDeleteDialog = false
                        viewModel.deleteAccount()
                    },
                ) { Text("注销账号", color = colors.coral) }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) { cancelButtonText() }
            },
            title = { deleteDialogTitle() },
            text = { deleteDialogText() },
        )
    }

    // 注销失败提示。
    val deleteError = uiState.deleteError
    // Both the outside tap and the button route through dismissDeleteError. The dialog stays for
    // as long as uiState.deleteError is non-null.
    if (deleteError != null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissDeleteError() },
            confirmButton = {
                TextButton(onClick = { viewModel.dismissDeleteError() }) { confirmButtonText() }
            },
            title = { errorDialogTitle() },
            text = { Text(deleteError) },
        )
    }

    // 版本检查结果弹窗：有下载地址时提供下载动作，否则只提示结果。
    val result = uiState.updateResult
    // The Available cast is evaluated twice, once for each button slot, with the same result. So
    // an Available result with a URL gets update and later buttons, and every other case gets a
    // single close button. For example, Available with version "1.3.0" and a null downloadUrl
    // shows the v1.3.0 message with only close.
    if (result != null) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissUpdateResult() },
            confirmButton = {
                val downloadUrl = (result as? ProfileViewModel.UpdateResult.Available)?.downloadUrl
                if (downloadUrl != null) {
                    // The result is dismissed before openUrl runs, so the dialog closes whether or
                    // not any app handles the URL.
                    TextButton(
                        onClick = {
                            viewModel.dismissUpdateResult()
                            openUrl(context, downloadUrl)
                        },
                    ) { downloadText() }
                } else {
                    TextButton(onClick = { viewModel.dismissUpdateResult() }) { closeText() }
                }
            },
            dismissButton = if ((result as? ProfileViewModel.UpdateResult.Available)?.downloadUrl != null) {
                {
                    TextButton(onClick = { viewModel.dismissUpdateResult() }) { updateLaterText() }
                }
            } else {
                null
            },
            title = { updateDialogTitle() },
            text = {
                Text(
                    when (result) {
                        is ProfileViewModel.UpdateResult.Available ->
                            "发现新版本 v" + result.version + "，前往应用商店更新即可体验最新功能。"
                        // UpToDate is matched by equality, not with `is`, and shows a fixed
                        // message. The when covers the three result variants.
                        ProfileViewModel.UpdateResult.UpToDate ->
                            "当前已是最新版本 v1.2.0。"
                        is ProfileViewModel.UpdateResult.Failed -> result.message
                    },
                )
            },
        )
    }
}

/**
 * A centered header with the logo clipped to the card radius, the app name and a fixed version
 * line.
 */
@Composable
private fun AppIdentity() {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = DsSpace.section),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
    ) {
        Image(
            painter = painterResource(R.drawable.ic_app_logo),
            contentDescription = null,
            modifier = Modifier
                .size(72.dp)
                .clip(RoundedCornerShape(DsRadius.card)),
        )
        Text(
            text = "知小信",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = colors.ink,
        )
        Text(
            text = "Version 1.2.0",
            style = MaterialTheme.typography.bodySmall,
            color = colors.ink3,
        )
    }
}

/**
 * A centered footer that shows the two file-level text constants in small muted type.
 */
@Composable
private fun Legal() {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(DsSpace.section),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(DsSpace.tight),
    ) {
        Text(ICP, style = MaterialTheme.typography.labelSmall, color = colors.ink3, textAlign = TextAlign.Center)
        Text(COPYRIGHT, style = MaterialTheme.typography.labelSmall, color = colors.ink3, textAlign = TextAlign.Center)
    }
}

/** Opens [url] with ACTION_VIEW. Failures are ignored. */
private fun openUrl(context: Context, url: String) {
    // runCatching swallows any exception from startActivity. This includes a URL that no installed
    // app can handle, in which case the tap has no visible effect. No NEW_TASK flag is added here.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}

/**
 * Opens an agreement reader. Uses the [onAgreement] navigation hook when given, else
 * falls back to opening the kind's URL.
 */
private fun openAgreement(
    onAgreement: ((AgreementKind) -> Unit)?,
    context: Context,
    kind: AgreementKind,
) {
    // A non-null hook receives only the kind and no URL is opened. Without a hook, kind.url goes
    // to openUrl.
    if (onAgreement != null) onAgreement(kind) else openUrl(context, kind.url)
}

/**
 * 打开应用市场中本应用的详情页：按本机厂商优先尝试候选市场，
 * 都打不开才用不指定包名的 market:// 让系统选择。
 */
private fun openStoreListing(context: Context) {
    // It is built from the running app's own packageName, so every store candidate gets the same
    // details URI.
    val marketUri = Uri.parse("market://details?id=${context.packageName}")
    for (pkg in preferredStores()) {
        // setPackage pins the intent to one store. If that store is missing, startActivity throws,
        // tryStart returns false and the loop moves on. The first success returns at once.
        if (tryStart(context, Intent(Intent.ACTION_VIEW, marketUri).setPackage(pkg))) return
    }
    if (!tryStart(context, Intent(Intent.ACTION_VIEW, marketUri))) {
        Toast.makeText(context, "没有找到可用的应用商店", Toast.LENGTH_SHORT).show()
    }
}

/** 按 Build.MANUFACTURER / Build.BRAND 选出优先的市场包名，最后总是带上腾讯应用宝。 */
private fun preferredStores(): List<String> {
    // Manufacturer and brand are joined with a space and lowercased with Locale.ROOT, so substring
    // matching does not change with the device language.
    val m = (Build.MANUFACTURER + " " + Build.BRAND).lowercase(Locale.ROOT)
    // Branches are tested top to bottom, and only the first match counts. A string hitting the
    // first branch yields its two packages plus the fallback, three candidates in all. An
    // unmatched device yields only the fallback.
    val oem = when {
        "honor" in m -> listOf("com.hihonor.appmarket", "com.huawei.appmarket")
        "huawei" in m -> listOf("com.huawei.appmarket")
        "xiaomi" in m || "redmi" in m || "poco" in m -> listOf("com.xiaomi.market")
        "oppo" in m || "realme" in m || "oneplus" in m -> listOf("com.heytap.market", "com.oppo.market")
        "vivo" in m || "iqoo" in m -> listOf("com.bbk.appstore")
        "meizu" in m -> listOf("com.meizu.mstore")
        "samsung" in m -> listOf("com.sec.android.app.samsungapps")
        else -> emptyList()
    }
    // 腾讯应用宝始终作为最后的候选
    return oem + "com.tencent.android.qqdownloader"
}

/**
 * It returns true only when startActivity returns without throwing. FLAG_ACTIVITY_NEW_TASK is
 * added to the caller's intent object, which allows a start from a non-Activity context.
 */
private fun tryStart(context: Context, intent: Intent): Boolean =
    runCatching { context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }.isSuccess

/**
 * These one-line composables keep each dialog and app bar string next to its color.
 */
@Composable private fun appBarTitle() = Text("关于", style = MaterialTheme.typography.titleMedium)

@Composable private fun cancelButtonText() = Text("取消", color = DsTheme.colors.ink2)

@Composable private fun deleteDialogTitle() = Text("注销账号")

@Composable private fun deleteDialogText() =
    Text("注销后，账号及其订单、报告、关注等数据将被永久删除且无法恢复。确定要注销吗？", color = DsTheme.colors.ink2)

/**
 * The affirmative dialog buttons use colors.ph, and the cancel and later buttons use colors.ink2.
 */
@Composable private fun confirmButtonText() = Text("知道了", color = DsTheme.colors.ph)

@Composable private fun errorDialogTitle() = Text("注销失败")

@Composable private fun updateDialogTitle() = Text("版本更新")

@Composable private fun downloadText() = Text("立即更新", color = DsTheme.colors.ph)

@Composable private fun updateLaterText() = Text("稍后", color = DsTheme.colors.ink2)

@Composable private fun closeText() = Text("关闭", color = DsTheme.colors.ph)

/**
 * Used only by Legal, together with ICP below.
 */
private const val COPYRIGHT = "Copyright © 2026 Example Corp. All rights reserved."

private const val ICP = "备案号：京ICP备00000000号-1"
