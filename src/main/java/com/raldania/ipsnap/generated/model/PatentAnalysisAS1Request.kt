package com.raldania.ipsnap.generated.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 应用V1版本分析接口
 *
 * @param analysisCol 分析字段名称
 * @param q 搜索词
 * @param filters
 * @param regions 指定搜索范围，默认搜索全部 ["中国发明申请", "中国发明专利", "中国实用新型", "外观设计", "美国", "英国", "法国", "德国", "瑞士", "瑞典", "意大利", "西班牙", "比利时", "卢森堡", "葡萄牙", "韩国", "俄罗斯", "日本", "欧洲", "德国", "加拿大", "印度", "澳大利亚", "WIPO", "奥地利", "阿根廷", "爱沙尼亚", "澳门", "巴西", "德意志民主共和国", "丹麦", "德意志联邦共和国", "俄罗斯联邦（含苏联）", "芬兰", "国际局", "加拿大, 海牙工作细拦", "加拿大（采用双重编号）", "捷克", "列宁格勒以外的俄罗斯", "卢旺达", "罗马尼亚", "墨西哥", "挪威", "南朝鲜", "荷兰", "南非", "匈牙利", "新加坡", "中华人民共和国", "中华人民共和国及其所在地台湾省", "中华民国", "中华台北", "北京", "河北", "Asia/Shanghai", "山西", "北京市", "内蒙古自治区", "辽宁省", "大陆", "中国", "江苏省", "浙江", "浙江省", "安徽省", "福建省", "安徽", "安徽入", "江西", "江西省", "山东省", "河南", "河南省", "湖北省", "湖南省", "广东省", "广西壮族自治区", "海南省", "重庆市", "四川省", "贵州省", "云南省", "陕西省", "甘肃省", "青海省", "宁夏回族自治区", "新疆维吾尔自治区", "香港特别行政区", "澳门特别行政区", "台湾"]
 * @param databases
 * @param sort 排序
 * @param filter 文档相关的过滤显示列表, 非我司用户请忽略该字段
 * @param from 起始偏移位置
 * @param propertySize 每页展示数量
 */
@Serializable

data class PatentAnalysisAS1Request (

    /* 分析字段名称 */
    @SerialName(value = "analysisCol") val analysisCol: kotlin.String,

    /* 搜索词 */
    @SerialName(value = "q") val q: kotlin.String? = null,

    @SerialName(value = "filters") val filters: SearchFilters? = null,

    /* 指定搜索范围，默认搜索全部 [\"中国发明申请\", \"中国发明专利\", \"中国实用新型\", \"外观设计\", \"美国\", \"英国\", \"法国\", \"德国\", \"瑞士\", \"瑞典\", \"意大利\", \"西班牙\", \"比利时\", \"卢森堡\", \"葡萄牙\", \"韩国\", \"俄罗斯\", \"日本\", \"欧洲\", \"德国\", \"加拿大\", \"印度\", \"澳大利亚\", \"WIPO\", \"奥地利\", \"阿根廷\", \"爱沙尼亚\", \"澳门\", \"巴西\", \"德意志民主共和国\", \"丹麦\", \"德意志联邦共和国\", \"俄罗斯联邦（含苏联）\", \"芬兰\", \"国际局\", \"加拿大, 海牙工作细拦\", \"加拿大（采用双重编号）\", \"捷克\", \"列宁格勒以外的俄罗斯\", \"卢旺达\", \"罗马尼亚\", \"墨西哥\", \"挪威\", \"南朝鲜\", \"荷兰\", \"南非\", \"匈牙利\", \"新加坡\", \"中华人民共和国\", \"中华人民共和国及其所在地台湾省\", \"中华民国\", \"中华台北\", \"北京\", \"河北\", \"Asia/Shanghai\", \"山西\", \"北京市\", \"内蒙古自治区\", \"辽宁省\", \"大陆\", \"中国\", \"江苏省\", \"浙江\", \"浙江省\", \"安徽省\", \"福建省\", \"安徽\", \"安徽入\", \"江西\", \"江西省\", \"山东省\", \"河南\", \"河南省\", \"湖北省\", \"湖南省\", \"广东省\", \"广西壮族自治区\", \"海南省\", \"重庆市\", \"四川省\", \"贵州省\", \"云南省\", \"陕西省\", \"甘肃省\", \"青海省\", \"宁夏回族自治区\", \"新疆维吾尔自治区\", \"香港特别行政区\", \"澳门特别行政区\", \"台湾\"] */
    @SerialName(value = "regions") val regions: kotlin.collections.List<kotlin.String>? = null,

    @SerialName(value = "databases") val databases: kotlin.collections.List<Databases>? = null,

    /* 排序 */
    @SerialName(value = "sort") val sort: Sort? = null,

    /* 文档相关的过滤显示列表, 非我司用户请忽略该字段 */
    @SerialName(value = "filter") val filter: kotlin.collections.List<kotlin.String>? = null,

    /* 起始偏移位置 */
    @SerialName(value = "from") val from: kotlin.Int? = 0,

    /* 每页展示数量 */
    @SerialName(value = "size") val propertySize: kotlin.Int? = 10

) {

    /**
     * Values: fmzl,fmsq,syxx,uspatent,gbpatent,frpatent,depatent,chpatent,jppatent,rupatent,krpatent,eppatent,wopatent,twpatent,hkpatent,mopatent,gcpatent,aupatent,capatent,espatent,atpatent,itpatent,appatent,sepatent,aspatent,otherpatent,wgzl,usdesign,jpdesign,dedesign,frdesign,krdesign,rudesign,hkdesign,modesign,twdesign,wodesign,cadesign,apdesign,asdesign,esdesign,chdesign,itdesign,gbdesign,audesign,atdesign,sedesign,epdesign,gcdesign,otherdesign
     */
    @Serializable
    enum class Databases(val value: kotlin.String) {
        @SerialName(value = "fmzl") fmzl("fmzl"),
        @SerialName(value = "fmsq") fmsq("fmsq"),
        @SerialName(value = "syxx") syxx("syxx"),
        @SerialName(value = "uspatent") uspatent("uspatent"),
        @SerialName(value = "gbpatent") gbpatent("gbpatent"),
        @SerialName(value = "frpatent") frpatent("frpatent"),
        @SerialName(value = "depatent") depatent("depatent"),
        @SerialName(value = "chpatent") chpatent("chpatent"),
        @SerialName(value = "jppatent") jppatent("jppatent"),
        @SerialName(value = "rupatent") rupatent("rupatent"),
        @SerialName(value = "krpatent") krpatent("krpatent"),
        @SerialName(value = "eppatent") eppatent("eppatent"),
        @SerialName(value = "wopatent") wopatent("wopatent"),
        @SerialName(value = "twpatent") twpatent("twpatent"),
        @SerialName(value = "hkpatent") hkpatent("hkpatent"),
        @SerialName(value = "mopatent") mopatent("mopatent"),
        @SerialName(value = "gcpatent") gcpatent("gcpatent"),
        @SerialName(value = "aupatent") aupatent("aupatent"),
        @SerialName(value = "capatent") capatent("capatent"),
        @SerialName(value = "espatent") espatent("espatent"),
        @SerialName(value = "atpatent") atpatent("atpatent"),
        @SerialName(value = "itpatent") itpatent("itpatent"),
        @SerialName(value = "appatent") appatent("appatent"),
        @SerialName(value = "sepatent") sepatent("sepatent"),
        @SerialName(value = "aspatent") aspatent("aspatent"),
        @SerialName(value = "otherpatent") otherpatent("otherpatent"),
        /**
         * Declaration order sets ordinal() and the order of entries. Inserting a constant in the
         * middle shifts the ordinal of every later constant, while the serialized names stay the
         * same.
         */
        @SerialName(value = "wgzl") wgzl("wgzl"),
        @SerialName(value = "usdesign") usdesign("usdesign"),
        @SerialName(value = "jpdesign") jpdesign("jpdesign"),
        @SerialName(value = "dedesign") dedesign("dedesign"),
        @SerialName(value = "frdesign") frdesign("frdesign"),
        @SerialName(value = "krdesign") krdesign("krdesign"),
        @SerialName(value = "rudesign") rudesign("rudesign"),
        @SerialName(value = "hkdesign") hkdesign("hkdesign"),
        @SerialName(value = "modesign") modesign("modesign"),
        @SerialName(value = "twdesign") twdesign("twdesign"),
        @SerialName(value = "wodesign") wodesign("wodesign"),
        @SerialName(value = "cadesign") cadesign("cadesign"),
        @SerialName(value = "apdesign") apdesign("apdesign"),
        @SerialName(value = "asdesign") asdesign("asdesign"),
        @SerialName(value = "esdesign") esdesign("esdesign"),
        @SerialName(value = "chdesign") chdesign("chdesign"),
        @SerialName(value = "itdesign") itdesign("itdesign"),
        @SerialName(value = "gbdesign") gbdesign("gbdesign"),
        @SerialName(value = "audesign") audesign("audesign"),
        @SerialName(value = "atdesign") atdesign("atdesign"),
        @SerialName(value = "sedesign") sedesign("sedesign"),
        @SerialName(value = "epdesign") epdesign("epdesign"),
        @SerialName(value = "gcdesign") gcdesign("gcdesign"),
        @SerialName(value = "otherdesign") otherdesign("otherdesign")
    }

    /**
     * 排序: SortByKeyAsc(按关键字段名升序排序),SortByKeyDesc(按关键字段名降序排序)
     *
     * Values: SortByKeyAsc,SortByKeyDesc
     */
    @Serializable
    enum class Sort(val value: kotlin.String) {
        /**
         * Sort names are matched exactly and case-sensitively when encoded and decoded. The sort
         * property defaults to null, and with default Json settings a value equal to its default
         * is not written, so leaving it unset sends no "sort" key at all.
         */
        @SerialName(value = "SortByKeyAsc") SortByKeyAsc("SortByKeyAsc"),
        /**
         * As with Databases, value mirrors the serial name and should be changed together with it.
         */
        @SerialName(value = "SortByKeyDesc") SortByKeyDesc("SortByKeyDesc")
    }

}
