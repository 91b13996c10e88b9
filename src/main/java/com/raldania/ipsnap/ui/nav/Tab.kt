package com.raldania.ipsnap.ui.nav

import kotlin.reflect.KClass

/** One navigation tab: its route, label, icons and class identity. */
private data class Tab(
    val route: Route,
    val label: String,
    val icon: Int,
    val iconFilled: Int,
    val kclass: KClass<*>,
)
