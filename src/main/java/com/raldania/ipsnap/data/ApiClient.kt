/*
 * Turns the endpoints of a Retrofit-generated PatentApi service into suspend functions. Each
 * function builds the request body or arguments from plain parameters and returns the decoded
 * body. Every call passes through the private unwrap extension, which throws ApiError on a non-2xx
 * status or a missing body, so callers get a value or an exception. The single exception is the
 * 404 branch of weeklyDigest, which returns null. A few methods reshape results: analysis rows are
 * flattened into triples, watched subscriptions are reduced to ids, and enterprise valuation
 * wrappers are reduced to their data field. The only state is the service proxy, created once at
 * construction and shared by all methods.
 */
package com.raldania.ipsnap.data

import com.raldania.ipsnap.core.ApiError
import com.raldania.ipsnap.generated.model.AlertLevel
import com.raldania.ipsnap.generated.model.AppVersion
import com.raldania.ipsnap.generated.model.AssetClaimConfirmRequest
import com.raldania.ipsnap.generated.model.AssetClaimConfirmResponse
import com.raldania.ipsnap.generated.model.AssetClaimItem
import com.raldania.ipsnap.generated.model.AssetClaimRequest
import com.raldania.ipsnap.generated.model.AssetClaimResponse
import com.raldania.ipsnap.generated.model.AssetTodosResponse
import com.raldania.ipsnap.generated.model.ClaimBasis
import com.raldania.ipsnap.generated.model.ClaimSubjectKind
import com.raldania.ipsnap.generated.model.CpcVolumesResponse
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
import com.raldania.ipsnap.generated.model.EnterpriseInnovation
import com.raldania.ipsnap.generated.model.EnterpriseNameRequest
import com.raldania.ipsnap.generated.model.EnterprisePatentsRequest
import com.raldania.ipsnap.generated.model.EnterprisePatentsResponse
import com.raldania.ipsnap.generated.model.EnterpriseSearchRequest
import com.raldania.ipsnap.generated.model.EnterpriseSearchResponse
import com.raldania.ipsnap.generated.model.EnterpriseTalentsResponse
import com.raldania.ipsnap.generated.model.EnterpriseValuationBasic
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
import com.raldania.ipsnap.generated.model.SubscriptionNotifyInput
import com.raldania.ipsnap.generated.model.TaxIndexResponse
import com.raldania.ipsnap.generated.model.TierPricesResponse
import com.raldania.ipsnap.generated.model.WeeklyDigestResponse

import retrofit2.Response
import retrofit2.Retrofit

/**
 * Thin API facade over the Retrofit service.
 * Unwraps responses and surfaces a typed [ApiError] on failure.
 */
class ApiClient(retrofit: Retrofit) {

    /**
     * Retrofit.create builds the PatentApi proxy once here, and every method in the class reuses
     * it.
     */
    private val service = retrofit.create(PatentApi::class.java)

    /**
     * Converts a Retrofit Response into its body or an exception, so no method has to check status
     * codes itself.
     */
    private fun <T> Response<T>.unwrap(): T {
        // isSuccessful covers HTTP 200 through 299, so any other status, such as 401 or 500, goes
        // to ApiError.from together with the raw error text.
        if (!isSuccessful) {
            // ResponseBody.string() consumes the error stream, so the error body can be read only
            // once; ApiError.from receives that single read, or null when there is no error body.
            throw ApiError.from(code(), errorBody()?.string())
        }
        // A 2xx with a null body, such as a 204, throws here with code internal_error. Methods
        // that discard the result, like markNotificationRead and submitFeedback, therefore still
        // fail when the server sends no body.
        return body() ?: throw ApiError("internal_error", "空响应体", code())
    }

    /**
     * Fetches the current user's profile, with the same error handling as every other call.
     */
    suspend fun me(): MeResponse = service.me().unwrap()

    /**
     * A blank q, for example "  ", is sent as null so that no empty query reaches the server. The
     * four single-value filters are merged into adv through toContract, and regions come from
     * adv.contractRegions. Unlike exportPatentList, order is not blank-filtered here, so an empty
     * string is sent as is.
     */
    suspend fun searchPatents(
        q: String?,
        from: Int = 0,
        size: Int = 20,
        order: String? = null,
        highlight: Boolean = true,
        adv: AdvancedFilters = AdvancedFilters(),
        publicType: String? = null,
        statusCode: String? = null,
        lprs: String? = null,
        year: String? = null,
    ): PatentSearchResponse = service.searchPatents(
        PatentSearchRequestDto(
            q = q?.takeIf { it.isNotBlank() },
            filters = adv.toContract(
                publicType = publicType, statusCode = statusCode, lprs = lprs, year = year,
            ),
            regions = adv.contractRegions,
            from = from,
            size = size,
            highlight = highlight,
            order = order,
        ),
    ).unwrap()

    /**
     * 携带与搜索一致的检索表达式 + 高级筛选导出专利列表。
     */
    suspend fun exportPatentList(
        q: String?,
        order: String? = null,
        adv: AdvancedFilters = AdvancedFilters(),
        publicType: String? = null,
        statusCode: String? = null,
        lprs: String? = null,
        year: String? = null,
        limit: Int = 100,
    ): PatentListExportResponse = service.patentListExport(
        PatentListExportRequestDto(
            q = q?.takeIf { it.isNotBlank() },
            filters = adv.toContract(
                publicType = publicType, statusCode = statusCode, lprs = lprs, year = year,
            ),
            regions = adv.contractRegions,
            order = order?.takeIf { it.isNotBlank() },
            limit = limit,
        ),
    ).unwrap()

    /**
     * 一维分布（AS2，analysisList 多维）。扁平化为 (维度, 值, 数量) 三元组。
     */
    suspend fun analyzeAS2(q: String?, analysisList: List<String>, size: Int = 40): List<Triple<String, String, Int>> {
        // Only the results list of the analysis response is used, and any other fields are
        // dropped.
        val results = service.patentAnalysis(
            PatentAnalysisRequestDto(q = q?.takeIf { it.isNotBlank() }, analysisList = analysisList, size = size),
        ).unwrap().results
        // Flattens each result's key/value list under its analysisCol, keeping the server's order.
        // For example, analysisCol "year" with entries 2020→5 and 2021→7 gives ("year","2020",5)
        // and ("year","2021",7). A result with an empty list adds nothing.
        return buildList {
            // The count passes through toInt, so each triple carries an Int regardless of how the
            // server encoded it.
            for (r in results) for (kv in r.list) add(Triple(r.analysisCol, kv.key, kv.value.toInt()))
        }
    }

    /**
     * 二维交叉分布（AS3：维度1 × 维度2 → 数量）。返回 (维度1值, 维度2值, 数量) 三元组。
     */
    suspend fun analyzeAS3(
        q: String?, firstDimension: String, secondDimension: String, size: Int = 100,
    ): List<Triple<String, String, Int>> = service.patentAnalysisAS3(
        PatentAnalysisAS3RequestDto(
            q = q?.takeIf { it.isNotBlank() },
            firstDimension = firstDimension, secondDimension = secondDimension, size = size),
    ).unwrap().analysisList.map {
        // 交叉量为字符串，转整型；非数降为 0。
        Triple(it.firstDimensionValue, it.secondDimensionValue, it.analysisValue.toIntOrNull() ?: 0)
    }

    /**
     * size maps to propertySize in the request; withDomainCount defaults to false unless the
     * caller asks for it.
     */
    suspend fun noveltyCheck(description: String, size: Int = 20, withDomainCount: Boolean = false): NoveltyCheckDto =
        service.patentsNoveltyCheck(NoveltyCheckRequest(description = description, propertySize = size, withDomainCount = withDomainCount)).unwrap()

    /**
     * Wraps the single pid in a PatentDetailRequest body.
     */
    suspend fun patentDetail(pid: String): PatentDetailDto =
        service.patentDetail(PatentDetailRequest(pid)).unwrap()

    /**
     * size maps to propertySize, so at most the requested number of suggestions is asked for, 10
     * by default.
     */
    suspend fun patentTypeahead(term: String, size: Int = 10): PatentTypeaheadResponse =
        service.patentTypeahead(PatentTypeaheadRequest(term = term, propertySize = size)).unwrap()

    /**
     * As with typeahead, size maps to propertySize in the request body.
     */
    suspend fun enterpriseSearch(keyword: String, size: Int = 20): EnterpriseSearchResponse =
        service.enterpriseSearch(EnterpriseSearchRequest(keyword = keyword, propertySize = size)).unwrap()

    /**
     * org and limit are passed as separate call arguments rather than as a request body.
     */
    suspend fun rivalSuggest(org: String, limit: Int = 10): RivalSuggestResponse =
        service.rivalSuggest(org, limit).unwrap()

    /**
     * name serves both as the subscription name and as the target's name. The dimension is fixed
     * to "entity", and usccode is optional.
     */
    suspend fun subscribe(name: String, usccode: String? = null): WatchRosterItem =
        service.subscribe(
            SubscribeEntityRequest(name = name, dimension = "entity", target = EntityTargetDto(name = name, usccode = usccode)),
        ).unwrap()

    /**
     * 订阅专利（topic 优先用标题，缺省回落专利号）。
     */
    suspend fun subscribePatent(
        pid: String,
        patentAn: String,
        title: String? = null,
        applicant: String? = null,
        statusCode: String? = null,
        estimatedMaturityDate: String? = null,
    ): WatchedSubscriptionDto {
        // A null or blank title falls back to patentAn for the topic only. The target still
        // receives title exactly as passed, even if it is blank, and its patentAn key always
        // carries patentAn.
        val topic = title?.takeIf { it.isNotBlank() } ?: patentAn
        // The dimension "patent" is the value that patentSubscriptionId and patentSubscriptionIds
        // filter on, so subscriptions created here are found by those lookups.
        return service.subscribePatent(
            SubscribePatentRequest(
                name = topic,
                dimension = "patent",
                target = PatentTargetDto(
                    pid = pid,
                    patentAn = patentAn,
                    title = title,
                    applicant = applicant,
                    statusCode = statusCode,
                    estimatedMaturityDate = estimatedMaturityDate,
                ),
            ),
        ).unwrap()
    }

    /** 我的订阅中指向该专利的订阅 id（用于取消）；无则 null。 */
    suspend fun patentSubscriptionId(pid: String): String? =
        service.watchedSubscriptions().unwrap().items.firstOrNull {
            // Each call downloads the whole watched list. If several patent subscriptions share a
            // pid, the first one wins here, whereas toMap in patentSubscriptionIds keeps the last.
            // A target with a null pid never matches.
            it.dimension == "patent" && it.target.pid == pid
        }?.id

    /**
     * 一次拉取 pid → 订阅 id 映射。
     */
    suspend fun patentSubscriptionIds(): Map<String, String> =
        service.watchedSubscriptions().unwrap().items
            .filter { it.dimension == "patent" }
            .mapNotNull { d -> d.target.pid?.let { it to d.id } }
            .toMap()

    // ---- 资产归集 ----

    suspend fun assetsClaim(name: String, kind: ClaimSubjectKind, size: Int = 50, from: Int = 0): AssetClaimResponse =
        service.assetsClaim(AssetClaimRequest(name = name, kind = kind, propertySize = size, from = from)).unwrap()

    /**
     * basis and the full items list travel in one request, so the whole batch is confirmed or
     * rejected together by a single response.
     */
    suspend fun assetsClaimConfirm(basis: ClaimBasis, items: List<AssetClaimItem>): AssetClaimConfirmResponse =
        service.assetsClaimConfirm(AssetClaimConfirmRequest(basis = basis, items = items)).unwrap()

    // ---- 创新引擎 ----

    suspend fun benchmark(orgnames: List<String>): EnterpriseBenchmarkResponse =
        service.benchmark(EnterpriseBenchmarkRequest(orgnames = orgnames)).unwrap()

    /**
     * Uses the same EnterpriseNameRequest body as both enterprise valuation calls.
     */
    suspend fun talents(orgname: String): EnterpriseTalentsResponse =
        service.talents(EnterpriseNameRequest(orgname = orgname)).unwrap()

    /**
     * Returns only the response's data field, which is nullable, so a successful call can still
     * yield null.
     */
    suspend fun enterpriseValuationBasic(orgname: String): EnterpriseValuationBasic? =
        service.enterpriseValuationBasic(EnterpriseNameRequest(orgname = orgname)).unwrap().data

    /**
     * Same as the basic valuation call: the response is unwrapped first, so errors throw, and then
     * its nullable data is returned.
     */
    suspend fun enterpriseValuationDetailed(orgname: String): EnterpriseInnovation? =
        service.enterpriseValuationDetailed(EnterpriseNameRequest(orgname = orgname)).unwrap().data

    /**
     * size maps to propertySize. statusCodes is forwarded unchanged, and null means no status
     * filter is sent.
     */
    suspend fun enterprisePatents(
        orgname: String, startDate: String, endDate: String, from: Int = 0, size: Int = 20,
        publicType: String? = null, statusCodes: List<String>? = null,
    ): EnterprisePatentsResponse {
        // The string is matched against each enum entry's value. An unmatched string, such as "X",
        // gives null and so silently drops the type filter instead of failing.
        val pt = publicType?.let { pv ->
            EnterprisePatentsRequest.PublicType.entries.firstOrNull { it.value == pv }
        }
        // Dates are passed through as strings without any parsing or validation.
        return service.enterprisePatents(
            EnterprisePatentsRequest(
                orgname = orgname, startDate = startDate, endDate = endDate, from = from, propertySize = size,
                publicType = pt, statusCodes = statusCodes,
            ),
        ).unwrap()
    }

    /**
     * limit and offset page through the ranking; offset 50 with limit 50 gives the second page.
     */
    suspend fun enterpriseAssetsRanking(limit: Int = 50, offset: Int = 0): EnterpriseAssetsRankingResponse =
        service.enterpriseAssetsRanking(limit, offset).unwrap()

    // ---- 账户 ----

    suspend fun deleteUser(id: String): DeleteUserResponse =
        service.deleteUser(id).unwrap()

    // ---- 应用版本 ----

    suspend fun appVersions(platform: String = "android"): AppVersion =
        service.appVersions(platform).unwrap()

    // ---- 发票 / 订单状态 ----

    suspend fun createInvoice(body: InvoiceCreate): Invoice =
        service.createInvoice(body).unwrap()

    /**
     * Looks up a single order's status by its id.
     */
    suspend fun orderStatus(id: String): OrderStatus =
        service.orderStatus(id).unwrap()

    // ---- 报告 ----

    suspend fun reports(): ReportsResponse =
        service.reports().unwrap()

    /**
     * Fetches report prices; this call takes no arguments.
     */
    suspend fun reportPrices(): ReportPricesResponse =
        service.reportPrices().unwrap()

    /**
     * type is limited to the generated enum, while target is a free string.
     */
    suspend fun generateReport(type: ReportGenerateRequest.Type, target: String): ReportGenerateResponse =
        service.generateReport(ReportGenerateRequest(type = type, target = target)).unwrap()

    /**
     * Fetches one report's state by its id.
     */
    suspend fun reportStatus(id: String): Report =
        service.reportStatus(id).unwrap()

    /**
     * Gets a download URL for a report id; the file itself is not fetched here.
     */
    suspend fun reportDownloadUrl(id: String): ReportDownloadUrl =
        service.reportDownloadUrl(id).unwrap()

    // ---- 会员等级价 / 订单 ----

    suspend fun tierPrices(): TierPricesResponse =
        service.tierPrices().unwrap()

    /**
     * Lists orders without paging parameters.
     */
    suspend fun orders(): OrdersResponse =
        service.orders().unwrap()

    // ---- 前沿探视：IPC ----

    suspend fun ipcTree(): IpcTreeResponse =
        service.ipcTree().unwrap()

    /**
     * dbScope defaults to "cn", as in every discovery and volume call in this class.
     */
    suspend fun ipcVolumes(dbScope: String = "cn"): IpcVolumesResponse =
        service.ipcVolumes(dbScope).unwrap()

    // ---- 前沿探视：CPC / 地域 ----

    suspend fun cpcVolumes(dbScope: String = "cn"): CpcVolumesResponse =
        service.cpcVolumes(dbScope).unwrap()

    /**
     * Same dbScope default as the IPC and CPC volume calls.
     */
    suspend fun geoVolumes(dbScope: String = "cn"): GeoVolumesResponse =
        service.geoVolumes(dbScope).unwrap()

    /**
     * province selects the parent region whose cities are listed.
     */
    suspend fun geoCities(province: String, dbScope: String = "cn"): GeoCitiesResponse =
        service.geoCities(province, dbScope).unwrap()

    // ---- 税务资产价值指数 ----

    suspend fun taxIndex(): TaxIndexResponse =
        service.taxIndex().unwrap()

    // ---- 前沿探视：领域 / 概览 / 节点 / 榜单 ----

    suspend fun discoveryDomains(): DiscoveryDomainsResponse =
        service.discoveryDomains().unwrap()

    /**
     * view is a required string, while dbScope falls back to "cn".
     */
    suspend fun discoveryOverview(view: String, dbScope: String = "cn"): DiscoveryOverviewResponse =
        service.discoveryOverview(view, dbScope).unwrap()

    /**
     * A node is addressed by the pair of axis and code within dbScope.
     */
    suspend fun discoveryNode(axis: String, code: String, dbScope: String = "cn"): DiscoveryNodeResponse =
        service.discoveryNode(axis, code, dbScope).unwrap()

    /**
     * scope defaults to "global" and pageSize to 50.
     */
    suspend fun rankings(board: String, scope: String = "global", pageSize: Int = 50): DiscoveryRankingsResponse =
        service.rankings(board, scope, pageSize).unwrap()

    /**
     * 技术体系分类总览。[view] 维度视图，[level] 分级，
     * [parent] 下钻父概念，[dbScope] 库域。
     */
    suspend fun discoveryTech(
        view: String,
        level: Int? = null,
        parent: String? = null,
        dbScope: String = "cn",
    ): DiscoveryTechResponse =
        service.discoveryTech(view, level, parent, dbScope).unwrap()

    // ---- 订阅 ----

    suspend fun subscriptions(): WatchRosterResponse =
        service.subscriptions().unwrap()

    /**
     * id is a subscription id, such as the one returned by patentSubscriptionId.
     */
    suspend fun unsubscribe(id: String): SubscriptionDeleteResult =
        service.unsubscribe(id).unwrap()

    /** 设订阅推播级别（notify.alerts）。 */
    suspend fun setSubscriptionAlerts(id: String, level: AlertLevel): WatchRosterItem =
        service.patchSubscription(
            id,
            DomainSubscriptionPatch(notify = SubscriptionNotifyInput(alerts = level)),
        ).unwrap()

    /**
     * The dimension is fixed to "tech", and the target carries the taxonomy, code and level that
     * identify the node.
     */
    suspend fun subscribeTech(name: String, taxonomy: String, code: String, level: Int): WatchRosterItem =
        service.subscribeTech(
            SubscribeTechRequest(name = name, dimension = "tech", target = TechTargetDto(taxonomy = taxonomy, code = code, level = level)),
        ).unwrap()

    // ---- 收藏 / 每周简报 ----

    suspend fun favorites(limit: Int = 100, offset: Int = 0): FavoritesResponse =
        service.favorites(limit, offset).unwrap()

    /**
     * The return type is nullable only for the 404 case handled below.
     */
    suspend fun weeklyDigest(entity: String? = null): WeeklyDigestResponse? {
        // The raw Response is kept so its status can be checked before unwrap, which would
        // otherwise throw.
        val resp = service.weeklyDigest(entity)
        if (resp.code() == 404) return null      // 该用户暂无该实体的每周简报
        // Any other failure, such as a 500, still throws ApiError.
        return resp.unwrap()
    }

    // ---- 池级对比 ----

    suspend fun poolCompare(pids: List<String>): PoolCompareResponse =
        service.poolCompare(PoolCompareRequest(pids = pids)).unwrap()

    /**
     * Returns the response's success flag, so a 2xx reply carrying success=false yields false
     * rather than an exception.
     */
    suspend fun deleteFavorite(pid: String): Boolean =
        service.deleteFavorite(pid).unwrap().success

    // ---- 偏好设置 ----

    suspend fun preferences(): PreferencesResponse =
        service.preferences().unwrap()

    /**
     * Returns the preferences as they stand after the patch.
     */
    suspend fun patchPreferences(body: PreferencesPatch): PreferencesResponse =
        service.patchPreferences(body).unwrap()

    // ---- 消息中心 ----

    suspend fun notifications(from: Int = 0, size: Int = 20): NotificationsResponse =
        service.notifications(from, size).unwrap()

    /**
     * id may be null and is forwarded as is inside NotificationMarkRead.
     */
    suspend fun markNotificationRead(id: String?) {
        // The body is discarded, but unwrap still runs, so a failed mark throws.
        service.markRead(NotificationMarkRead(id)).unwrap()
    }

    /** 提交意见/反馈（platform 固定为 android）。 */
    suspend fun submitFeedback(title: String, content: String, appVersion: String, buildNumber: String, osVersion: String) {
        // As in markNotificationRead, the result is dropped, and only errors reach the caller.
        service.createFeedback(
            FeedbackCreate(
                title = title, content = content, platform = "android",
                appVersion = appVersion, buildNumber = buildNumber, osVersion = osVersion,
            ),
        ).unwrap()
    }

    /** isan 映射为 online 参数 ON/OFF；detailed 选择详细或基础估值接口。 */
    suspend fun patentValuation(pns: String, isan: Boolean, detailed: Boolean): PatentValuationDto {
        // isan true becomes "ON" and false becomes "OFF".
        val onlineParam = if (isan) "ON" else "OFF"
        // Both endpoints take the same pns and online arguments and return the same type, so only
        // the endpoint changes with detailed.
        val resp = if (detailed) service.valuationDetailed(pns, onlineParam) else service.valuationBasic(pns, onlineParam)
        return resp.unwrap()
    }

    /**
     * Wraps the single pn in a PatentTransferRequest body.
     */
    suspend fun patentTransfer(pn: String): PatentTransferResponse =
        service.patentTransfer(PatentTransferRequest(pn = pn)).unwrap()

    // ---- 搜索字典 / 热搜 ----

    suspend fun dictionaries(): DictionariesResponse =
        service.dictionaries().unwrap()

    /**
     * scene defaults to "patent".
     */
    suspend fun hotSearches(scene: String = "patent"): HotSearchResponse =
        service.hotSearches(scene).unwrap()

    // ---- 快讯简报 / 首页 Banner ----

    suspend fun newsBriefs(limit: Int = 50): NewsBriefsResponse =
        service.newsBriefs(limit).unwrap()

    /**
     * Fetches the home banners; this call takes no arguments.
     */
    suspend fun homeBanners(): HomeBannersResponse =
        service.homeBanners().unwrap()

    // ---- 资产待办 ----

    suspend fun assetTodos(limit: Int = 20): AssetTodosResponse =
        service.assetTodos(limit).unwrap()
}
