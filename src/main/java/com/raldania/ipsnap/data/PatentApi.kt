/*
 * Declares the Retrofit service behind the app's server calls. Each suspend method maps one HTTP
 * verb and relative path to a request, filled from query parameters, URL path segments or a
 * request body serialized by the converter configured on the Retrofit instance. Every method
 * returns Response<T>, so a non-2xx reply comes back as a Response whose status and error body the
 * caller must check; network failures still surface as exceptions thrown from the suspending call.
 * Several paths are declared more than once with different body or result types, so the Kotlin
 * method a caller picks decides how the same endpoint's reply is decoded. The interface holds no
 * state of its own.
 */
package com.raldania.ipsnap.data

import com.raldania.ipsnap.generated.model.AppVersion
import com.raldania.ipsnap.generated.model.AssetClaimConfirmRequest
import com.raldania.ipsnap.generated.model.AssetClaimConfirmResponse
import com.raldania.ipsnap.generated.model.AssetClaimRequest
import com.raldania.ipsnap.generated.model.AssetClaimResponse
import com.raldania.ipsnap.generated.model.AssetTodosResponse
import com.raldania.ipsnap.generated.model.CpcVolumesResponse
import com.raldania.ipsnap.generated.model.DeleteResult
import com.raldania.ipsnap.generated.model.DeleteUserResponse
import com.raldania.ipsnap.generated.model.DictionariesResponse
import com.raldania.ipsnap.generated.model.DiscoveryDomainsResponse
import com.raldania.ipsnap.generated.model.DiscoveryNodeResponse
import com.raldania.ipsnap.generated.model.DiscoveryOverviewResponse
import com.raldania.ipsnap.generated.model.DiscoveryRankingsResponse
import com.raldania.ipsnap.generated.model.DiscoveryTechResponse
import com.raldania.ipsnap.generated.model.DomainSubscriptionPatch
import com.raldania.ipsnap.generated.model.EnterpriseAssetsRankingResponse
import com.raldania.ipsnap.generated.model.EnterpriseBenchmarkRequest
import com.raldania.ipsnap.generated.model.EnterpriseBenchmarkResponse
import com.raldania.ipsnap.generated.model.EnterpriseNameRequest
import com.raldania.ipsnap.generated.model.EnterprisePatentsRequest
import com.raldania.ipsnap.generated.model.EnterprisePatentsResponse
import com.raldania.ipsnap.generated.model.EnterpriseSearchRequest
import com.raldania.ipsnap.generated.model.EnterpriseSearchResponse
import com.raldania.ipsnap.generated.model.EnterpriseTalentsResponse
import com.raldania.ipsnap.generated.model.EnterpriseValuationBasicResponse
import com.raldania.ipsnap.generated.model.EnterpriseValuationDetailedResponse
import com.raldania.ipsnap.generated.model.FavoritesResponse
import com.raldania.ipsnap.generated.model.FeedbackCreate
import com.raldania.ipsnap.generated.model.GeoCitiesResponse
import com.raldania.ipsnap.generated.model.GeoVolumesResponse
import com.raldania.ipsnap.generated.model.HomeBannersResponse
import com.raldania.ipsnap.generated.model.HotSearchResponse
import com.raldania.ipsnap.generated.model.Invoice
import com.raldania.ipsnap.generated.model.InvoiceCreate
import com.raldania.ipsnap.generated.model.IpcTreeResponse
import com.raldania.ipsnap.generated.model.IpcVolumesResponse
import com.raldania.ipsnap.generated.model.MeResponse
import com.raldania.ipsnap.generated.model.NewsBriefsResponse
import com.raldania.ipsnap.generated.model.NotificationMarkRead
import com.raldania.ipsnap.generated.model.NotificationsResponse
import com.raldania.ipsnap.generated.model.NoveltyCheckRequest
import com.raldania.ipsnap.generated.model.OrderStatus
import com.raldania.ipsnap.generated.model.OrdersResponse
import com.raldania.ipsnap.generated.model.PatentAnalysisAS3Response
import com.raldania.ipsnap.generated.model.PatentAnalysisResponse
import com.raldania.ipsnap.generated.model.PatentDetailRequest
import com.raldania.ipsnap.generated.model.PatentListExportResponse
import com.raldania.ipsnap.generated.model.PatentSearchResponse
import com.raldania.ipsnap.generated.model.PatentTransferRequest
import com.raldania.ipsnap.generated.model.PatentTransferResponse
import com.raldania.ipsnap.generated.model.PatentTypeaheadRequest
import com.raldania.ipsnap.generated.model.PatentTypeaheadResponse
import com.raldania.ipsnap.generated.model.PoolCompareRequest
import com.raldania.ipsnap.generated.model.PoolCompareResponse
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
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

// 服务端接口，前缀 app-api/，均为相对路径（拼接在 baseUrl 之后）。
interface PatentApi {


    /**
     * Both identifiers are non-null Strings, so Retrofit always appends both, e.g. ?pns=A&isan=B.
     * The reply decodes into the same PatentValuationDto as valuationBasic, so callers can share
     * one mapping for both tiers.
     */
    @GET("app-api/patents/valuation/detailed")
    suspend fun valuationDetailed(@Query("pns") pns: String, @Query("isan") isan: String): Response<PatentValuationDto>

    /**
     * The id is URL-encoded into the path by default, so an id containing a slash becomes %2F and
     * stays a single segment instead of adding a path level.
     */
    @DELETE("app-api/subscriptions/{id}")
    suspend fun unsubscribe(@Path("id") id: String): Response<SubscriptionDeleteResult>
    /**
     * Second half of asset claiming; assetsClaim posts the initial AssetClaimRequest to the
     * sibling path without the confirm suffix.
     */
    @POST("app-api/assets/claim/confirm")
    suspend fun assetsClaimConfirm(@Body body: AssetClaimConfirmRequest): Response<AssetClaimConfirmResponse>

    /**
     * The request body is PatentListExportRequestDto, declared in this package rather than in the
     * generated model package, while the reply is a generated type.
     */
    @POST("app-api/patents/list-export")
    suspend fun patentListExport(@Body body: PatentListExportRequestDto): Response<PatentListExportResponse>
    @POST("app-api/patents/transfer")
    suspend fun patentTransfer(@Body body: PatentTransferRequest): Response<PatentTransferResponse>
    /**
     * Takes no arguments, so the result depends only on server state and whatever headers the HTTP
     * client adds.
     */
    @GET("app-api/public/tier-prices")
    suspend fun tierPrices(): Response<TierPricesResponse>

    @GET("app-api/public/dictionaries")
    suspend fun dictionaries(): Response<DictionariesResponse>

    /**
     * scene is non-null and always sent, so each caller must pass the scene whose hot searches it
     * wants.
     */
    @GET("app-api/public/hot-searches")
    suspend fun hotSearches(@Query("scene") scene: String): Response<HotSearchResponse>

    /**
     * The reply is the created Invoice itself, not a wrapper.
     */
    @POST("app-api/invoices")
    suspend fun createInvoice(@Body body: InvoiceCreate): Response<Invoice>

    @GET("app-api/orders")
    suspend fun orders(): Response<OrdersResponse>

    /**
     * Returns only an OrderStatus for one order, which is lighter than refetching the whole orders
     * list.
     */
    @GET("app-api/orders/{id}/status")
    suspend fun orderStatus(@Path("id") id: String): Response<OrderStatus>

    @GET("app-api/me/preferences")
    suspend fun preferences(): Response<PreferencesResponse>

    /**
     * PATCH on the same path as preferences and returning the same PreferencesResponse type, so
     * the reply can replace a locally held copy directly.
     */
    @PATCH("app-api/me/preferences")
    suspend fun patchPreferences(@Body body: PreferencesPatch): Response<PreferencesResponse>

    /**
     * Paging is by from and size, e.g. from=20, size=20 is sent as ?from=20&size=20.
     */
    @GET("app-api/notifications")
    suspend fun notifications(@Query("from") from: Int, @Query("size") size: Int): Response<NotificationsResponse>

    /**
     * Response<Unit> means only the status code reports success; no reply model is decoded.
     */
    @POST("app-api/notifications/read")
    suspend fun markRead(@Body body: NotificationMarkRead): Response<Unit>

    @GET("app-api/reports")
    suspend fun reports(): Response<ReportsResponse>

    @POST("app-api/reports/generate")
    suspend fun generateReport(@Body body: ReportGenerateRequest): Response<ReportGenerateResponse>

    /**
     * Shares the {id} path shape with reportStatus; both place the id as one encoded path segment.
     */
    @GET("app-api/reports/{id}/download-url")
    suspend fun reportDownloadUrl(@Path("id") id: String): Response<ReportDownloadUrl>

    /**
     * Returns a full Report rather than a separate status type.
     */
    @GET("app-api/reports/{id}/status")
    suspend fun reportStatus(@Path("id") id: String): Response<Report>

    /**
     * Same GET path as watchedSubscriptions, decoded here as WatchRosterResponse.
     */
    @GET("app-api/subscriptions")
    suspend fun subscriptions(): Response<WatchRosterResponse>

    // 同一订阅端点按订阅对象类型分别声明
    @POST("app-api/subscriptions")
    suspend fun subscribe(@Body body: SubscribeEntityRequest): Response<WatchRosterItem>

    /**
     * Partial update keyed by the path id; the reply is a WatchRosterItem, the same type subscribe
     * returns.
     */
    @PATCH("app-api/subscriptions/{id}")
    suspend fun patchSubscription(@Path("id") id: String, @Body body: DomainSubscriptionPatch): Response<WatchRosterItem>

    @POST("app-api/enterprise/patents")
    suspend fun enterprisePatents(@Body body: EnterprisePatentsRequest): Response<EnterprisePatentsResponse>

    /**
     * The same EnterpriseNameRequest body drives basic valuation, detailed valuation and talents,
     * so one request object can be reused across the three calls.
     */
    @POST("app-api/enterprise/valuation/basic")
    suspend fun enterpriseValuationBasic(@Body body: EnterpriseNameRequest): Response<EnterpriseValuationBasicResponse>

    @POST("app-api/enterprise/valuation/detailed")
    suspend fun enterpriseValuationDetailed(@Body body: EnterpriseNameRequest): Response<EnterpriseValuationDetailedResponse>

    @POST("app-api/enterprise/talents")
    suspend fun talents(@Body body: EnterpriseNameRequest): Response<EnterpriseTalentsResponse>

    @GET("app-api/public/report-prices")
    suspend fun reportPrices(): Response<ReportPricesResponse>

    /**
     * The user id goes into the path; the outcome is reported through DeleteUserResponse plus the
     * HTTP status.
     */
    @DELETE("app-api/users/{id}")
    suspend fun deleteUser(@Path("id") id: String): Response<DeleteUserResponse>

    /**
     * Like markRead, success is known only from the status code because the body type is Unit.
     */
    @POST("app-api/feedback")
    suspend fun createFeedback(@Body body: FeedbackCreate): Response<Unit>

    /**
     * platform is a required query value and the reply is a single AppVersion.
     */
    @GET("app-api/public/app-versions")
    suspend fun appVersions(@Query("platform") platform: String): Response<AppVersion>

    @GET("app-api/public/home/banners")
    suspend fun homeBanners(): Response<HomeBannersResponse>

    @GET("app-api/assets/todos")
    suspend fun assetTodos(@Query("limit") limit: Int): Response<AssetTodosResponse>

    /**
     * entity is nullable: passing null drops the parameter and requests plain
     * app-api/weekly-digest.
     */
    @GET("app-api/weekly-digest")
    suspend fun weeklyDigest(@Query("entity") entity: String?): Response<WeeklyDigestResponse>

    /**
     * Second declaration of GET app-api/subscriptions, decoding the same endpoint into
     * WatchedSubscriptionsDto instead of WatchRosterResponse.
     */
    @GET("app-api/subscriptions")
    suspend fun watchedSubscriptions(): Response<WatchedSubscriptionsDto>

    /**
     * Basic-tier counterpart of valuationDetailed, with the same two required query values and the
     * same result type.
     */
    @GET("app-api/patents/valuation/basic")
    suspend fun valuationBasic(@Query("pns") pns: String, @Query("isan") isan: String): Response<PatentValuationDto>

    /**
     * Posts a tech subscription; like subscribe it decodes the reply as WatchRosterItem.
     */
    @POST("app-api/subscriptions")
    suspend fun subscribeTech(@Body body: SubscribeTechRequest): Response<WatchRosterItem>

    /**
     * Same POST path as subscribe and subscribeTech, but the reply is decoded as
     * WatchedSubscriptionDto, not WatchRosterItem.
     */
    @POST("app-api/subscriptions")
    suspend fun subscribePatent(@Body body: SubscribePatentRequest): Response<WatchedSubscriptionDto>

    /**
     * The request uses a generated model while the result is the local NoveltyCheckDto.
     */
    @POST("app-api/patents/novelty")
    suspend fun patentsNoveltyCheck(@Body body: NoveltyCheckRequest): Response<NoveltyCheckDto>

    /**
     * Non-null dbScope, so the scope value is always part of the query; the same holds for
     * geoVolumes and ipcVolumes.
     */
    @GET("app-api/public/cpc-volumes")
    suspend fun cpcVolumes(@Query("dbScope") dbScope: String): Response<CpcVolumesResponse>

    @GET("app-api/public/geo-volumes")
    suspend fun geoVolumes(@Query("dbScope") dbScope: String): Response<GeoVolumesResponse>

    @GET("app-api/public/ipc-volumes")
    suspend fun ipcVolumes(@Query("dbScope") dbScope: String): Response<IpcVolumesResponse>

    /**
     * Both province and dbScope are required, e.g. ?province=P&dbScope=S.
     */
    @GET("app-api/discovery/geo/cities")
    suspend fun geoCities(@Query("province") province: String, @Query("dbScope") dbScope: String): Response<GeoCitiesResponse>

    @GET("app-api/discovery/domains")
    suspend fun discoveryDomains(): Response<DiscoveryDomainsResponse>

    @POST("app-api/enterprise/search")
    suspend fun enterpriseSearch(@Body body: EnterpriseSearchRequest): Response<EnterpriseSearchResponse>

    /**
     * view and dbScope are both required and always sent.
     */
    @GET("app-api/discovery/overview")
    suspend fun discoveryOverview(@Query("view") view: String, @Query("dbScope") dbScope: String): Response<DiscoveryOverviewResponse>

    /**
     * level and parent are nullable. Retrofit leaves a null value out of the URL entirely,
     * whereas an empty parent or dbScope string is still sent as "parent=" or "dbScope=".
     */
    @GET("app-api/discovery/tech")
    suspend fun discoveryTech(@Query("view") view: String, @Query("level") level: Int?, @Query("parent") parent: String?, @Query("dbScope") dbScope: String): Response<DiscoveryTechResponse>

    @GET("app-api/public/tax-index")
    suspend fun taxIndex(): Response<TaxIndexResponse>

    /**
     * A node is selected by axis and code together, within the given dbScope.
     */
    @GET("app-api/discovery/node")
    suspend fun discoveryNode(@Query("axis") axis: String, @Query("code") code: String, @Query("dbScope") dbScope: String): Response<DiscoveryNodeResponse>

    /**
     * Deletion is keyed by pid in the path and reports its outcome as a DeleteResult.
     */
    @DELETE("app-api/favorites/{pid}")
    suspend fun deleteFavorite(@Path("pid") pid: String): Response<DeleteResult>

    @GET("app-api/public/news-briefs")
    suspend fun newsBriefs(@Query("limit") limit: Int): Response<NewsBriefsResponse>

    /**
     * Offset paging, e.g. limit=20, offset=40 is sent as ?limit=20&offset=40.
     */
    @GET("app-api/favorites")
    suspend fun favorites(@Query("limit") limit: Int, @Query("offset") offset: Int): Response<FavoritesResponse>

    /**
     * Both org and limit are required, so the suggestion count is always capped by the caller.
     */
    @GET("app-api/assets/rivals/suggest")
    suspend fun rivalSuggest(@Query("org") org: String, @Query("limit") limit: Int): Response<RivalSuggestResponse>

    @POST("app-api/patents/typeahead")
    suspend fun patentTypeahead(@Body body: PatentTypeaheadRequest): Response<PatentTypeaheadResponse>

    /**
     * The AS3 variant takes a local request DTO and returns a generated response, separate from
     * patentAnalysis.
     */
    @POST("app-api/patents/analysis/as3")
    suspend fun patentAnalysisAS3(@Body body: PatentAnalysisAS3RequestDto): Response<PatentAnalysisAS3Response>

    @POST("app-api/assets/claim")
    suspend fun assetsClaim(@Body body: AssetClaimRequest): Response<AssetClaimResponse>

    /**
     * Posts a PoolCompareRequest and returns a PoolCompareResponse.
     */
    @POST("app-api/assets/pool/compare")
    suspend fun poolCompare(@Body body: PoolCompareRequest): Response<PoolCompareResponse>

    /**
     * Same limit and offset paging as favorites, on a public path.
     */
    @GET("app-api/public/enterprise-assets-ranking")
    suspend fun enterpriseAssetsRanking(@Query("limit") limit: Int, @Query("offset") offset: Int): Response<EnterpriseAssetsRankingResponse>

    /**
     * Search posts a local PatentSearchRequestDto body rather than query parameters.
     */
    @POST("app-api/patents/search")
    suspend fun searchPatents(@Body body: PatentSearchRequestDto): Response<PatentSearchResponse>

    @POST("app-api/enterprise/benchmark")
    suspend fun benchmark(@Body body: EnterpriseBenchmarkRequest): Response<EnterpriseBenchmarkResponse>

    /**
     * The lookup key goes in a POST body, and the result is the local PatentDetailDto.
     */
    @POST("app-api/patents/detail")
    suspend fun patentDetail(@Body body: PatentDetailRequest): Response<PatentDetailDto>

    /**
     * Takes no parameters, so the reply depends on the request headers the client sends.
     */
    @GET("app-api/me")
    suspend fun me(): Response<MeResponse>

    @POST("app-api/patents/analysis")
    suspend fun patentAnalysis(@Body body: PatentAnalysisRequestDto): Response<PatentAnalysisResponse>

    /**
     * All three parameters are required; pageSize caps the ranking rows.
     */
    @GET("app-api/discovery/rankings")
    suspend fun rankings(@Query("board") board: String, @Query("scope") scope: String, @Query("pageSize") pageSize: Int): Response<DiscoveryRankingsResponse>

    /**
     * No parameters: the whole IPC tree is fetched in one call.
     */
    @GET("app-api/public/ipc-tree")
    suspend fun ipcTree(): Response<IpcTreeResponse>
}
