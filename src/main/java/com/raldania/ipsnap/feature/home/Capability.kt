/*
 * Enumerates eight capability entries; declaration order fixes each entry's ordinal.
 */
package com.raldania.ipsnap.feature.home

/** 能力入口。 */
enum class Capability {
    PATENT_EVAL,
    TRANSFORM,
    ENTERPRISE_EVAL,
    MY_PATENTS,
    RANKINGS,
    WATCH,
    EXPORT,
    AI,
}
