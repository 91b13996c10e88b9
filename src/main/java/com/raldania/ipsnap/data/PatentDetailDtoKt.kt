/*
 * Turns a PatentDetailFields record into display-ready values through extension functions and
 * properties, and no state is shared between them. creditCodeFor matches a party name against
 * applicants and owners after normalizing both sides, and priorities pairs two parallel lists by
 * index. familyMembers, familyByCountry and nationalPhase drop entries that lack a key value and
 * sort or normalize the rest. deepSections maps the flat lists into nine sections in a fixed
 * order, taking each count from the caller's map and falling back to list sizes.
 */
@file:JvmName("PatentDetailDtoKt")

package com.raldania.ipsnap.data

/**
 * 按名称（忽略空白 / 全半角空格）在申请人、专利权人信息中查找该主体的统一社会信用代码。
 * 多个主体匹配时取最后一个；信用代码去首尾空白并转大写，为空的跳过。
 */
fun PatentDetailFields.creditCodeFor(partyName: String): String? {
    val target = normalizedPartyName(partyName)
    var hit: String? = null
    // Applicants are scanned before owners and a later match overwrites hit, so a matching owner's
    // code wins over a matching applicant's.
    for (party in (applicants + owners)) {
        val name = party.name ?: continue
        if (name.isBlank()) continue
        // A party with a null code is skipped even if its name matches, so it never clears an
        // earlier hit.
        val code = (party.unifiedSocialCreditCode ?: continue)
            .trim().uppercase()
        if (code.isEmpty()) continue
        if (normalizedPartyName(name) == target) hit = code
    }
    return hit
}

/** 去掉首尾空白、半角 / 全角空格，再转小写比较，避免「中国 (XX)」与「中国(XX)」匹配不上 */
private fun normalizedPartyName(raw: String): String =
    raw.trim()
        .replace(" ", "")
        .replace("　", "")
        .lowercase()

/** 优先权号与优先权日按下标配对，各取首项；优先权号为空的跳过。 */
val PatentDetailFields.priorities: List<PriorityItem>
    get() {
        val result = mutableListOf<PriorityItem>()
        // A date is looked up at the same index, so a shorter priority list yields null dates. For
        // example, priorityNo [["CN1"], []] with priority [["2020"]] gives a single item, CN1 with
        // date 2020.
        for (i in priorityNo.indices) {
            val number = priorityNo[i].firstOrNull().orEmpty()
            if (number.isEmpty()) continue
            val date = priority.getOrNull(i)?.firstOrNull()
            result.add(PriorityItem(number = number, date = date))
        }
        return result
    }

/** 从公开号提取国家简码（给同族按国家分组用）。 */
fun familyCountryPrefix(publicationNumber: String): String? {
    // Letters are gathered from the whole number and not just its start. "CN123456A" yields "CNA"
    // and so "CN", while "123" yields null.
    val letters = publicationNumber.filter { it.isLetter() }.uppercase()
    return if (letters.length >= 2) letters.take(2) else null
}

/** 同族专利。国家从公开号提取。 */
val PatentDetailFields.familyMembers: List<FamilyMemberRow>
    get() = simpleFamily.mapNotNull { member ->
        val number = member.publicationNumbers.firstOrNull().orEmpty()
        // Members without a first publication number are dropped, so they get no row.
        if (number.isEmpty()) return@mapNotNull null
        FamilyMemberRow(
            country = familyCountryPrefix(number),
            publicationNumber = number,
            filingDate = member.filingDate
        )
    }

/** 海外同族按国家汇总，按专利件数降序排。 */
val PatentDetailFields.familyByCountry: List<FamilyCountryRow>
    get() = foreignFamilyByCountry.mapNotNull { item ->
        val country = item.country?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        // An unparsable or null count becomes 0, and a stable descending sort keeps input order
        // among ties.
        FamilyCountryRow(
            country = country.uppercase(),
            applicationCount = item.applicationCount?.toIntOrNull() ?: 0
        )
    }.sortedByDescending { it.applicationCount }

/**
 * 国家转入。按 enteredDate 升序排——空 enteredDate 沉底（Comparator 用
 * "isEmpty()" Boolean 当主 key，false < true）。日期统一抽数字再比较。
 */
val PatentDetailFields.nationalPhase: List<NationalPhaseRow>
    get() = nationalPhaseEntries.mapNotNull { entry ->
        val country = entry.country?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
        // Entries with a null or empty country are dropped before sorting.
        NationalPhaseRow(
            country = country.uppercase(),
            enteredDate = entry.enteredDate,
            publicationNumber = entry.publicationNumbers.firstOrNull()
        )
    }.sortedWith(
        compareBy(
            { digitsOf(it.enteredDate).isNullOrEmpty() },
            { digitsOf(it.enteredDate).orEmpty() }
        )
    )

/**
 * Only digits are kept, so "2021-03-05" compares as "20210305". This is a string comparison, not a
 * numeric one.
 */
private fun digitsOf(s: String?): String? = s?.filter { it.isDigit() }

/** 按 section id 取显示数；缺失时用给定的兜底值 */
private fun countOr(counts: Map<String, Int>, key: String, fallback: Int): Int =
    counts[key] ?: fallback

/**
 * 把扁平 list 字段统一映射成 [DeepSection] 9 段：
 * - 数量：从 counts 取，缺失时用列表长度兜底；
 * - 行展示：每段按各自字段拼 title / subtitle / trailing。
 */
fun PatentDetailFields.deepSections(counts: Map<String, Int>): List<DeepSection> {
    fun count(key: String, fallback: Int) = countOr(counts, key, fallback)

    // Rows come only from forwardCitations, while the fallback count also adds
    // familyForwardCitations.
    val forwardRows = forwardCitations.map { item ->
        DeepRow(
            title = item.publicationNumbers.firstOrNull() ?: "--",
            subtitle = listOfNotNull(item.applicants.firstOrNull(), item.citationSource)
                .joinToString(" · ")
        )
    }
    // Only a missing first number drops the member here. An empty string is kept, unlike in
    // familyMembers.
    val familyRows = simpleFamily.mapNotNull { member ->
        val number = member.publicationNumbers.firstOrNull() ?: return@mapNotNull null
        DeepRow(title = number, subtitle = familyCountryPrefix(number), trailing = member.filingDate)
    }
    // The title falls back from the divisional number to the parent number to "--". The subtitle
    // prefers the parent label over the type.
    val divisionalRows = divisionals.map { d ->
        DeepRow(
            title = d.divisionalNumbers.firstOrNull() ?: d.parentNumbers.firstOrNull() ?: "--",
            subtitle = d.parentNumbers.firstOrNull()?.let { "母案 $it" } ?: d.type,
            trailing = d.divisionalFilingDate
        )
    }
    // When both parties are null, listOfNotNull leaves nothing to join and the title is an empty
    // string. The same holds for licenses and security interests.
    val assignmentRows = assignments.map { a ->
        DeepRow(
            title = listOfNotNull(a.assignor, a.assignee).joinToString(" → "),
            subtitle = a.assignmentType,
            trailing = a.recordedDate ?: a.announcementDate
        )
    }
    val licenseRows = licenses.map { l ->
        DeepRow(
            title = listOfNotNull(l.licensor, l.licensee).joinToString(" → "),
            subtitle = l.licenseType,
            trailing = l.recordedDate
        )
    }
    val securityRows = securityInterests.map { s ->
        DeepRow(
            title = listOfNotNull(s.pledgor, s.pledgee).joinToString(" → "),
            subtitle = s.filingStage,
            trailing = s.effectiveDate
        )
    }
    // Rows come only from invalidationProceedings, while the litigations count also adds the size
    // of litigations.
    val litigationRows = invalidationProceedings.map { i ->
        DeepRow(
            title = i.decisionResult ?: "无效宣告请求",
            subtitle = i.petitioners.firstOrNull(),
            trailing = i.decisionDate
        )
    }
    val standardRows = standards.map { s ->
        DeepRow(title = s.standardName ?: s.standardNumber ?: "--", subtitle = s.holder)
    }
    val awardRows = awards.map { a ->
        DeepRow(
            title = a.name ?: "--",
            subtitle = listOfNotNull(a.level, a.grade).joinToString(" · "),
            trailing = a.time
        )
    }

    // Each count key equals its section id, so the caller's map must use those same ids. Otherwise
    // the list-size fallback applies.
    return listOf(
        DeepSection("forwardCitations", "被引证", count("forwardCitations", forwardCitations.size + familyForwardCitations.size), forwardRows),
        DeepSection("family", "同族", count("family", simpleFamily.size), familyRows),
        DeepSection("divisionals", "分案", count("divisionals", divisionals.size), divisionalRows),
        DeepSection("assignments", "转让", count("assignments", assignments.size), assignmentRows),
        DeepSection("licenses", "许可", count("licenses", licenses.size), licenseRows),
        DeepSection("securityInterests", "质押", count("securityInterests", securityInterests.size), securityRows),
        DeepSection("litigations", "诉讼与无效", count("litigations", litigations.size + invalidationProceedings.size), litigationRows, reportOnly = true),
        DeepSection("standards", "标准必要专利", count("standards", standards.size), standardRows),
        DeepSection("awards", "获奖", count("awards", awards.size), awardRows)
    )
}
