package c.v.t.g.b

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.dynamicfeatures.DynamicInstallMonitor

class a : ViewModel() {
    var c_4: DynamicInstallMonitor? = null

    companion object b {
        /**
         * Every call builds a fresh a, whatever modelClass is asked for.
         */
        val d = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>) = a() as T
        }
    }
}
