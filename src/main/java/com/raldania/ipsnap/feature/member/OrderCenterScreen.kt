/*
 * Shows a member's order list from MemberViewModel, loading it on entry and reloading it on
 * pull-to-refresh, on retry, when a pending order's countdown ends, and when the invoice screen
 * closes. The screen keeps three pieces of overlay state. `selected` opens a detail bottom sheet,
 * `cancelTarget` opens a cancel confirmation dialog, and `invoiceFor` replaces the whole screen
 * with InvoiceScreen. The sheet's callbacks clear `selected` before setting the next overlay, so
 * the sheet never stays open under the dialog or the invoice screen. Rows show status, title, time
 * and amount, and pending rows run a per-second countdown that silently reloads the list once.
 */
package com.raldania.ipsnap.feature.member

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.R
import com.raldania.ipsnap.generated.model.Order
import com.raldania.ipsnap.ui.components.DsSheet
import com.raldania.ipsnap.ui.theme.DsRadius
import com.raldania.ipsnap.ui.theme.DsSpace
import com.raldania.ipsnap.ui.theme.DsText
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.SkeletonLine
import com.raldania.ipsnap.ui.theme.shimmer
import com.raldania.ipsnap.ui.theme.skeletonRows
import kotlinx.coroutines.delay

@Composable
fun OrderCenterScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MemberViewModel = hiltViewModel(),
) {
    val colors = DsTheme.colors
    // The screen reads `orders`, `loadingOrders`, `ordersLoaded` and `ordersError` from this
    // state, and the render branch below is chosen from their combination.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The order whose detail sheet is open; null means no sheet is shown.
    var selected by remember { mutableStateOf<Order?>(null) }
    // The order awaiting cancel confirmation; null means no dialog is shown.
    var cancelTarget by remember { mutableStateOf<Order?>(null) }
    // 非 null 时展示开票全屏，覆盖订单列表；返回后重置为 null 并刷新订单。
    var invoiceFor by remember { mutableStateOf<String?>(null) }

    // This runs once when the screen enters composition. It sits before the early return for the
    // invoice screen, so it stays in composition and does not rerun when invoicing opens or
    // closes; that is why `closeInvoice` reloads explicitly.
    LaunchedEffect(Unit) { viewModel.loadOrders() }

    // `invoiceFor` is a delegated var and cannot be smart-cast, so it is copied into a local val
    // to get a non-null `String` for InvoiceScreen.
    val invoiceOrderId = invoiceFor
    if (invoiceOrderId != null) {
        // The system back gesture and InvoiceScreen's own back button share this one lambda, so
        // both clear `invoiceFor` and refresh the orders in the same way.
        val closeInvoice = {
            invoiceFor = null
            viewModel.loadOrders()
        }
        // This takes the system back gesture while invoicing, so back returns to the order list
        // instead of calling `onBack` and leaving the order center.
        BackHandler(onBack = closeInvoice)
        InvoiceScreen(orderId = invoiceOrderId, onBack = closeInvoice, modifier = modifier)
        // Returning here skips the Scaffold, the sheet and the dialog for this composition.
        // `selected` was already cleared by `onInvoice` before `invoiceFor` was set.
        return
    }

    Scaffold(
        modifier = modifier,
        containerColor = colors.bg,
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = colors.bg),
            )
        },
    ) { inner ->
        val error = state.ordersError
        // The refresh indicator shows only once a first load has finished. For example, with
        // `loadingOrders=true` and `ordersLoaded=false`, the indicator stays hidden and the
        // skeleton branch covers the empty list instead.
        PullToRefreshBox(
            isRefreshing = state.loadingOrders && state.ordersLoaded,
            onRefresh = viewModel::loadOrders,
            modifier = Modifier.padding(inner).fillMaxSize(),
        ) {
            // Branch order matters here. Loading with no orders shows skeletons. An error replaces
            // the content only when no orders are held, so a failed refresh keeps the existing
            // list on screen. The empty state is checked last.
            when {
                state.loadingOrders && state.orders.isEmpty() -> LazyColumn(
                    modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    // Only the count from `skeletonRows(120.dp)` is used, as the number of
                    // placeholder cards. Each card draws three shimmer lines at 45%, 75% and 30%
                    // width.
                    items(skeletonRows(120.dp).count()) {
                        Column(
                            Modifier.fillMaxWidth()
                                .clip(RoundedCornerShape(DsRadius.field))
                                .background(colors.sur)
                                .shimmer()
                                .padding(DsSpace.margin),
                            verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
                        ) { SkeletonLine(0.45f); SkeletonLine(0.75f); SkeletonLine(0.3f) }
                    }
                }
                // A retry link appears only for retryable errors. Otherwise `action` is null and
                // CenterState shows just the icon, title and hint.
                error != null && state.orders.isEmpty() -> CenterState(
                    title = error.title, note = error.hint,
                    icon = R.drawable.ic_warning,
                    action = if (error.isRetryable) "重试" to { viewModel.loadOrders() } else null,
                )
                state.orders.isEmpty() -> CenterState(
                    title = "暂无订单记录", note = "您当前的交易记录会显示在这里",
                    icon = R.drawable.ic_doc_text, action = null,
                )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(DsSpace.margin),
                    verticalArrangement = Arrangement.spacedBy(DsSpace.block),
                ) {
                    // Keying by order id ties each row's remembered state, such as its countdown,
                    // to the order itself rather than to its list position across reloads.
                    items(state.orders, key = { it.id }) { order ->
                        OrderRow(
                            order = order,
                            onClick = { selected = order },
                            // 待支付订单倒计时归零后静默刷新列表（不弹窗、不 toast）。
                            onExpire = { viewModel.loadOrders() },
                        )
                    }
                }
            }
        }
    }

    // The detail sheet is shown while `selected` is non-null, and dismissing it clears `selected`.
    selected?.let { order ->
        DsSheet(onDismiss = { selected = null }) {
            // Both callbacks clear `selected` first, so the sheet closes before the invoice screen
            // or the cancel dialog appears.
            OrderDetailSheet(
                order = order,
                onInvoice = {
                    // 开票挂最外层 Screen（非 Sheet 内部）：关闭 Sheet 后展示。
                    selected = null
                    invoiceFor = order.id
                },
                onCancel = {
                    selected = null
                    cancelTarget = order
                },
            )
        }
    }

    // In the dialog, confirm clears `cancelTarget` before calling `cancelOrder`, so the dialog
    // closes at once whatever the request's outcome. The dismiss button and an outside tap both
    // just clear the target and keep the order.
    cancelTarget?.let { order ->
        AlertDialog(
            onDismissRequest = { cancelTarget = null },
            confirmButton = {
                TextButton(onClick = {
                    cancelTarget = null
                    viewModel.cancelOrder(order)
                }) { Text("取消订单", color = colors.coral) }
            },
            dismissButton = {
                TextButton(onClick = { cancelTarget = null }) { Text("保留") }
            },
            title = {},
            text = {},
        )
    }
}

/**
 * Draws one order card, with its order number and status name on top and a status icon, title,
 * creation time and amount below. Pending orders also get a countdown. The whole card is clickable
 * through `onClick`.
 */
@Composable
internal fun OrderRow(order: Order, onClick: () -> Unit, onExpire: () -> Unit) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.field))
            .background(colors.sur).clickable(onClick = onClick).padding(DsSpace.margin),
        verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "订单号 ${OrderFormat.orderNo(order)}", modifier = Modifier.weight(1f),
                color = colors.ink3, maxLines = 1, style = MaterialTheme.typography.labelMedium,
            )
            Text(OrderFormat.statusName(order), color = OrderFormat.statusColor(order), style = MaterialTheme.typography.bodyMedium)
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(DsSpace.block)) {
            // The status color is computed once and used twice: at 12% alpha for the circle behind
            // the icon, and at full strength for the icon tint.
            val statusColor = OrderFormat.statusColor(order)
            Box(
                Modifier.size(44.dp).clip(CircleShape)
                    .background(statusColor.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painterResource(OrderFormat.statusIcon(order)), null,
                    Modifier.size(22.dp), tint = statusColor,
                )
            }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(DsSpace.hair)) {
                Text(OrderFormat.title(order), color = colors.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                Text(OrderFormat.dateTimeOrRaw(order.createdAt), color = colors.ink3, style = MaterialTheme.typography.bodySmall)
            }
            Text(OrderFormat.amount(order), color = colors.ink, style = DsText.statSmall)
        }
        // Only pending orders get a countdown, so only they can trigger `onExpire`.
        if (OrderFormat.isPending(order)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                PendingCountdown(order, onExpire)
            }
        }
    }
}

/** 待支付倒计时。到期恰好由本组件触发一次 [onExpire]（静默刷新列表）。 */
@Composable
private fun PendingCountdown(order: Order, onExpire: () -> Unit) {
    val colors = DsTheme.colors
    // remaining 随 order.id 重算，避免同一命名 state 在订单切换时携带上一单状态。
    var remaining by remember(order.id) { mutableStateOf(OrderFormat.pendingRemainingSeconds(order)) }
    // Being keyed by `order.id` like `remaining`, this flag resets when the row shows a different
    // order, and it guards `onExpire` against being called twice for the same order.
    var fired by remember(order.id) { mutableStateOf(false) }
    // The effect restarts only when `order.id` changes. Each tick recomputes `remaining` from the
    // order rather than subtracting one. For example, a start value of 3 shows 3, 2 and 1 across
    // ticks, then reaches 0 or less, calls `onExpire` once and leaves the loop.
    LaunchedEffect(order.id) {
        while (true) {
            remaining = OrderFormat.pendingRemainingSeconds(order)
            if (remaining <= 0) {
                if (!fired) {
                    fired = true
                    onExpire()
                }
                break
            }
            delay(1_000)
        }
    }
    // Once expired the countdown draws nothing. If the order is already at or below zero on entry,
    // nothing is shown and the effect fires `onExpire` on its first pass.
    if (remaining <= 0) return
    Row(horizontalArrangement = Arrangement.spacedBy(DsSpace.tight), verticalAlignment = Alignment.CenterVertically) {
        Icon(painterResource(R.drawable.ic_alarm), null, Modifier.size(14.dp), tint = colors.amber)
        Text("剩 ${OrderFormat.mmss(remaining)} 自动取消", color = colors.amber, style = MaterialTheme.typography.labelMedium)
    }
}

/** 订单详情底部抽屉：状态块（图标 + 状态名 + 金额 + 标题）、复制成功态、动作条。 */
@Composable
private fun OrderDetailSheet(order: Order, onInvoice: () -> Unit, onCancel: () -> Unit) {
    val colors = DsTheme.colors
    val context = LocalContext.current
    // `copied` is not keyed, so it lives only as long as this sheet's composition. Reopening the
    // sheet starts again with the copy icon.
    var copied by remember { mutableStateOf(false) }
    val statusColor = OrderFormat.statusColor(order)
    Column(
        modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState())
            .padding(horizontal = DsSpace.margin).padding(bottom = DsSpace.section),
        verticalArrangement = Arrangement.spacedBy(DsSpace.margin),
    ) {
        // 状态块（居中）
        Column(
            Modifier.fillMaxWidth().padding(bottom = DsSpace.block),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(DsSpace.snug),
        ) {
            Icon(
                painterResource(OrderFormat.statusIcon(order)), null,
                Modifier.size(36.dp), tint = statusColor,
            )
            Text(OrderFormat.statusName(order), color = colors.ink, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
            Text(OrderFormat.amount(order), color = colors.ink, style = DsText.stat)
            Text(OrderFormat.title(order), color = colors.ink2, style = MaterialTheme.typography.bodySmall)
        }

        Text("订单明细", color = colors.ink3, style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(DsRadius.field)).background(colors.sur),
        ) {
            // Tapping copies the formatted order number, the same text shown in the row, and
            // switches the icon to a jade check mark.
            DetailRow(
                "订单编号", OrderFormat.orderNo(order),
                trailing = {
                    IconButton(onClick = {
                        copyOrderNo(context, OrderFormat.orderNo(order))
                        copied = true
                    }) {
                        Icon(
                            painterResource(if (copied) R.drawable.ic_check_circle else R.drawable.ic_copy),
                            contentDescription = "复制订单号",
                            modifier = Modifier.size(18.dp),
                            tint = if (copied) colors.jade else colors.ink3,
                        )
                    }
                },
            )
            DetailRow("商品类型", OrderFormat.typeName(order))
            DetailRow("创建时间", OrderFormat.dateTimeOrRaw(order.createdAt))
            // When dateTime gives null for paidAt, "-" is shown in its place.
            DetailRow("支付时间", OrderFormat.dateTime(order.paidAt) ?: "-")
            DetailRow("支付方式", OrderFormat.paymentMethod(order.paymentMethod))
            // `invoiced` takes priority over status. A paid order that is not yet invoiced counts
            // as invoiceable, and any other state is not. This matches `canInvoice` below, which
            // decides whether the invoice button appears.
            DetailRow(
                "发票状态",
                when {
                    order.invoiced -> "已开票"
                    order.status == "paid" -> "可开票"
                    else -> "不可开票"
                },
            )
        }

        val pending = OrderFormat.isPending(order)
        val canInvoice = order.status == "paid" && !order.invoiced
        // The action row is drawn only when at least one action applies. When both appear, their
        // equal weights split the width in half.
        if (pending || canInvoice) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(DsSpace.block),
                verticalAlignment = Alignment.Top,
            ) {
                if (pending) SheetAction(
                    "取消订单", colors.coral.copy(alpha = 0.12f), colors.coral, onCancel, Modifier.weight(1f),
                )
                if (canInvoice) SheetAction(
                    "申请开票", colors.ph, colors.onPh, onInvoice, Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun DetailRow(label: String, value: String, trailing: (@Composable () -> Unit)? = null) {
    val colors = DsTheme.colors
    Row(
        Modifier.fillMaxWidth().heightIn(min = 48.dp)
            .padding(start = DsSpace.margin, end = if (trailing != null) DsSpace.snug else DsSpace.margin),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(label, color = colors.ink2, style = MaterialTheme.typography.bodyMedium)
        Box(Modifier.weight(1f))
        Text(value, color = colors.ink, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.End)
        trailing?.invoke()
    }
}

@Composable
private fun SheetAction(
    label: String,
    containerColor: Color,
    contentColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // `RoundedCornerShape(50)` means 50% corners, which gives a pill shape. The clip comes before
    // `clickable`, so the touch ripple stays inside the pill, and the minimum height is 48dp.
    Box(
        modifier
            .clip(RoundedCornerShape(50))
            .background(containerColor)
            .clickable(onClick = onClick)
            .heightIn(min = 48.dp)
            .padding(horizontal = DsSpace.margin),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, color = contentColor, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
    }
}

private fun copyOrderNo(context: Context, text: String) {
    // If the system service is not a ClipboardManager, this returns without copying, and the
    // caller still sets `copied`.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
    // Only plain text is placed on the clipboard, labelled with the order-number heading.
    clipboard.setPrimaryClip(ClipData.newPlainText("订单号", text))
}

@Composable
private fun CenterState(title: String, note: String?, icon: Int, action: Pair<String, () -> Unit>?) {
    val colors = DsTheme.colors
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().height(420.dp).padding(DsSpace.section),
            verticalArrangement = Arrangement.spacedBy(DsSpace.block, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Icon(painterResource(icon), null, Modifier.size(44.dp), tint = colors.ink3)
            Text(title, color = colors.ink2, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center)
            note?.let { Text(it, color = colors.ink3, style = MaterialTheme.typography.bodySmall, textAlign = TextAlign.Center) }
            // The action is drawn as tappable primary-colored text, and its lambda is the pair's
            // second value.
            action?.let {
                Text(
                    it.first,
                    modifier = Modifier.clickable(onClick = it.second).padding(DsSpace.snug),
                    color = colors.ph, style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
