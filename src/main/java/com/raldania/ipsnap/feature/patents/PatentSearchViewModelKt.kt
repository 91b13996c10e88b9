package com.raldania.ipsnap.feature.patents

// 是否设置了任何筛选条件
internal val PatentSearchViewModel.State.hasAnyFilter: Boolean
    get() = filterType.isNotEmpty() || filterStatus.isNotEmpty() || filterLprs.isNotEmpty() ||
        filterYear.isNotEmpty() || !adv.isEmpty
