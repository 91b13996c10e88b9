package com.raldania.ipsnap.feature.member

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.res.painterResource
import com.raldania.ipsnap.R
import com.raldania.ipsnap.feature.payment.PaymentViewModel
import com.raldania.ipsnap.ui.theme.DsColors

private const val TIER_YEARLY = "yearly"

@Composable
internal fun MemberCenterSnackbar(state: SnackbarHostState) {
    SnackbarHost(hostState = state)
}

@Composable
internal fun MemberTopBar(onBack: () -> Unit, colors: DsColors) {
    TopAppBar(
        title = { Text("会员中心") },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(painterResource(R.drawable.ic_arrow_back), "返回", tint = colors.ink)
            }
        },
        colors =
            TopAppBarDefaults.topAppBarColors(
                containerColor = colors.bgPlain,
            ),
    )
}

@Composable
internal fun MemberPayBar(
    amount: Long,
    viewModel: MemberViewModel,
    activity: android.app.Activity?,
    paymentViewModel: PaymentViewModel,
    memberState: State<MemberViewModel.State>,
    onAgreement: (AgreementKind) -> Unit,
    paymentState: State<PaymentViewModel.State>,
) {
    // Reading both .value properties here recomposes this bar whenever either state changes.
    val state = memberState.value
    val phase = paymentState.value.phase
    val priceText = viewModel.displayPriceText(state.selectedTier)
    // The lambda reads memberState.value when tapped, not when composed, so it sends the current
    // tier and invite code while being rebuilt only if the activity, view model or State holder
    // changes.
    val onPay =
        remember(activity, paymentViewModel, memberState) {
            {
                // With no activity the tap does nothing, since pay is only called with a non-null
                // Activity.
                if (activity != null) {
                    paymentViewModel.pay(
                        activity,
                        memberState.value.selectedTier,
                        TIER_YEARLY,
                        memberState.value.inviteCodeId,
                    )
                }
            }
        }
    BottomPayBar(state, phase, amount, priceText, onPay, onAgreement)
}
