/*
 * Holds an optional DynamicInstallMonitor in a ViewModel, which outlives configuration changes.
 * Its FACTORY ignores the requested class and always builds an InstallViewModel.
 */
package androidx.navigation.dynamicfeatures.fragment.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.dynamicfeatures.DynamicInstallMonitor

class InstallViewModel : ViewModel() {
    /**
     * Stays null until a caller stores a monitor; nothing in this class sets it.
     */
    var installMonitor: DynamicInstallMonitor? = null

    companion object {
        /**
         * Every call builds a fresh InstallViewModel, whatever modelClass is asked for.
         */
        val FACTORY = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) = InstallViewModel() as T
        }
    }
}
