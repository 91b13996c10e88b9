package com.raldania.ipsnap.ui.nav

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.raldania.ipsnap.core.Session
import com.raldania.ipsnap.feature.discovery.NodeDashboardScreen
import com.raldania.ipsnap.feature.enterprise.BenchmarkScreen
import com.raldania.ipsnap.feature.member.MemberPrivilegesScreen
import com.raldania.ipsnap.feature.patents.PatentDetailScreen
import com.raldania.ipsnap.feature.patents.PatentSearchScreen
import com.raldania.ipsnap.feature.patents.ValuationScreen

/**
 * Each entry below adapts one destination: it reads its route arguments and turns the screen's
 * callbacks into navigation, with back always popping the stack.
 */
@Composable
private fun patentSearchEntry(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    // toRoute decodes the typed arguments stored in this entry, so this must only be called for an
    // entry whose route is Route.PatentSearch.
    val args = entry.toRoute<Route.PatentSearch>()
    PatentSearchScreen(
        session = session,
        onBack = { controller.popBackStack() },
        onPatentClick = { pid -> controller.navigate(Route.PatentDetail(pid)) },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        initialQuery = args.query,
        initialPatentee = args.patentee,
    )
}

@Composable
private fun patentDetailEntry(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.PatentDetail>()
    PatentDetailScreen(
        pid = args.pid,
        session = session,
        onBack = { controller.popBackStack() },
        onReportPatent = { p -> controller.navigate(Route.ReportLanding("patent", p)) },
        onReportEntity = { p -> controller.navigate(Route.ReportLanding("entity", p)) },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun memberPrivilegesEntry(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    MemberPrivilegesScreen(
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onPrivilegeCompare = { id -> controller.navigate(Route.PrivilegeCompare(id)) },
    )
}

@Composable
private fun benchmarkEntry(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.Benchmark>()
    // Blank input gives no names. Pieces that are empty or only whitespace are dropped, so "a,,b"
    // gives [a, b]; other pieces keep their spaces, so "a, b" gives ["a", " b"].
    val orgnames = if (args.orgnames.isBlank()) emptyList() else args.orgnames.split(",").filter { it.isNotBlank() }
    BenchmarkScreen(
        orgnames = orgnames,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
    )
}

@Composable
private fun nodeDashboardEntry(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.NodeDashboard>()
    NodeDashboardScreen(
        axis = args.axis, code = args.code, title = args.title,
        dbScope = args.dbScope, legacy = args.legacy,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onLogin = { controller.navigate(Route.Login) },
        onRefresh = { },
    )
}

@Composable
private fun valuationEntry(session: Session, controller: NavHostController, entry: NavBackStackEntry) {
    val args = entry.toRoute<Route.Valuation>()
    ValuationScreen(
        pns = args.pns, isan = args.isan,
        session = session,
        onBack = { controller.popBackStack() },
        onMemberCenter = { controller.navigate(Route.MemberCenter()) },
        onEnterpriseClick = { ccn -> controller.navigate(Route.EnterpriseDetail(ccn)) },
    )
}
