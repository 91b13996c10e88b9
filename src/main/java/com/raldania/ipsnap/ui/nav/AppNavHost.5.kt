package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.AppPrefs
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.onboarding.ClaimScreen
import com.raldania.ipsnap.feature.profile.AboutScreen
import com.raldania.ipsnap.feature.profile.FeedbackScreen
import com.raldania.ipsnap.feature.watch.MyPatentsScreen

/**
 * Saved-state key through which the claim screen tells [MyPatentsScreen] that a claim was
 * finished: the claim screen writes `true` onto the previous back stack entry's
 * [androidx.lifecycle.SavedStateHandle], and the my patents entry resets it to `false`
 * once handled.
 */
private const val ClaimFinished = "claim_finished"

@Composable
private fun aboutRoute(
    session: Session,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    val onHelpCenter: () -> Unit = {
        controller.navigate(Route.HelpCenter)
    }
    val onFeedback: () -> Unit = {
        controller.navigate(Route.Feedback)
    }
    // Only the enum's name string goes into the route.
    val onAgreement: (AgreementKind) -> Unit = {
        controller.navigate(Route.Agreement(it.name))
    }
    AboutScreen(session = session, onBack = onBack, onHelpCenter = onHelpCenter, onFeedback = onFeedback, onAgreement = onAgreement)
}

@Composable
private fun feedbackRoute(
    prefs: AppPrefs,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    FeedbackScreen(prefs = prefs, onBack = onBack)
}

@Composable
private fun myPatentsRoute(
    session: Session,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    // The flag is read as state from this entry's own SavedStateHandle, where the claim screen
    // writes it. It starts false and is collected only while this entry's lifecycle is active.
    val claimFinished = readClaimFinished(state = entry.savedStateHandle.getStateFlow(key = ClaimFinished, initialValue = false).collectAsStateWithLifecycle())
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    val onPatentDetail: (String) -> Unit = {
        controller.navigate(Route.PatentDetail(it))
    }
    val onClaim: () -> Unit = {
        controller.navigate(Route.Claim)
    }
    val onPoolCompare: (String) -> Unit = {
        controller.navigate(Route.PoolCompare(it))
    }
    val onMemberCenter: () -> Unit = {
        controller.navigate(Route.MemberCenter())
    }
    // Writes false back to the key so a single finished claim is handled once and is not seen
    // again when this entry's state is next collected.
    val onClaimFinishedReset: () -> Unit = {
        entry.savedStateHandle[ClaimFinished] = false
    }
    MyPatentsScreen(session = session, onBack = onBack, onPatentDetail = onPatentDetail, onClaim = onClaim, onPoolCompare = onPoolCompare, onMemberCenter = onMemberCenter, claimFinished = claimFinished, onClaimFinishedHandled = onClaimFinishedReset)
}

@Composable
private fun claimRoute(
    session: Session,
    controller: NavHostController,
    entry: NavBackStackEntry,
) {
    // Only flags the previous entry; popping is left to the claim screen.
    val onBackWithResult: () -> Unit = {
        controller.previousBackStackEntry?.savedStateHandle?.set(key = ClaimFinished, value = true)
    }
    val onBack: () -> Unit = {
        controller.popBackStack()
    }
    // Cancel pops exactly like back. The claim screen receives them as separate callbacks.
    val onCancel: () -> Unit = {
        controller.popBackStack()
    }
    val onMemberCenter: () -> Unit = {
        controller.navigate(Route.MemberCenter())
    }
    val onLogin: () -> Unit = {
        controller.navigate(Route.Login)
    }
    ClaimScreen(session = session, onBackWithResult = onBackWithResult, onBack = onBack, onCancel = onCancel, onMemberCenter = onMemberCenter, onLogin = onLogin)
}
