/*
 * Pairs a ViewModel class with a lambda that builds it from extras.
 */
package app.viewmodel.init

import androidx.lifecycle.ViewModel

class ViewModelInitializer<T : ViewModel>(
    @JvmField val clazz: Class<T>,
    @JvmField val initializer: (MutableCreationExtras) -> Any
)
