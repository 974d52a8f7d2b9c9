package app.viewmodel.init

import androidx.lifecycle.J_2
import androidx.lifecycle.P_2

/**
 * Pairs clazz with the initializer the factory calls to create it.
 */
class ViewModelInitializer<T : P_2>(
    @JvmField val clazz: Class<T>,
    @JvmField val initializer: J_2
)
