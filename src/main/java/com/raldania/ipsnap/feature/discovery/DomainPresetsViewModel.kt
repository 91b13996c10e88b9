/*
 * Exposes the store's preset list as a StateFlow and asks the store to load it as soon as the view
 * model is created.
 */
package com.raldania.ipsnap.feature.discovery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.raldania.ipsnap.generated.model.DomainPreset
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * 域名预设库 VM —— 薄壳，状态/CRUD 全在 [DomainPresetsStore]。
 */
@HiltViewModel
class DomainPresetsViewModel @Inject constructor(
    private val store: DomainPresetsStore,
) : ViewModel() {

    val items: StateFlow<List<DomainPreset>> = store.items

    init {
        // The load runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch { store.ensureLoaded() }
    }
}
