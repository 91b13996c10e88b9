package com.raldania.ipsnap.core

import com.raldania.ipsnap.data.PatentDetailFields
import com.raldania.ipsnap.generated.model.PatentSummary

/** [PatentSummary] 内容字段映射为详情占位首帧草稿，其余字段取默认值。 */
fun PatentSummary.toDetailFields(): PatentDetailFields = PatentDetailFields(
    pid = pid,
    title = title,
    publicType = publicType,
    dbName = dbName,
    statusCode = statusCode,
    legalStatusText = legalStatusText,
    appNumber = appNumber,
    appDate = appDate,
    pubNumber = pubNumber,
    pubDate = pubDate,
    patentee = patentee,
    applicantName = applicantName,
    inventorName = inventorName,
    draws = draws,
)
