package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.AgreementKind
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.enterprise.EnterpriseDetailScreen
import com.raldania.ipsnap.feature.enterprise.TalentsScreen
import com.raldania.ipsnap.feature.enterprise.TechInnovationScreen
import com.raldania.ipsnap.feature.reports.ReportKind
import com.raldania.ipsnap.feature.reports.ReportLandingScreen

@Composable
private fun ReportLandingDestination(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    // Route arguments are decoded from the back stack entry, so they survive recreation.
    val args = backStackEntry.toRoute<Route.ReportLanding>()
    // Only the exact string "entity" selects ENTITY. Any other value, including an unexpected one,
    // falls back to PATENT.
    val kind = if (args.kind == "entity") ReportKind.ENTITY else ReportKind.PATENT
    ReportLandingScreen(
        kind = kind,
        prefill = args.prefill,
        session = session,
        onBack = { navController.popBackStack() },
        onNavigateMyReports = { navController.navigate(Route.MyReports) },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter(it)) },
        onNavigateValuation = { pn, z -> navController.navigate(Route.Valuation(pn, z)) },
        onNavigateTechInnovation = { navController.navigate(Route.TechInnovation(it)) },
        onOpenPdf = { url, title -> navController.navigate(Route.PdfPreview(url, title)) },
        onOpenAgreement = { kind: AgreementKind -> navController.navigate(Route.Agreement(kind.name)) },
    )
}

@Composable
private fun EnterpriseDetailDestination(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<Route.EnterpriseDetail>()
    // Watch goes through switchTab rather than a plain navigate, so it opens as a top-level tab
    // instead of being pushed above this detail screen.
    EnterpriseDetailScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onNavigateReportLanding = { navController.navigate(Route.ReportLanding("entity", it)) },
        onNavigateTalents = { navController.navigate(Route.Talents(it)) },
        onNavigateBenchmark = { navController.navigate(Route.Benchmark(it)) },
        onNavigatePatentSearch = { navController.navigate(Route.PatentSearch(name = it)) },
        onLogin = { navController.navigate(Route.Login) },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter()) },
        onNavigateWatch = { navController.switchTab(Route.Watch) },
        creditCode = args.creditCode,
    )
}

@Composable
private fun TechInnovationDestination(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<Route.TechInnovation>()
    TechInnovationScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onOpenPatent = { navController.navigate(Route.PatentDetail(it)) },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun TalentsDestination(
    session: Session, navController: NavHostController, backStackEntry: NavBackStackEntry
) {
    val args = backStackEntry.toRoute<Route.Talents>()
    TalentsScreen(
        orgName = args.orgName,
        session = session,
        onBack = { navController.popBackStack() },
        onNavigateMemberCenter = { navController.navigate(Route.MemberCenter()) },
    )
}

// Moves to a top-level tab, saving and restoring the state of the tabs' back stacks.
private fun NavHostController.switchTab(route: Route) {
    navigate(route) {
        // Pops everything above the start destination while saving that stack, so reopening the
        // tab restores it instead of rebuilding it.
        popUpTo(graph.startDestinationId) { saveState = true }
        // Re-selecting the current tab reuses the existing entry instead of stacking a duplicate.
        launchSingleTop = true
        // Restores the state saved for this route by an earlier switch. Without it, the target tab
        // always opens fresh.
        restoreState = true
    }
}
