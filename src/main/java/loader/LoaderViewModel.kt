/*
 * Empty ViewModel with a shared factory; the factory ignores the requested class and always
 * constructs a LoaderViewModel.
 */
package loader

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Keeps a [LoaderManagerImpl]'s loaders across configuration changes.
 */
class LoaderViewModel : ViewModel() {
    companion object {
        @JvmField
        val FACTORY: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = LoaderViewModel() as T
        }
    }
}
