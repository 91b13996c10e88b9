/*
 * Renders the membership page and ties it to payment results. It takes state from two view models:
 * MemberViewModel for tier and subscription data, and PaymentViewModel for the payment channel and
 * purchase phase. It loads member data once. It listens for payment completion events, then
 * records the paid tier and reloads. It also passes every change of the selected tier on to the
 * payment view model, so both agree on which tier is being bought.
 */
package com.raldania.ipsnap.feature.member

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raldania.ipsnap.feature.payment.PaymentChannelPicker
import com.raldania.ipsnap.feature.payment.PaymentViewModel
import com.raldania.ipsnap.ui.theme.DsSpace
import java.util.Locale

// Member page: subscription cards, optional invite code section, payment channel picker,
// perks of the selected tier and the notice block, all in one scrolling column.
@Composable
fun MemberCenterScreen(
    onBack: () -> Unit = {},
    onOpenCompare: (String) -> Unit = {},
    onOpenMemberGroup: () -> Unit = {},
    onReferences: () -> Unit = {},
    onDisclaimer: () -> Unit = {},
    onPurchaseCompleted: () -> Unit = {},
    paymentViewModel: PaymentViewModel = viewModel { PaymentViewModel(doctor(), BillingFeatureScopeRegistry.rememberPaymentManager()) },
) {
    // viewModel with a factory lambda builds the model only the first time for this owner; later
    // recompositions get the same instance, so its state survives.
    val model: MemberViewModel = viewModel { MemberViewModel(service = doctor()) }
    val memberUiState by model.state.collectAsState()
    val paymentUi by paymentViewModel.state.collectAsState()
    val color = MaterialTheme.colorScheme.primary

    // Keyed on the model instance, so load runs once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(model) { model.load() }
    LaunchedEffect(paymentViewModel) {
        // collect suspends for as long as the effect lives, so events are handled only while the
        // screen is in composition; leaving cancels the collection.
        paymentViewModel.events.collect { completion ->
            when (completion) {
                is PaymentViewModel.PurchaseCompletion.Purchased -> {
                    // Purchased carries no tier, so applyPaidTier uses its default, and load is
                    // not called again here, unlike the Synced and Restored branches.
                    model.applyPaidTier()
                    onPurchaseCompleted()
                }
                is PaymentViewModel.PurchaseCompletion.Synced -> {
                    // The tier reported by the sync is applied first, then load is called.
                    model.applyPaidTier(completion.tier)
                    model.load()
                    onPurchaseCompleted()
                }
                is PaymentViewModel.PurchaseCompletion.Restored -> {
                    // A restore that finds no subscription changes nothing and does not call
                    // onPurchaseCompleted.
                    if (completion.subscribed) {
                        // A restore with a null tier falls back to "pro"; for example,
                        // Restored(subscribed = true, tier = null) applies "pro", reloads and
                        // completes.
                        model.applyPaidTier(completion.tier ?: "pro")
                        model.load()
                        onPurchaseCompleted()
                    }
                }
                // Recovered events are ignored here.
                PaymentViewModel.PurchaseCompletion.Recovered -> Unit
            }
        }
    }
    // Keyed on selectedTier, so it runs on first composition and again whenever the user picks
    // another tier.
    LaunchedEffect(memberUiState.selectedTier) { paymentViewModel.setTier(memberUiState.selectedTier) }

    Scaffold(
        topBar = { MemberTopBar(onBack = onBack) },
        bottomBar = { MemberBottomBar(onReferences, onDisclaimer, color) },
    ) { inner ->
        Column(
            Modifier
                .padding(inner)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(vertical = DsSpace.margin),
            verticalArrangement = Arrangement.spacedBy(DsSpace.section),
        ) {
            SubscriptionCards(
                memberUiState,
                onSubscribe = model::subscriptionAction,
                onPlan = model::subscriptionPlan,
                onPrice = model::subscriptionPrice,
                onRenew = model::subscriptionRenew,
            )
            // Comparing with true hides the section when the flag is either false or null.
            if (memberUiState.inviteCodeEnabled == true) {
                InviteCodeSection(
                    memberUiState,
                    color,
                    model::inviteCode,
                    model::inviteCopy,
                )
            }
            Column(
                Modifier.padding(horizontal = DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                MemberSectionHeader("选择支付方式", color)
                PaymentChannelPicker(
                    selected = paymentUi.channel,
                    onSelected = paymentViewModel::channelSelect,
                    enabled = paymentUi.phase == PaymentViewModel.Phase.Idle || paymentUi.phase is PaymentViewModel.Phase.Failed,
                )
            }
            Column(
                Modifier.padding(horizontal = DsSpace.margin),
                verticalArrangement = Arrangement.spacedBy(DsSpace.block),
            ) {
                MemberSectionHeader(
                    title = "${memberUiState.selectedTier.uppercase(Locale.ROOT)} 权益",
                    accent = color,
                    actionTitle = "权益对比",
                    action = { onOpenCompare(memberUiState.selectedTier) },
                )
                TierPerkGrid(
                    tier = memberUiState.selectedTier,
                )
            }
            NoticeSection(color)
        }
    }
}

/**
 * A rounded, tinted panel with two short footnote lines in one row and a longer footnote line
 * below.
 */
@Composable
private fun NoticeSection(color: Color) {
    Column(
        Modifier
            .padding(horizontal = DsSpace.margin)
            .fillMaxWidth()
            .clip(RoundedCornerShape(DsSpace.panel))
            .background(G.background)
            .padding(DsSpace.block),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // SpaceBetween pushes the two row texts to opposite edges of the panel; both use the
            // same colour and font size.
            Text("• Pro 已包含 4.0 测量模块", color = colorFrom(G.ming), fontSize = DsType.footnote.sp)
            Text("❄ 单次 5¥ / 月入门档", color = colorFrom(G.ming), fontSize = DsType.footnote.sp)
        }
        // The longer note sits in its own Text so it wraps across the full width instead of
        // sharing the row.
        Text(
            "科研/教学场景用量较大请联系企业版：金额 = 单次额度 × 并发数联系负责人备注“4.0 额度”",
            color = colorFrom(G.inkMuted),
            fontSize = DsType.footnote.sp,
        )
    }
}
