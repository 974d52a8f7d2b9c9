/*
 * Creates a ViewModel by checking every registered initializer for an exact class match and
 * running its lambda with the creation extras; a class with no match throws
 * IllegalArgumentException.
 */
package app.viewmodel.init

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelFactory

class InitializerViewModelFactory(
    @JvmField vararg val initializers: ViewModelInitializer<*>
) : ViewModelFactory {

    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: MutableCreationExtras
    ): T {
        // The last initializer registered for the class wins
        var instance: ViewModel? = null
        for (initializer in initializers) {
            if (initializer.clazz == modelClass) {
                // Each matching lambda runs, and each run overwrites instance, so earlier results
                // are discarded.
                instance = initializer.initializer.invoke(extras) as ViewModel
            }
        }

        if (instance == null) throw IllegalArgumentException(
            "No initializer set for given class ${modelClass.name}"
        )

        @Suppress("UNCHECKED_CAST")
        return instance as T
    }

}
