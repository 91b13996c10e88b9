package com.raldania.ipsnap.feature.member

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.feature.payment.PaymentViewModel
import com.raldania.ipsnap.ui.theme.DsColors
import com.raldania.ipsnap.ui.theme.DsTheme
import com.raldania.ipsnap.ui.theme.Tilt
import compose.icons.PhosphorIcons
import compose.icons.phosphoricons.ArrowLeft

// 会员中心主界面：收集 ViewModel 状态、启动副作用并搭建 Scaffold。
@Composable
fun MemberCenterScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    preselectTier: String? = null,
    onAgreement: ((AgreementKind) -> Unit)? = null,
    onCompare: (String) -> Unit = {},
    viewModel: MemberViewModel = hiltViewModel(),
    payment: PaymentViewModel = hiltViewModel(),
) {
    val c = DsTheme.colors
    val state by viewModel.state.collectAsStateWithLifecycle()
    val pay by payment.state.collectAsStateWithLifecycle()
    val activity = LocalActivity.current
    val snackbarHostState = remember { SnackbarHostState() }

    // The Unit key runs the price load once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        viewModel.loadPrices()
    }

    // 以 preselectTier 作 key：档位参数变化时重新预选。
    LaunchedEffect(preselectTier) { viewModel.applyPreselect(preselectTier) }

    // Keyed on the toast text, so each new message restarts the effect. showSnackbar suspends
    // until the snackbar is dismissed, and only then is the toast cleared. Clearing it lets an
    // identical message show again later.
    LaunchedEffect(state.toast) {
        val toast = state.toast ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(toast)
        viewModel.clearToast()
    }

    // Computed once from the selected tier and passed to both the bottom bar and the body, so both
    // use the same tier color.
    val tIk = tierInk(state.selectedTier)

    Scaffold(
        modifier = modifier,
        topBar = { memberTopBar(colors = c, onBack = onBack) },
        bottomBar = {
            memberBottomBar(state, tIk, viewModel, pay.isPaying, pay.statusMessage != null, onAgreement, activity)
        },
        snackbarHost = { androidx.compose.material3.SnackbarHost(snackbarHostState) },
        containerColor = c.bgPlain,
    ) { inner ->
        Column(modifier = Modifier.fillMaxSize().padding(inner)) {
            memberScrollBody(
                state = state,
                tIk = tIk,
                viewModel = viewModel,
                payment = payment,
                pay = pay,
                onCompare = onCompare,
            )
        }
    }
}

@Composable
private fun memberTopBar(colors: DsColors, onBack: () -> Unit) {
    Column {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The clip comes before clickable, so the press ripple follows the 12dp rounded
            // corners of the 36dp target.
            Box(
                modifier = Modifier.size(36.dp).clip(RoundedCornerShape(12.dp)).clickable(onClick = onBack),
                contentAlignment = Alignment.Center,
            ) {
                Icon(PhosphorIcons.ArrowLeft, null, tint = colors.inkPrimary, modifier = Modifier.size(14.dp))
            }
            Spacer(Modifier.width(10.dp))
            Text(
                text = "IPsnap VIP",
                style = TextStyle(
                    fontFamily = Tilt.fontFamily,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    color = colors.inkSecondary,
                    letterSpacing = (-0.2).sp,
                ),
            )
            Spacer(Modifier.weight(1f))
        }
        // A 1dp divider under the 48dp bar, drawn in the line color.
        Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(colors.line))
    }
}
