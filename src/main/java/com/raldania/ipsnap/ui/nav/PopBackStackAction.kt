package com.raldania.ipsnap.ui.nav

import androidx.navigation.NavHostController

import kotlinx.coroutines.CoroutineScope

/** Effect body that pops the current entry off the back stack. */
internal fun popBackStackAction(navController: NavHostController): suspend CoroutineScope.() -> Unit = {
    navController.popBackStack()
}
