/*
 * Declares the Retrofit service contract for the app's backend. Each suspend method maps to one
 * HTTP request under the relative "app-api/" prefix. The request body comes from @Body, the query
 * string from @Query, and URL segments from @Path. A Retrofit instance built elsewhere turns the
 * interface into a working client, and because the paths have no leading slash they resolve
 * against that instance's base URL. Every method returns Response<T>, so HTTP error statuses come
 * back as values to check with isSuccessful, while transport failures still throw. The nested
 * enums hold the fixed query values that some endpoints accept.
 */
package com.raldania.ipsnap.generated.api

import com.raldania.ipsnap.generated.model.AiToolsResponse
import com.raldania.ipsnap.generated.model.AppLogsCreate
import com.raldania.ipsnap.generated.model.AppLogsResult
import com.raldania.ipsnap.generated.model.AppVersion
import com.raldania.ipsnap.generated.model.AssetClaimConfirmRequest
import com.raldania.ipsnap.generated.model.AssetClaimConfirmResponse
import com.raldania.ipsnap.generated.model.AssetClaimRequest
import com.raldania.ipsnap.generated.model.AssetClaimResponse
import com.raldania.ipsnap.generated.model.AssetTodosResponse
import com.raldania.ipsnap.generated.model.CpcVolumesResponse
import com.raldania.ipsnap.generated.model.DeleteResult
import com.raldania.ipsnap.generated.model.DeleteUserResponse
import com.raldania.ipsnap.generated.model.DeviceDeleteResult
import com.raldania.ipsnap.generated.model.DeviceRegister
import com.raldania.ipsnap.generated.model.DeviceResult
import com.raldania.ipsnap.generated.model.DictionariesResponse
import com.raldania.ipsnap.generated.model.DiscoveryDomainsResponse
import com.raldania.ipsnap.generated.model.DiscoveryNodeResponse
import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse
import com.raldania.ipsnap.generated.model.DiscoveryRankingsResponse
import com.raldania.ipsnap.generated.model.DiscoveryTechResponse
import com.raldania.ipsnap.generated.model.DomainSubscription
import com.raldania.ipsnap.generated.model.DomainSubscriptionCreate
import com.raldania.ipsnap.generated.model.DomainSubscriptionPatch
import com.raldania.ipsnap.generated.model.DomainSubscriptionsResponse
import com.raldania.ipsnap.generated.model.EnterpriseAssetsRankingResponse
import com.raldania.ipsnap.generated.model.EnterpriseBenchmarkRequest
import com.raldania.ipsnap.generated.model.EnterpriseBenchmarkResponse
import com.raldania.ipsnap.generated.model.EnterpriseExportResponse
import com.raldania.ipsnap.generated.model.EnterpriseNameRequest
import com.raldania.ipsnap.generated.model.EnterprisePatentsRequest
import com.raldania.ipsnap.generated.model.EnterprisePatentsResponse
import com.raldania.ipsnap.generated.model.EnterpriseSearchRequest
import com.raldania.ipsnap.generated.model.EnterpriseSearchResponse
import com.raldania.ipsnap.generated.model.EnterpriseTalentsResponse
import com.raldania.ipsnap.generated.model.EnterpriseValuationBasicResponse
import com.raldania.ipsnap.generated.model.EnterpriseValuationDetailedResponse
import com.raldania.ipsnap.generated.model.FavoritesResponse
import com.raldania.ipsnap.generated.model.FdaModuleResponse
import com.raldania.ipsnap.generated.model.FeedbackCreate
import com.raldania.ipsnap.generated.model.FeedbackCreated
import com.raldania.ipsnap.generated.model.GeoCitiesResponse
import com.raldania.ipsnap.generated.model.GeoVolumesResponse
import com.raldania.ipsnap.generated.model.HomeBannersResponse
import com.raldania.ipsnap.generated.model.HotSearchResponse
import com.raldania.ipsnap.generated.model.Invoice
import com.raldania.ipsnap.generated.model.InvoiceCreate
import com.raldania.ipsnap.generated.model.IpcTreeResponse
import com.raldania.ipsnap.generated.model.IpcVolumesResponse
import com.raldania.ipsnap.generated.model.LitigationHeatResponse
import com.raldania.ipsnap.generated.model.MeResponse
import com.raldania.ipsnap.generated.model.NewsBriefsResponse
import com.raldania.ipsnap.generated.model.NodeThemeView
import com.raldania.ipsnap.generated.model.NotificationMarkRead
import com.raldania.ipsnap.generated.model.NotificationsResponse
import com.raldania.ipsnap.generated.model.NoveltyCheckRequest
import com.raldania.ipsnap.generated.model.NoveltyCheckResponse
import com.raldania.ipsnap.generated.model.OrderStatus
import com.raldania.ipsnap.generated.model.OrdersResponse
import com.raldania.ipsnap.generated.model.PatentAnalysisAS1Request
import com.raldania.ipsnap.generated.model.PatentAnalysisAS3Request
import com.raldania.ipsnap.generated.model.PatentAnalysisAS3Response
import com.raldania.ipsnap.generated.model.PatentAnalysisAS4Request
import com.raldania.ipsnap.generated.model.PatentAnalysisAS4Response
import com.raldania.ipsnap.generated.model.PatentAnalysisRequest
import com.raldania.ipsnap.generated.model.PatentAnalysisResponse
import com.raldania.ipsnap.generated.model.PatentDetailRequest
import com.raldania.ipsnap.generated.model.PatentDetailResponse
import com.raldania.ipsnap.generated.model.PatentExportRequest
import com.raldania.ipsnap.generated.model.PatentExportResponse
import com.raldania.ipsnap.generated.model.PatentListExportRequest
import com.raldania.ipsnap.generated.model.PatentListExportResponse
import com.raldania.ipsnap.generated.model.PatentSearchRequest
import com.raldania.ipsnap.generated.model.PatentSearchResponse
import com.raldania.ipsnap.generated.model.PatentSuggestRequest
import com.raldania.ipsnap.generated.model.PatentSuggestResponse
import com.raldania.ipsnap.generated.model.PatentTransferRegionalRequest
import com.raldania.ipsnap.generated.model.PatentTransferRegionalResponse
import com.raldania.ipsnap.generated.model.PatentTransferRequest
import com.raldania.ipsnap.generated.model.PatentTransferResponse
import com.raldania.ipsnap.generated.model.PatentTypeaheadRequest
import com.raldania.ipsnap.generated.model.PatentTypeaheadResponse
import com.raldania.ipsnap.generated.model.PatentValuationResponse
import com.raldania.ipsnap.generated.model.PoolCompareRequest
import com.raldania.ipsnap.generated.model.PoolCompareResponse
import com.raldania.ipsnap.generated.model.PoolSummaryResponse
import com.raldania.ipsnap.generated.model.PreferencesPatch
import com.raldania.ipsnap.generated.model.PreferencesResponse
import com.raldania.ipsnap.generated.model.Report
import com.raldania.ipsnap.generated.model.ReportDownloadUrl
import com.raldania.ipsnap.generated.model.ReportGenerateRequest
import com.raldania.ipsnap.generated.model.ReportGenerateResponse
import com.raldania.ipsnap.generated.model.ReportPricesResponse
import com.raldania.ipsnap.generated.model.ReportsResponse
import com.raldania.ipsnap.generated.model.RivalSuggestResponse
import com.raldania.ipsnap.generated.model.SubscriptionDeleteResult
import com.raldania.ipsnap.generated.model.TaxIndexResponse
import com.raldania.ipsnap.generated.model.TierPricesResponse
import com.raldania.ipsnap.generated.model.UnreadCount
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit runs each suspend call without blocking the caller's thread and resumes the coroutine
 * with the Response; cancelling the coroutine cancels the HTTP call. Kotlin fills in default
 * arguments before Retrofit sees them, so the defaults below are what actually gets sent. To leave
 * a parameter for the server to decide, pass null explicitly, since Retrofit drops null query
 * values.
 */
interface DefaultApi {
    @POST("app-api/patents/search")
    suspend fun patentSearch(@Body patentSearchRequest: PatentSearchRequest): Response<PatentSearchResponse>

    @POST("app-api/patents/detail")
    suspend fun patentDetail(@Body patentDetailRequest: PatentDetailRequest): Response<PatentDetailResponse>

    @POST("app-api/patents/analysis")
    suspend fun patentAnalysis(@Body patentAnalysisRequest: PatentAnalysisRequest): Response<PatentAnalysisResponse>

    /**
     * Returns the same PatentAnalysisResponse type as the general analysis endpoint, so one
     * decoding and display path serves both; AS3 and AS4 have their own response types.
     */
    @POST("app-api/patents/analysis/as1")
    suspend fun patentAnalysisAS1(@Body patentAnalysisAS1Request: PatentAnalysisAS1Request): Response<PatentAnalysisResponse>

    @POST("app-api/patents/analysis/as3")
    suspend fun patentAnalysisAS3(@Body patentAnalysisAS3Request: PatentAnalysisAS3Request): Response<PatentAnalysisAS3Response>

    @POST("app-api/patents/analysis/as4")
    suspend fun patentAnalysisAS4(@Body patentAnalysisAS4Request: PatentAnalysisAS4Request): Response<PatentAnalysisAS4Response>

    /**
     * pns is required and always sent. isan defaults to OFF, so patentValuationBasic("p1") sends
     * pns=p1&isan=OFF, while passing isan = null sends only pns=p1.
     */
    @GET("app-api/patents/valuation/basic")
    suspend fun patentValuationBasic(@Query("pns") pns: String, @Query("isan") isan: IsanPatentValuationBasic? = IsanPatentValuationBasic.OFF): Response<PatentValuationResponse>

    /**
     * Same parameter rules as the basic valuation, but isan uses its own enum type, so an
     * IsanPatentValuationBasic value cannot be passed here without mapping; both endpoints decode
     * into PatentValuationResponse.
     */
    @GET("app-api/patents/valuation/detailed")
    suspend fun patentValuationDetailed(@Query("pns") pns: String, @Query("isan") isan: IsanPatentValuationDetailed? = IsanPatentValuationDetailed.OFF): Response<PatentValuationResponse>

    @POST("app-api/patents/suggest")
    suspend fun patentSuggest(@Body patentSuggestRequest: PatentSuggestRequest): Response<PatentSuggestResponse>

    @POST("app-api/patents/typeahead")
    suspend fun patentTypeahead(@Body patentTypeaheadRequest: PatentTypeaheadRequest): Response<PatentTypeaheadResponse>

    @POST("app-api/patents/transfer")
    suspend fun patentTransfer(@Body patentTransferRequest: PatentTransferRequest): Response<PatentTransferResponse>

    @POST("app-api/patents/transfer/regional")
    suspend fun patentTransferRegional(@Body patentTransferRegionalRequest: PatentTransferRegionalRequest): Response<PatentTransferRegionalResponse>

    @POST("app-api/patents/novelty")
    suspend fun patentsNoveltyCheck(@Body noveltyCheckRequest: NoveltyCheckRequest): Response<NoveltyCheckResponse>

    @POST("app-api/patents/export")
    suspend fun patentExport(@Body patentExportRequest: PatentExportRequest): Response<PatentExportResponse>

    @POST("app-api/patents/list-export")
    suspend fun patentListExport(@Body patentListExportRequest: PatentListExportRequest): Response<PatentListExportResponse>

    /**
     * assetsTodos() sends horizonDays=120&limit=20; assetsTodos(limit = null) sends only
     * horizonDays=120 and leaves the limit to the server.
     */
    @GET("app-api/assets/todos")
    suspend fun assetsTodos(@Query("horizonDays") horizonDays: Int? = 120, @Query("limit") limit: Int? = 20): Response<AssetTodosResponse>

    @GET("app-api/assets/pool/summary")
    suspend fun assetsPoolSummary(): Response<PoolSummaryResponse>

    /**
     * Unlike the summary call, which takes no input, the comparison needs a PoolCompareRequest
     * body.
     */
    @POST("app-api/assets/pool/compare")
    suspend fun assetsPoolCompare(@Body poolCompareRequest: PoolCompareRequest): Response<PoolCompareResponse>

    /**
     * Claiming and confirming are two separate POSTs with separate request and response types
     * under the same assets/claim path.
     */
    @POST("app-api/assets/claim")
    suspend fun assetsClaim(@Body assetClaimRequest: AssetClaimRequest): Response<AssetClaimResponse>

    @POST("app-api/assets/claim/confirm")
    suspend fun assetsClaimConfirm(@Body assetClaimConfirmRequest: AssetClaimConfirmRequest): Response<AssetClaimConfirmResponse>

    @POST("app-api/enterprise/search")
    suspend fun enterpriseSearch(@Body enterpriseSearchRequest: EnterpriseSearchRequest): Response<EnterpriseSearchResponse>

    @POST("app-api/enterprise/benchmark")
    suspend fun enterpriseBenchmark(@Body enterpriseBenchmarkRequest: EnterpriseBenchmarkRequest): Response<EnterpriseBenchmarkResponse>

    @POST("app-api/enterprise/valuation/basic")
    suspend fun enterpriseValuationBasic(@Body enterpriseNameRequest: EnterpriseNameRequest): Response<EnterpriseValuationBasicResponse>

    @POST("app-api/enterprise/valuation/detailed")
    suspend fun enterpriseValuationDetailed(@Body enterpriseNameRequest: EnterpriseNameRequest): Response<EnterpriseValuationDetailedResponse>

    @POST("app-api/enterprise/talents")
    suspend fun enterpriseTalents(@Body enterpriseNameRequest: EnterpriseNameRequest): Response<EnterpriseTalentsResponse>

    @POST("app-api/enterprise/patents")
    suspend fun enterprisePatents(@Body enterprisePatentsRequest: EnterprisePatentsRequest): Response<EnterprisePatentsResponse>

    @POST("app-api/enterprise/export")
    suspend fun enterpriseExport(@Body enterpriseNameRequest: EnterpriseNameRequest): Response<EnterpriseExportResponse>

    /**
     * Offset-based paging: with the default limit of 50, the second page is offset = 50 and the
     * third is offset = 100.
     */
    @GET("app-api/public/enterprise-assets-ranking")
    suspend fun enterpriseAssetsRanking(@Query("limit") limit: Int? = 50, @Query("offset") offset: Int? = 0): Response<EnterpriseAssetsRankingResponse>

    @GET("app-api/public/home/banners")
    suspend fun getHomeBanners(): Response<HomeBannersResponse>

    /**
     * Pages exactly like the ranking above, with the same limit and offset defaults.
     */
    @GET("app-api/public/news-briefs")
    suspend fun getNewsBriefs(@Query("limit") limit: Int? = 50, @Query("offset") offset: Int? = 0): Response<NewsBriefsResponse>

    @POST("app-api/reports/generate")
    suspend fun generateReport(@Body reportGenerateRequest: ReportGenerateRequest): Response<ReportGenerateResponse>

    @GET("app-api/reports")
    suspend fun listReports(): Response<ReportsResponse>

    @GET("app-api/reports/{id}/status")
    suspend fun getReportStatus(@Path("id") id: String): Response<Report>

    @GET("app-api/public/report-prices")
    suspend fun getReportPrices(): Response<ReportPricesResponse>

    /**
     * Here platform is a free string, unlike getAppVersions, which takes PlatformGetAppVersions;
     * with the null default no platform parameter is sent.
     */
    @GET("app-api/public/tier-prices")
    suspend fun getTierPrices(@Query("platform") platform: String? = null): Response<TierPricesResponse>

    @GET("app-api/public/ipc-tree")
    suspend fun getIpcTree(): Response<IpcTreeResponse>

    @GET("app-api/me")
    suspend fun getMe(): Response<MeResponse>

    @GET("app-api/me/preferences")
    suspend fun getPreferences(): Response<PreferencesResponse>

    /**
     * Uses the same path as getPreferences but PATCH, and its reply decodes into the same
     * PreferencesResponse type.
     */
    @PATCH("app-api/me/preferences")
    suspend fun patchPreferences(@Body preferencesPatch: PreferencesPatch): Response<PreferencesResponse>

    /**
     * A non-2xx reply arrives as an unsuccessful Response, with body() null and the error payload
     * in errorBody(), not as an exception.
     */
    @DELETE("app-api/users/{id}")
    suspend fun deleteUser(@Path("id") id: String): Response<DeleteUserResponse>

    @POST("app-api/invoices")
    suspend fun createInvoice(@Body invoiceCreate: InvoiceCreate): Response<Invoice>

    /**
     * scene has no default and a non-null type, so every call must pick patent or enterprise.
     */
    @GET("app-api/public/hot-searches")
    suspend fun hotSearches(@Query("scene") scene: SceneHotSearches): Response<HotSearchResponse>

    @GET("app-api/orders/{id}/status")
    suspend fun getOrderStatus(@Path("id") id: String): Response<OrderStatus>

    @GET("app-api/reports/{id}/download-url")
    suspend fun getReportDownloadUrl(@Path("id") id: String): Response<ReportDownloadUrl>

    /**
     * Both filters default to null, so weeklyDigest() sends no query string at all.
     */
    @GET("app-api/weekly-digest")
    suspend fun weeklyDigest(@Query("entity") entity: String? = null, @Query("week") week: String? = null): Response<WeeklyDigestResponse>

    /**
     * org is required. assetsRivalSuggest("o1") sends org=o1&topIpc=5&limit=10.
     */
    @GET("app-api/assets/rivals/suggest")
    suspend fun assetsRivalSuggest(@Query("org") org: String, @Query("topIpc") topIpc: Int? = 5, @Query("limit") limit: Int? = 10): Response<RivalSuggestResponse>

    @GET("app-api/public/dictionaries")
    suspend fun getDictionaries(): Response<DictionariesResponse>

    @GET("app-api/public/tax-index")
    suspend fun getTaxIndex(): Response<TaxIndexResponse>

    /**
     * dbScope defaults to cn. Each of the three volume endpoints takes its own enum type even
     * though the constants are identical.
     */
    @GET("app-api/public/ipc-volumes")
    suspend fun getIpcVolumes(@Query("dbScope") dbScope: DbScopeGetIpcVolumes? = DbScopeGetIpcVolumes.cn): Response<IpcVolumesResponse>

    @GET("app-api/public/geo-volumes")
    suspend fun getGeoVolumes(@Query("dbScope") dbScope: DbScopeGetGeoVolumes? = DbScopeGetGeoVolumes.cn): Response<GeoVolumesResponse>

    @GET("app-api/public/cpc-volumes")
    suspend fun getCpcVolumes(@Query("dbScope") dbScope: DbScopeGetCpcVolumes? = DbScopeGetCpcVolumes.cn): Response<CpcVolumesResponse>

    /**
     * platform is a required, non-null enum, so callers must choose ios or android explicitly.
     */
    @GET("app-api/public/app-versions")
    suspend fun getAppVersions(@Query("platform") platform: PlatformGetAppVersions): Response<AppVersion>

    @POST("app-api/devices")
    suspend fun registerDevice(@Body deviceRegister: DeviceRegister): Response<DeviceResult>

    /**
     * token is optional. With the null default, the DELETE goes out with no query parameter.
     */
    @DELETE("app-api/devices")
    suspend fun deleteDevice(@Query("token") token: String? = null): Response<DeviceDeleteResult>

    /**
     * Same offset paging as the public lists, but the default page size here is 100.
     */
    @GET("app-api/favorites")
    suspend fun listFavorites(@Query("limit") limit: Int? = 100, @Query("offset") offset: Int? = 0): Response<FavoritesResponse>

    @DELETE("app-api/favorites/{pid}")
    suspend fun deleteFavorite(@Path("pid") pid: String): Response<DeleteResult>

    @POST("app-api/feedback")
    suspend fun createFeedback(@Body feedbackCreate: FeedbackCreate): Response<FeedbackCreated>

    @POST("app-api/app-logs")
    suspend fun createAppLogs(@Body appLogsCreate: AppLogsCreate): Response<AppLogsResult>

    /**
     * Pages with from and size rather than limit and offset; the page after the default one is
     * from = 20.
     */
    @GET("app-api/notifications")
    suspend fun listNotifications(@Query("from") from: Int? = 0, @Query("size") size: Int? = 20): Response<NotificationsResponse>

    @GET("app-api/notifications/unread-count")
    suspend fun notificationsUnreadCount(): Response<UnreadCount>

    /**
     * When called with no argument, a freshly constructed NotificationMarkRead, with its own
     * defaults, becomes the body. The reply decodes as DeviceResult, the same type registerDevice
     * returns.
     */
    @POST("app-api/notifications/read")
    suspend fun markNotificationsRead(@Body notificationMarkRead: NotificationMarkRead = NotificationMarkRead()): Response<DeviceResult>

    @GET("app-api/orders")
    suspend fun listOrders(): Response<OrdersResponse>

    @POST("app-api/subscriptions")
    suspend fun createSubscription(@Body domainSubscriptionCreate: DomainSubscriptionCreate): Response<DomainSubscription>

    @GET("app-api/subscriptions")
    suspend fun listSubscriptions(): Response<DomainSubscriptionsResponse>

    /**
     * The subscription id goes in the path and the partial update in the body. The reply is a full
     * DomainSubscription, the same type createSubscription returns.
     */
    @PATCH("app-api/subscriptions/{id}")
    suspend fun updateSubscription(@Path("id") id: String, @Body domainSubscriptionPatch: DomainSubscriptionPatch): Response<DomainSubscription>

    /**
     * Uses the same path shape as updateSubscription but DELETE, with no body.
     */
    @DELETE("app-api/subscriptions/{id}")
    suspend fun deleteSubscription(@Path("id") id: String): Response<SubscriptionDeleteResult>

    @GET("app-api/ai/tools")
    suspend fun listAiTools(): Response<AiToolsResponse>

    /**
     * With both defaults, discoveryOverview() sends view=ipc&dbScope=cn.
     */
    @GET("app-api/discovery/overview")
    suspend fun discoveryOverview(
        @Query("view") view: ViewDiscoveryOverview? = ViewDiscoveryOverview.ipc,
        @Query("dbScope") dbScope: DbScopeDiscoveryOverview? = DbScopeDiscoveryOverview.cn
    ): Response<DiscoveryOverviewResponse>

    /**
     * province is required and sent as-is, URL-encoded by Retrofit; dbScope defaults to cn.
     */
    @GET("app-api/discovery/geo/cities")
    suspend fun discoveryGeoCities(@Query("province") province: String, @Query("dbScope") dbScope: DbScopeDiscoveryGeoCities? = DbScopeDiscoveryGeoCities.cn): Response<GeoCitiesResponse>

    @GET("app-api/discovery/node")
    suspend fun discoveryNode(
        @Query("axis") axis: AxisDiscoveryNode,
        @Query("code") code: String,
        @Query("dbScope") dbScope: DbScopeDiscoveryNode? = DbScopeDiscoveryNode.cn,
        @Query("themeView") themeView: NodeThemeView? = null
    ): Response<DiscoveryNodeResponse>

    /**
     * level and parent default to null and are dropped, so the default call sends only
     * view=ipc&dbScope=cn. discoveryTech(level = 2, parent = "A01") sends
     * view=ipc&level=2&parent=A01&dbScope=cn.
     */
    @GET("app-api/discovery/tech")
    suspend fun discoveryTech(@Query("view") view: ViewDiscoveryTech? = ViewDiscoveryTech.ipc, @Query("level") level: Int? = null, @Query("parent") parent: String? = null, @Query("dbScope") dbScope: DbScopeDiscoveryTech? = DbScopeDiscoveryTech.cn): Response<DiscoveryTechResponse>

    @GET("app-api/discovery/domains")
    suspend fun discoveryDomains(): Response<DiscoveryDomainsResponse>

    /**
     * domain and ipc are both optional; when neither is given, no query string is sent.
     */
    @GET("app-api/discovery/litigation")
    suspend fun discoveryLitigation(@Query("domain") domain: String? = null, @Query("ipc") ipc: String? = null): Response<LitigationHeatResponse>

    /**
     * Takes the same optional domain and ipc filters as the litigation call but decodes into
     * FdaModuleResponse.
     */
    @GET("app-api/discovery/fda")
    suspend fun discoveryFda(@Query("domain") domain: String? = null, @Query("ipc") ipc: String? = null): Response<FdaModuleResponse>

    /**
     * board is required and scope is a plain string defaulting to "global". Paging is page-based
     * and starts at 1, unlike the offset endpoints that start at 0, so the second page is page =
     * 2.
     */
    @GET("app-api/discovery/rankings")
    suspend fun discoveryRankings(@Query("board") board: BoardDiscoveryRankings, @Query("scope") scope: String? = "global", @Query("page") page: Int? = 1, @Query("pageSize") pageSize: Int? = 20): Response<DiscoveryRankingsResponse>

    /**
     * In every enum here, each constant's name matches its value string exactly. The query text is
     * therefore the same whether the converter uses the name, as Retrofit's default toString
     * conversion does, or the value property.
     */
    enum class AxisDiscoveryNode(val value: String) {
        tech("tech"),
        cpc("cpc"),
        strnew("strnew"),
        nec("nec"),
        geo("geo"),
        domain("domain");
    }

    /**
     * Constant names keep their underscores on the wire, so high_impact sends board=high_impact.
     */
    enum class BoardDiscoveryRankings(val value: String) {
        high_impact("high_impact"),
        global_layout("global_layout"),
        tech_field("tech_field"),
        country_layout("country_layout"),
        strnew_track("strnew_track"),
        agency("agency"),
        high_value("high_value"),
        acquirer("acquirer"),
        sep_holder("sep_holder");
    }

    /**
     * This and the following DbScope enums repeat the same thirteen constants as separate types,
     * one per endpoint. Converting between them must go through the name, for example
     * DbScopeDiscoveryNode.valueOf(scope.name), and adding a scope means editing every copy.
     */
    enum class DbScopeDiscoveryGeoCities(val value: String) {
        cn("cn"),
        us("us"),
        jp("jp"),
        gb("gb"),
        de("de"),
        fr("fr"),
        ch("ch"),
        ru("ru"),
        kr("kr"),
        ep("ep"),
        wo("wo"),
        other("other"),
        global("global");
    }

    /**
     * Used only by discoveryNode; its cn default is set on that method.
     */
    enum class DbScopeDiscoveryNode(val value: String) {
        cn("cn"),
        us("us"),
        jp("jp"),
        gb("gb"),
        de("de"),
        fr("fr"),
        ch("ch"),
        ru("ru"),
        kr("kr"),
        ep("ep"),
        wo("wo"),
        other("other"),
        global("global");
    }

    /**
     * Used only by discoveryOverview, next to ViewDiscoveryOverview.
     */
    enum class DbScopeDiscoveryOverview(val value: String) {
        cn("cn"),
        us("us"),
        jp("jp"),
        gb("gb"),
        de("de"),
        fr("fr"),
        ch("ch"),
        ru("ru"),
        kr("kr"),
        ep("ep"),
        wo("wo"),
        other("other"),
        global("global");
    }

    /**
     * Used only by discoveryTech; level and parent narrow the results further within the chosen
     * scope.
     */
    enum class DbScopeDiscoveryTech(val value: String) {
        cn("cn"),
        us("us"),
        jp("jp"),
        gb("gb"),
        de("de"),
        fr("fr"),
        ch("ch"),
        ru("ru"),
        kr("kr"),
        ep("ep"),
        wo("wo"),
        other("other"),
        global("global");
    }

    /**
     * Serves getCpcVolumes; the IPC and geo volume calls have their own copies below.
     */
    enum class DbScopeGetCpcVolumes(val value: String) {
        cn("cn"),
        us("us"),
        jp("jp"),
        gb("gb"),
        de("de"),
        fr("fr"),
        ch("ch"),
        ru("ru"),
        kr("kr"),
        ep("ep"),
        wo("wo"),
        other("other"),
        global("global");
    }

    enum class DbScopeGetGeoVolumes(val value: String) {
        cn("cn"),
        us("us"),
        jp("jp"),
        gb("gb"),
        de("de"),
        fr("fr"),
        ch("ch"),
        ru("ru"),
        kr("kr"),
        ep("ep"),
        wo("wo"),
        other("other"),
        global("global");
    }

    enum class DbScopeGetIpcVolumes(val value: String) {
        cn("cn"),
        us("us"),
        jp("jp"),
        gb("gb"),
        de("de"),
        fr("fr"),
        ch("ch"),
        ru("ru"),
        kr("kr"),
        ep("ep"),
        wo("wo"),
        other("other"),
        global("global");
    }

    /**
     * ON and OFF are upper case, unlike the lower-case constants elsewhere, so exactly "ON" or
     * "OFF" is sent.
     */
    enum class IsanPatentValuationBasic(val value: String) {
        ON("ON"),
        OFF("OFF");
    }

    /**
     * Identical to the basic valuation enum, but kept as its own type for patentValuationDetailed.
     */
    enum class IsanPatentValuationDetailed(val value: String) {
        ON("ON"),
        OFF("OFF");
    }

    /**
     * Has no default on getAppVersions, so the caller must always supply one.
     */
    enum class PlatformGetAppVersions(val value: String) {
        ios("ios"),
        android("android");
    }

    /**
     * Selects which list hotSearches returns; it is required on every call.
     */
    enum class SceneHotSearches(val value: String) {
        patent("patent"),
        enterprise("enterprise");
    }

    /**
     * The overview views include cpc, nec and geo, while ViewDiscoveryTech has y02 and none of
     * those three. A view chosen for one screen must therefore be mapped to the other endpoint's
     * enum, and a value missing there has no equivalent.
     */
    enum class ViewDiscoveryOverview(val value: String) {
        ipc("ipc"),
        cpc("cpc"),
        strnew("strnew"),
        nec("nec"),
        geo("geo");
    }

    /**
     * valueOf on a name outside ipc, y02 and strnew throws IllegalArgumentException, so mapping
     * from ViewDiscoveryOverview has to handle cpc, nec and geo first.
     */
    enum class ViewDiscoveryTech(val value: String) {
        ipc("ipc"),
        y02("y02"),
        strnew("strnew");
    }
}
