/*
 * Two extension properties classify Route values for gating. requiresAuth says whether a
 * destination needs authentication, and gate classes such as NewsListGate read it to choose
 * between AuthGate and direct rendering. gateTitle gives a heading for gated destinations.
 */
package com.raldania.ipsnap.ui.nav

/**
 * This when has no else branch, so every Route subtype must be listed and a new route will not
 * compile until it joins one group. Object routes match by equality, and class routes match
 * through is, whatever their arguments.
 */
val Route.requiresAuth: Boolean
    get() = when (this) {
        Route.Home,
        Route.Discovery,
        Route.Chat,
        Route.Watch,
        Route.Profile,
        Route.Login,
        Route.NewsList,
        Route.Rankings,
        Route.About,
        Route.Claim,
        Route.HelpCenter,
        Route.Feedback,
        Route.Novelty,
        is Route.PatentSearch,
        is Route.EnterpriseDetail,
        is Route.NodeDashboard,
        is Route.RankingBoard,
        is Route.PrivilegeCompare,
        is Route.Agreement -> false
        // Every route in this group requires authentication, whatever its arguments.
        Route.OrderCenter,
        Route.MyReports,
        Route.MyPatents,
        Route.AddRival,
        Route.NotificationSettings,
        Route.MemberPrivileges,
        is Route.MemberCenter,
        is Route.PatentDetail,
        is Route.Valuation,
        is Route.Talents,
        is Route.TechInnovation,
        is Route.Benchmark,
        is Route.ReportLanding,
        is Route.Notifications,
        is Route.PdfPreview,
        is Route.PoolCompare,
        is Route.PoolCompareResult -> true
    }

/**
 * Unlike requiresAuth, this when has an else branch, so any route left out, including a new one,
 * quietly gets the empty title. ReportLanding picks its title from kind: exactly "entity" gives
 * the first string, and any other value gives the second.
 */
val Route.gateTitle: String
    get() = when (this) {
        is Route.PatentDetail -> "\u4E13\u5229\u8BE6\u60C5"
        is Route.Valuation -> "\u4E13\u5229\u8BC4\u4F30"
        is Route.Talents -> "\u53D1\u660E\u4EBA\u699C"
        is Route.Benchmark -> "\u6218\u529B\u5BF9\u6807"
        is Route.ReportLanding ->
            if (kind == "entity") "\u4F01\u4E1A\u62A5\u544A" else "\u4E13\u5229\u62A5\u544A"
        is Route.Notifications -> "\u901A\u77E5"
        is Route.MemberCenter -> "\u4F1A\u5458\u4E2D\u5FC3"
        Route.MemberPrivileges -> "\u4F1A\u5458\u6743\u76CA"
        is Route.PrivilegeCompare -> "\u6743\u76CA\u5BF9\u6BD4"
        is Route.TechInnovation -> "\u79D1\u521B\u8BC4\u4F30"
        Route.OrderCenter -> "\u6211\u7684\u8BA2\u5355"
        Route.MyReports -> "\u6211\u7684\u62A5\u544A"
        is Route.PdfPreview -> "\u62A5\u544A\u9884\u89C8"
        Route.MyPatents -> "\u6211\u7684\u4E13\u5229"
        is Route.PoolCompare, is Route.PoolCompareResult -> "\u4E13\u5229\u5BF9\u6BD4"
        Route.AddRival -> "\u76EF\u9632\u4E3B\u4F53"
        Route.NotificationSettings -> "\u901A\u77E5\u8BBE\u7F6E"
        else -> ""
    }
